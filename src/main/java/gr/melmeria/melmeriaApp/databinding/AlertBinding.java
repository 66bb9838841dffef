/*
 * Gives typed access to the three views of alert. inflate creates the layout detached, and bind
 * looks up alert_text, left_arrow and right_arrow below the root in that order, then builds the
 * holder with a LinearLayout root. The first id not found ends the lookup in a
 * NullPointerException that names it.
 */
package gr.melmeria.melmeriaApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.melmeria.melmeriaApp.R;

/**
 * Binds alert, the ticker of MainActivity with its text and the two arrows that page through it.
 */
public final class AlertBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alertText;

  @NonNull
  public final ImageView leftArrow;

  @NonNull
  public final ImageView rightArrow;

  private AlertBinding(@NonNull LinearLayout rootView, @NonNull TextView alertText,
      @NonNull ImageView leftArrow, @NonNull ImageView rightArrow) {
    this.rootView = rootView;
    this.alertText = alertText;
    this.leftArrow = leftArrow;
    this.rightArrow = rightArrow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation; the caller adds getRoot() to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root, not the parent.
    View root = inflater.inflate(R.layout.alert, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertBinding bind(@NonNull View rootView) {
    // Holds the last id looked up, so the exception names the first view not found.
    int id;
    // Labelled block used as a jump target: each break leaves it for the throw after it.
    missingId: {
      id = R.id.alert_text;
      // findChildViewById returns a generic type, so a view of another class under this id throws
      // ClassCastException at this assignment.
      TextView alertText = ViewBindings.findChildViewById(rootView, id);
      if (alertText == null) {
        break missingId;
      }

      // Lookups run in order, so with both arrows missing the message names left_arrow.
      id = R.id.left_arrow;
      ImageView leftArrow = ViewBindings.findChildViewById(rootView, id);
      if (leftArrow == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new AlertBinding((LinearLayout) rootView, alertText, leftArrow, rightArrow);
    }
    // Reached only through a break; id then holds the one lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
