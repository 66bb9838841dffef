/*
 * Binds the bubble_roh_layout resource to typed fields. inflate builds the hierarchy and passes
 * its root to bind, which looks up each child by id and hands them to the private constructor. The
 * card and the target image are required, while the text view may be null.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.melmeria.melmeriaApp.R;

public final class BubbleRohLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView bubbleRohCardView;

  @NonNull
  public final ImageView bubbleRohTargetImage;

  public final TextView bubbleText;

  private BubbleRohLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull CardView bubbleRohCardView, @NonNull ImageView bubbleRohTargetImage,
      TextView bubbleText) {
    this.rootView = rootView;
    this.bubbleRohCardView = bubbleRohCardView;
    this.bubbleRohTargetImage = bubbleRohTargetImage;
    this.bubbleText = bubbleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BubbleRohLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BubbleRohLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root, not the parent, and
    // bind needs that root. The parent only lends layout parameters and attaching happens below,
    // so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.bubble_roh_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BubbleRohLayoutBinding bind(@NonNull View view) {
    int id;
    // Each step sets id before it searches, so a break out of this block leaves id holding the
    // first required view found missing. For example, an absent target image gives
    // bubble_roh_target_image in the message.
    missingId: {
      id = R.id.bubble_roh_cardView;
      CardView bubbleRohCardView = ViewBindings.findChildViewById(view, id);
      if (bubbleRohCardView == null) {
        break missingId;
      }

      id = R.id.bubble_roh_target_image;
      ImageView bubbleRohTargetImage = ViewBindings.findChildViewById(view, id);
      if (bubbleRohTargetImage == null) {
        break missingId;
      }

      // Optional view: not required to be present in the layout
      TextView bubbleText = ViewBindings.findChildViewById(view, R.id.bubbleText);

      return new BubbleRohLayoutBinding((LinearLayout) view, bubbleRohCardView,
          bubbleRohTargetImage, bubbleText);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
