/*
 * Binds the home_separator resource, a RelativeLayout wrapping a single line_separator
 * FrameLayout, to typed fields. inflate creates the hierarchy and passes it to bind, which throws
 * if the separator child is missing.
 */
package gr.melmeria.melmeriaApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.melmeria.melmeriaApp.R;

public final class HomeSeparatorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout lineSeparator;

  private HomeSeparatorBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout lineSeparator) {
    this.rootView = rootView;
    this.lineSeparator = lineSeparator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the RelativeLayout root comes back for bind. Attaching is done
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.home_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeSeparatorBinding bind(@NonNull View view) {
    int id;
    missingId: {
      // The search skips the passed view itself, so line_separator must be on a descendant of the
      // root, not on the root.
      id = R.id.line_separator;
      FrameLayout lineSeparator = ViewBindings.findChildViewById(view, id);
      if (lineSeparator == null) {
        break missingId;
      }

      return new HomeSeparatorBinding((RelativeLayout) view, lineSeparator);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
