/*
 * Gives typed access to tool_bar. inflate creates the layout detached, and bind looks up back,
 * imageView2 and logoTitle below the root in that order, then builds the holder with the root cast
 * to RelativeLayout. The first of them not found ends bind with a NullPointerException naming its
 * id. The other bindings call bind on the bar they include.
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

/**
 * Binds tool_bar, the bar at the top of MainActivity, DetailsPage and SettingsScreen: the back
 * arrow, the menu icon (imageView2) and the logo.
 */
public final class ToolBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextView logoTitle;

  private ToolBarBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
      @NonNull ImageView imageView2, @NonNull TextView logoTitle) {
    this.rootView = rootView;
    this.back = back;
    this.imageView2 = imageView2;
    this.logoTitle = logoTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolBarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the caller receives a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root, not the parent.
    View root = inflater.inflate(R.layout.tool_bar, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolBarBinding bind(@NonNull View rootView) {
    // Holds the last id looked up, so the exception names the first view not found.
    int id;
    // Labelled block used as a jump target; every break lands on the throw below.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.imageView2;
      // A view of another class under imageView2 throws ClassCastException at this assignment,
      // since the generic result is cast there.
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.logoTitle;
      TextView logoTitle = ViewBindings.findChildViewById(rootView, id);
      if (logoTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout.
      return new ToolBarBinding((RelativeLayout) rootView, back, imageView2, logoTitle);
    }
    // id holds the failed lookup; with back and logoTitle both missing, the message names back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
