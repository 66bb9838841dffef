/*
 * Binds the error_view resource, a RelativeLayout holding an icon, a title and a message, to typed
 * fields. It is either inflated on its own through inflate or bound to an existing panel through
 * bind. DetailsDrawerLayoutBinding calls bind on its errorview_browser view. All three children
 * are required.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.melmeria.melmeriaApp.R;

public final class ErrorViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView errorViewIcon;

  @NonNull
  public final TextView errorViewMessage;

  @NonNull
  public final TextView errorViewTitle;

  private ErrorViewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView errorViewIcon,
      @NonNull TextView errorViewMessage, @NonNull TextView errorViewTitle) {
    this.rootView = rootView;
    this.errorViewIcon = errorViewIcon;
    this.errorViewMessage = errorViewMessage;
    this.errorViewTitle = errorViewTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.error_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * When this is called on a panel inside another layout, a missing child throws from within that
   * caller's bind. The message names this layout's child id, not the outer panel's id.
   */
  @NonNull
  public static ErrorViewBinding bind(@NonNull View view) {
    int id;
    // Each lookup sets id first, so a break leaves id at the first absent child in the order icon,
    // message, title.
    missingId: {
      id = R.id.error_view_icon;
      ImageView errorViewIcon = ViewBindings.findChildViewById(view, id);
      if (errorViewIcon == null) {
        break missingId;
      }

      id = R.id.error_view_message;
      TextView errorViewMessage = ViewBindings.findChildViewById(view, id);
      if (errorViewMessage == null) {
        break missingId;
      }

      id = R.id.error_view_title;
      TextView errorViewTitle = ViewBindings.findChildViewById(view, id);
      if (errorViewTitle == null) {
        break missingId;
      }

      // The panel passed in must be a RelativeLayout, or this cast throws ClassCastException.
      return new ErrorViewBinding((RelativeLayout) view, errorViewIcon, errorViewMessage,
          errorViewTitle);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
