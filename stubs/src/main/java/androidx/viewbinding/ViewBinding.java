// A stand-in for androidx.viewbinding.ViewBinding (the viewbinding library is not served by Maven
// Central): the interface that generated view bindings implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
