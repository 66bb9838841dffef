/*
 * Wraps the list_footer resource, whose root RelativeLayout is also exposed as listFooter. inflate
 * creates the hierarchy, and bind checks and casts the root without any child lookups.
 */
package gr.melmeria.melmeriaApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import gr.melmeria.melmeriaApp.R;

public final class ListFooterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as the view returned by getRoot.
   */
  @NonNull
  public final RelativeLayout listFooter;

  private ListFooterBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout listFooter) {
    this.rootView = rootView;
    this.listFooter = listFooter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListFooterBinding bind(@NonNull View view) {
    if (view == null) {
      throw new NullPointerException("rootView");
    }

    // Taken from the root by a cast rather than a child search, so listFooter and rootView refer
    // to the same view. A root that is not a RelativeLayout throws ClassCastException.
    RelativeLayout listFooter = (RelativeLayout) view;

    return new ListFooterBinding((RelativeLayout) view, listFooter);
  }
}
