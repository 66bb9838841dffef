/*
 * Binds one drawer_list_item row to typed fields. inflate creates the row and passes its root to
 * bind, which requires an arrow image, its container and a category text view. A missing view
 * throws an exception naming its id.
 */
package gr.melmeria.melmeriaApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.melmeria.melmeriaApp.R;

public final class DrawerListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final FrameLayout arrowContainer;

  @NonNull
  public final TextView catText;

  private DrawerListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView arrow,
      @NonNull FrameLayout arrowContainer, @NonNull TextView catText) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.arrowContainer = arrowContainer;
    this.catText = catText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. With attachToRoot false the row's own root
    // comes back for bind, and any attaching is done by hand below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.drawer_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerListItemBinding bind(@NonNull View view) {
    int id;
    // id is updated before each lookup. If arrowContainer is absent, id still holds arrowContainer
    // when the break happens, and the exception below names it.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(view, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.arrowContainer;
      FrameLayout arrowContainer = ViewBindings.findChildViewById(view, id);
      if (arrowContainer == null) {
        break missingId;
      }

      id = R.id.catText;
      TextView catText = ViewBindings.findChildViewById(view, id);
      if (catText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DrawerListItemBinding((LinearLayout) view, arrow, arrowContainer, catText);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
