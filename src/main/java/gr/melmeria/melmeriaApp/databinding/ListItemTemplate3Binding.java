/*
 * Gives typed access to a list row made of a date container, a guideline view, an image inside its
 * own ConstraintLayout, and date, hour and title texts. The inflate overloads inflate the row
 * layout and then call bind, which callers can also use directly on an existing row view. bind
 * checks seven IDs in a fixed order and builds the object only when all of them resolve. The first
 * missing ID ends the lookup with a NullPointerException that names it.
 */
package gr.melmeria.melmeriaApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.melmeria.melmeriaApp.R;

public final class ListItemTemplate3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout dateContainer;

  /**
   * Declared as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View guideline2;

  /**
   * A ConstraintLayout nested inside the row, separate from rootView, which is also a
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout imageShadow;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textHour;

  @NonNull
  public final TextView textTitle;

  /**
   * Private, so bind is the only way in. Its arguments come in the same order as the lookups.
   */
  private ListItemTemplate3Binding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout dateContainer, @NonNull View guideline2,
      @NonNull ConstraintLayout imageShadow, @NonNull ImageView imageView,
      @NonNull TextView textDate, @NonNull TextView textHour, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.dateContainer = dateContainer;
    this.guideline2 = guideline2;
    this.imageShadow = imageShadow;
    this.imageView = imageView;
    this.textDate = textDate;
    this.textHour = textHour;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflating with no parent and no attachment.
   */
  @NonNull
  public static ListItemTemplate3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater and then calling addView separately lets parent size the row
   * even when it is not attached. If attachToParent is true, parent must not be null.
   */
  @NonNull
  public static ListItemTemplate3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_template3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTemplate3Binding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order listed, and the first failure wins. If a row lacks both textDate
    // and textHour, only textDate is reported, because it is checked first and the block is left
    // before textHour is looked up.
    missingId: {
      id = R.id.date_container;
      // findChildViewById returns a generic type, so the view under each ID must actually be of
      // the declared class, or the assignment throws ClassCastException instead of reporting a
      // missing ID.
      RelativeLayout dateContainer = ViewBindings.findChildViewById(rootView, id);
      if (dateContainer == null) {
        break missingId;
      }

      id = R.id.guideline2;
      View guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.image_shadow;
      ConstraintLayout imageShadow = ViewBindings.findChildViewById(rootView, id);
      if (imageShadow == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textDate;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.textHour;
      TextView textHour = ViewBindings.findChildViewById(rootView, id);
      if (textHour == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Reached only when all seven views were found. The root must be a ConstraintLayout for this
      // cast to succeed.
      return new ListItemTemplate3Binding((ConstraintLayout) rootView, dateContainer, guideline2,
          imageShadow, imageView, textDate, textHour, textTitle);
    }
    // id holds whichever lookup failed last, and getResourceName turns it into a name such as one
    // ending in id/textHour for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
