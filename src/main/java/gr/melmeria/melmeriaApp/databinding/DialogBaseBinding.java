/*
 * Binds the dialog_base resource to typed fields. inflate creates the LinearLayout-rooted
 * hierarchy and hands it to bind, which requires a title, a message and two button text views and
 * passes them to the private constructor. A missing view throws an exception naming its id.
 */
package gr.melmeria.melmeriaApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.melmeria.melmeriaApp.R;

public final class DialogBaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView mandatoryButton;

  @NonNull
  public final TextView optionalButton;

  private DialogBaseBinding(@NonNull LinearLayout rootView, @NonNull TextView dialogMessage,
      @NonNull TextView dialogTitle, @NonNull TextView mandatoryButton,
      @NonNull TextView optionalButton) {
    this.rootView = rootView;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
    this.mandatoryButton = mandatoryButton;
    this.optionalButton = optionalButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the dialog's own root comes back for bind, not the parent.
    // Attaching happens below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBaseBinding bind(@NonNull View view) {
    int id;
    // Lookups run in the order message, title, mandatory, optional, and id is set before each one.
    // So if both buttons were missing, the error names mandatoryButton, the first one checked.
    missingId: {
      id = R.id.dialogMessage;
      TextView dialogMessage = ViewBindings.findChildViewById(view, id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(view, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.mandatoryButton;
      TextView mandatoryButton = ViewBindings.findChildViewById(view, id);
      if (mandatoryButton == null) {
        break missingId;
      }

      id = R.id.optionalButton;
      TextView optionalButton = ViewBindings.findChildViewById(view, id);
      if (optionalButton == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root throws
      // ClassCastException.
      return new DialogBaseBinding((LinearLayout) view, dialogMessage, dialogTitle, mandatoryButton,
          optionalButton);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
