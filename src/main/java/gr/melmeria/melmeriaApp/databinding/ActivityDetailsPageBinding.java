/*
 * Gives typed access to the views of activity_details_page. inflate builds the layout without
 * attaching it and passes its root to bind. bind finds each required child by id in a fixed order
 * and wraps the included layouts in their own bindings. The first missing child ends the lookup
 * with a NullPointerException naming its id, so bind never returns a binding with a gap.
 */
package gr.melmeria.melmeriaApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.melmeria.melmeriaApp.R;

/**
 * Binds activity_details_page: the tool bar and the included details_drawer_layout, each as its
 * own binding.
 */
public final class ActivityDetailsPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DetailsDrawerLayoutBinding detailsView;

  @NonNull
  public final ToolBarBinding toolBar;

  private ActivityDetailsPageBinding(@NonNull LinearLayout rootView,
      @NonNull DetailsDrawerLayoutBinding detailsView, @NonNull ToolBarBinding toolBar) {
    this.rootView = rootView;
    this.detailsView = detailsView;
    this.toolBar = toolBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailsPageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout params from one; the caller
    // attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailsPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root, not the parent.
    View root = inflater.inflate(R.layout.activity_details_page, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailsPageBinding bind(@NonNull View rootView) {
    // Holds the last id looked up, so the exception names the first view not found.
    int id;
    // Labelled block: any break skips the return and falls to the throw below, with id left at the
    // view just looked up.
    missingId: {
      id = R.id.detailsView;
      View detailsViewView = ViewBindings.findChildViewById(rootView, id);
      if (detailsViewView == null) {
        break missingId;
      }
      DetailsDrawerLayoutBinding detailsView = DetailsDrawerLayoutBinding.bind(detailsViewView);

      id = R.id.toolBar;
      View toolBarView = ViewBindings.findChildViewById(rootView, id);
      if (toolBarView == null) {
        break missingId;
      }
      ToolBarBinding toolBar = ToolBarBinding.bind(toolBarView);

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityDetailsPageBinding((LinearLayout) rootView, detailsView, toolBar);
    }
    // getResourceName gives the full package:type/entry name, for example one ending in id/toolBar
    // when only the tool bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
