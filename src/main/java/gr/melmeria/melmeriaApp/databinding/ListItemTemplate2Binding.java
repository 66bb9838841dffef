/*
 * Gives typed access to a list row that holds two image views and a title text view. Both inflate
 * overloads end in bind, and callers can also pass an existing row view straight to bind. bind
 * looks up each child by its ID and calls the private constructor only after all three are found,
 * so every instance it returns holds non-null views.
 */
package gr.melmeria.melmeriaApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.melmeria.melmeriaApp.R;

public final class ListItemTemplate2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageViewThumb;

  @NonNull
  public final TextView textTitle;

  /**
   * Only bind calls this, and only after all three lookups have returned non-null views.
   */
  private ListItemTemplate2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull ImageView imageViewThumb,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.imageViewThumb = imageViewThumb;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attachment, so the row gets no layout parameters from any
   * container.
   */
  @NonNull
  public static ListItemTemplate2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated against parent with attach set to false, so parent can supply layout
   * parameters without the row being added to it. The row is added afterwards only when
   * attachToParent is true, and that case needs a non-null parent.
   */
  @NonNull
  public static ListItemTemplate2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_template2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTemplate2Binding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a lookup returns null and the block is left, id still
    // holds the ID that failed. For example, a row that has both images but no textTitle leaves id
    // at R.id.textTitle.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageViewThumb;
      ImageView imageViewThumb = ViewBindings.findChildViewById(rootView, id);
      if (imageViewThumb == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ListItemTemplate2Binding((ConstraintLayout) rootView, imageView, imageViewThumb,
          textTitle);
    }
    // Turns the failing numeric ID back into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
