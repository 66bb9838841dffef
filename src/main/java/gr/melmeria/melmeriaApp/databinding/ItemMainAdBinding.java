/*
 * Wraps the item_main_ad resource's root LinearLayout with no child fields. bind only checks and
 * casts the root, which is exposed through getRoot.
 */
package gr.melmeria.melmeriaApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import gr.melmeria.melmeriaApp.R;

public final class ItemMainAdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemMainAdBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMainAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMainAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the item root itself, and attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_main_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMainAdBinding bind(@NonNull View view) {
    // No children are looked up. The only failures are a null view, reported as rootView, and a
    // root that is not a LinearLayout, which fails the cast below.
    if (view == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemMainAdBinding((LinearLayout) view);
  }
}
