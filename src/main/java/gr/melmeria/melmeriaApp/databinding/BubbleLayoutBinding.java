/*
 * Gives typed access to the one image of bubble_layout. inflate creates the layout detached, and
 * bind finds bubble_image below the root and wraps it with the root cast to LinearLayout. When the
 * image is absent, bind throws a NullPointerException naming its id and returns nothing.
 */
package gr.melmeria.melmeriaApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.melmeria.melmeriaApp.R;

/**
 * Binds bubble_layout, one of the four round article bubbles above the home list.
 */
public final class BubbleLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bubbleImage;

  private BubbleLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView bubbleImage) {
    this.rootView = rootView;
    this.bubbleImage = bubbleImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BubbleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is returned detached and the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BubbleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root, not the parent.
    View root = inflater.inflate(R.layout.bubble_layout, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BubbleLayoutBinding bind(@NonNull View rootView) {
    // Holds the last id looked up, so the exception names the first view not found.
    int id;
    missingId: {
      id = R.id.bubble_image;
      // A view of another class under bubble_image throws ClassCastException here, because the
      // generic result is cast on assignment.
      ImageView bubbleImage = ViewBindings.findChildViewById(rootView, id);
      if (bubbleImage == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new BubbleLayoutBinding((LinearLayout) rootView, bubbleImage);
    }
    // With a single lookup, id always names bubble_image when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
