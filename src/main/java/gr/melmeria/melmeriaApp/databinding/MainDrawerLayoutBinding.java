/*
 * Gives typed access to the main screen: a DrawerLayout root holding a searchable list, a
 * slide-out menu with several text entries, a row of bubble views and an alert area. Views that
 * are included layouts (alert, bubble1 to bubble4, bubbleRoh) are stored as nested binding
 * objects, and every other entry is stored as a typed view. Both inflate overloads inflate the
 * layout and call bind. bind resolves every ID in a fixed order, wraps each included layout as
 * soon as it is found, and calls the private constructor only when every lookup has succeeded. The
 * first ID that is missing ends the process with a NullPointerException naming it.
 */
package gr.melmeria.melmeriaApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import gr.melmeria.melmeriaApp.R;
import gr.melmeria.melmeriaApp.utilities.DragLinearLayout;

public final class MainDrawerLayoutBinding implements ViewBinding {
  /**
   * Refers to the same object as drawerLayout, because bind fills both from the root view.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * A nested binding rather than a view. Its root is the view found under R.id.alert, and its
   * children are reached through this object.
   */
  @NonNull
  public final AlertBinding alert;

  @NonNull
  public final ImageView alertShadow;

  /**
   * bubble1 to bubble4 share the BubbleLayoutBinding type, but each wraps a different view found
   * under its own ID, so there are four independent sets of the same child fields.
   */
  @NonNull
  public final BubbleLayoutBinding bubble1;

  @NonNull
  public final BubbleLayoutBinding bubble2;

  @NonNull
  public final BubbleLayoutBinding bubble3;

  @NonNull
  public final BubbleLayoutBinding bubble4;

  @NonNull
  public final View bubbleLine;

  /**
   * Uses BubbleRohLayoutBinding rather than BubbleLayoutBinding, so its children differ from those
   * of the four numbered bubbles.
   */
  @NonNull
  public final BubbleRohLayoutBinding bubbleRoh;

  @NonNull
  public final ImageView bubbleUnderline1;

  @NonNull
  public final ImageView bubbleUnderline2;

  @NonNull
  public final ImageView bubbleUnderline3;

  @NonNull
  public final ImageView bubbleUnderline4;

  @NonNull
  public final ImageView bubbleUnderline5;

  @NonNull
  public final LinearLayout bubbleUnderlineLayout;

  @NonNull
  public final LinearLayout bubblesLayout;

  @NonNull
  public final TextView catTitle;

  @NonNull
  public final LinearLayout categoryTitleLayout;

  @NonNull
  public final TextView contact;

  @NonNull
  public final RelativeLayout contactContainer;

  @NonNull
  public final LinearLayout contentFrame;

  /**
   * Not looked up by ID. bind casts the root itself, so this is the same view that getRoot
   * returns.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView favourites;

  @NonNull
  public final RelativeLayout favouritesContainer;

  /**
   * Typed as the project's DragLinearLayout, so the view under left_drawer_container must be that
   * class or a subclass.
   */
  @NonNull
  public final DragLinearLayout leftDrawerContainer;

  @NonNull
  public final FrameLayout lineSeparator;

  @NonNull
  public final ListView listView;

  @NonNull
  public final LinearLayout notificationsState;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView recent;

  @NonNull
  public final RelativeLayout recentContainer;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final EditText search;

  @NonNull
  public final ImageView searchButton;

  @NonNull
  public final ImageView searchClear;

  @NonNull
  public final RelativeLayout searchLayout;

  @NonNull
  public final TextView settings;

  @NonNull
  public final RelativeLayout settingsContainer;

  @NonNull
  public final RelativeLayout slideMenu;

  @NonNull
  public final TextView summary;

  /**
   * swipeContainer and switchMaterial come from library classes rather than platform widgets, and
   * the views under those IDs must be instances of them.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final SwitchMaterial switchMaterial;

  @NonNull
  public final TextView terms;

  @NonNull
  public final RelativeLayout termsContainer;

  @NonNull
  public final TextView title;

  /**
   * The 45 parameters are positional. Adding or removing a view means changing the field, this
   * parameter list and the constructor call in bind together, in the same order, or views end up
   * in the wrong fields. Same-typed neighbours, such as the five underline images, would not cause
   * a type error if swapped.
   */
  private MainDrawerLayoutBinding(@NonNull DrawerLayout rootView, @NonNull AlertBinding alert,
      @NonNull ImageView alertShadow, @NonNull BubbleLayoutBinding bubble1,
      @NonNull BubbleLayoutBinding bubble2, @NonNull BubbleLayoutBinding bubble3,
      @NonNull BubbleLayoutBinding bubble4, @NonNull View bubbleLine,
      @NonNull BubbleRohLayoutBinding bubbleRoh, @NonNull ImageView bubbleUnderline1,
      @NonNull ImageView bubbleUnderline2, @NonNull ImageView bubbleUnderline3,
      @NonNull ImageView bubbleUnderline4, @NonNull ImageView bubbleUnderline5,
      @NonNull LinearLayout bubbleUnderlineLayout, @NonNull LinearLayout bubblesLayout,
      @NonNull TextView catTitle, @NonNull LinearLayout categoryTitleLayout,
      @NonNull TextView contact, @NonNull RelativeLayout contactContainer,
      @NonNull LinearLayout contentFrame, @NonNull DrawerLayout drawerLayout,
      @NonNull TextView favourites, @NonNull RelativeLayout favouritesContainer,
      @NonNull DragLinearLayout leftDrawerContainer, @NonNull FrameLayout lineSeparator,
      @NonNull ListView listView, @NonNull LinearLayout notificationsState,
      @NonNull ProgressBar progressBar, @NonNull TextView recent,
      @NonNull RelativeLayout recentContainer, @NonNull ScrollView scrollContainer,
      @NonNull EditText search, @NonNull ImageView searchButton, @NonNull ImageView searchClear,
      @NonNull RelativeLayout searchLayout, @NonNull TextView settings,
      @NonNull RelativeLayout settingsContainer, @NonNull RelativeLayout slideMenu,
      @NonNull TextView summary, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull SwitchMaterial switchMaterial, @NonNull TextView terms,
      @NonNull RelativeLayout termsContainer, @NonNull TextView title) {
    this.rootView = rootView;
    this.alert = alert;
    this.alertShadow = alertShadow;
    this.bubble1 = bubble1;
    this.bubble2 = bubble2;
    this.bubble3 = bubble3;
    this.bubble4 = bubble4;
    this.bubbleLine = bubbleLine;
    this.bubbleRoh = bubbleRoh;
    this.bubbleUnderline1 = bubbleUnderline1;
    this.bubbleUnderline2 = bubbleUnderline2;
    this.bubbleUnderline3 = bubbleUnderline3;
    this.bubbleUnderline4 = bubbleUnderline4;
    this.bubbleUnderline5 = bubbleUnderline5;
    this.bubbleUnderlineLayout = bubbleUnderlineLayout;
    this.bubblesLayout = bubblesLayout;
    this.catTitle = catTitle;
    this.categoryTitleLayout = categoryTitleLayout;
    this.contact = contact;
    this.contactContainer = contactContainer;
    this.contentFrame = contentFrame;
    this.drawerLayout = drawerLayout;
    this.favourites = favourites;
    this.favouritesContainer = favouritesContainer;
    this.leftDrawerContainer = leftDrawerContainer;
    this.lineSeparator = lineSeparator;
    this.listView = listView;
    this.notificationsState = notificationsState;
    this.progressBar = progressBar;
    this.recent = recent;
    this.recentContainer = recentContainer;
    this.scrollContainer = scrollContainer;
    this.search = search;
    this.searchButton = searchButton;
    this.searchClear = searchClear;
    this.searchLayout = searchLayout;
    this.settings = settings;
    this.settingsContainer = settingsContainer;
    this.slideMenu = slideMenu;
    this.summary = summary;
    this.swipeContainer = swipeContainer;
    this.switchMaterial = switchMaterial;
    this.terms = terms;
    this.termsContainer = termsContainer;
    this.title = title;
  }

  /**
   * Narrows the return type to DrawerLayout, so callers can use drawer methods on the root without
   * a cast.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument overload with no parent and no attachment.
   */
  @NonNull
  public static MainDrawerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attach set to false lets parent supply layout parameters. addView is called
   * separately, and only when attachToParent is true, which therefore needs a non-null parent.
   */
  @NonNull
  public static MainDrawerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_drawer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run top to bottom, and each one sets id first, so a null result leaves the block with
   * id naming the view that is missing. Because findChildViewById returns a generic type, a view
   * of the wrong class under a right ID throws ClassCastException at the assignment, not the
   * missing-ID exception.
   */
  @NonNull
  public static MainDrawerLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.alert;
      // Looked up as a plain View, because it is handed straight to AlertBinding.bind rather than
      // stored.
      View alert = ViewBindings.findChildViewById(rootView, id);
      if (alert == null) {
        break missingId;
      }
      // Runs right after the null check and before the next lookup. Any exception thrown while
      // binding the alert's children therefore propagates out before alertShadow or any later ID
      // is checked.
      AlertBinding binding_alert = AlertBinding.bind(alert);

      id = R.id.alertShadow;
      ImageView alertShadow = ViewBindings.findChildViewById(rootView, id);
      if (alertShadow == null) {
        break missingId;
      }

      id = R.id.bubble1;
      View bubble1 = ViewBindings.findChildViewById(rootView, id);
      if (bubble1 == null) {
        break missingId;
      }
      // Each bubble is wrapped immediately after its own null check. If bubble3 is missing,
      // bubble1 and bubble2 have already been wrapped, but those bindings are discarded when the
      // exception is thrown.
      BubbleLayoutBinding binding_bubble1 = BubbleLayoutBinding.bind(bubble1);

      id = R.id.bubble2;
      View bubble2 = ViewBindings.findChildViewById(rootView, id);
      if (bubble2 == null) {
        break missingId;
      }
      BubbleLayoutBinding binding_bubble2 = BubbleLayoutBinding.bind(bubble2);

      id = R.id.bubble3;
      View bubble3 = ViewBindings.findChildViewById(rootView, id);
      if (bubble3 == null) {
        break missingId;
      }
      BubbleLayoutBinding binding_bubble3 = BubbleLayoutBinding.bind(bubble3);

      id = R.id.bubble4;
      View bubble4 = ViewBindings.findChildViewById(rootView, id);
      if (bubble4 == null) {
        break missingId;
      }
      BubbleLayoutBinding binding_bubble4 = BubbleLayoutBinding.bind(bubble4);

      id = R.id.bubbleLine;
      View bubbleLine = ViewBindings.findChildViewById(rootView, id);
      if (bubbleLine == null) {
        break missingId;
      }

      // IDs with underscores map to camel-case names; here bubble_roh becomes bubbleRoh, and
      // bubble_underline_layout below becomes bubbleUnderlineLayout. Searching for a field by its
      // ID needs that mapping.
      id = R.id.bubble_roh;
      View bubbleRoh = ViewBindings.findChildViewById(rootView, id);
      if (bubbleRoh == null) {
        break missingId;
      }
      // The only lookup wrapped with BubbleRohLayoutBinding. The other bubble IDs use
      // BubbleLayoutBinding.
      BubbleRohLayoutBinding binding_bubbleRoh = BubbleRohLayoutBinding.bind(bubbleRoh);

      id = R.id.bubble_underline1;
      ImageView bubbleUnderline1 = ViewBindings.findChildViewById(rootView, id);
      if (bubbleUnderline1 == null) {
        break missingId;
      }

      id = R.id.bubble_underline2;
      ImageView bubbleUnderline2 = ViewBindings.findChildViewById(rootView, id);
      if (bubbleUnderline2 == null) {
        break missingId;
      }

      id = R.id.bubble_underline3;
      ImageView bubbleUnderline3 = ViewBindings.findChildViewById(rootView, id);
      if (bubbleUnderline3 == null) {
        break missingId;
      }

      id = R.id.bubble_underline4;
      ImageView bubbleUnderline4 = ViewBindings.findChildViewById(rootView, id);
      if (bubbleUnderline4 == null) {
        break missingId;
      }

      id = R.id.bubble_underline5;
      ImageView bubbleUnderline5 = ViewBindings.findChildViewById(rootView, id);
      if (bubbleUnderline5 == null) {
        break missingId;
      }

      id = R.id.bubble_underline_layout;
      LinearLayout bubbleUnderlineLayout = ViewBindings.findChildViewById(rootView, id);
      if (bubbleUnderlineLayout == null) {
        break missingId;
      }

      id = R.id.bubbles_layout;
      LinearLayout bubblesLayout = ViewBindings.findChildViewById(rootView, id);
      if (bubblesLayout == null) {
        break missingId;
      }

      id = R.id.cat_title;
      TextView catTitle = ViewBindings.findChildViewById(rootView, id);
      if (catTitle == null) {
        break missingId;
      }

      id = R.id.category_title_layout;
      LinearLayout categoryTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitleLayout == null) {
        break missingId;
      }

      id = R.id.contact;
      TextView contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.contact_container;
      RelativeLayout contactContainer = ViewBindings.findChildViewById(rootView, id);
      if (contactContainer == null) {
        break missingId;
      }

      // content_frame is the last ID checked before the root cast below, so it is the last missing
      // view that can be reported ahead of a wrong root type.
      id = R.id.content_frame;
      LinearLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // No null check is needed, because the root is non-null. If the root is not a DrawerLayout,
      // this cast throws ClassCastException after the earlier IDs have passed. A wrong-typed root
      // that also lacks, say, favourites reports the cast failure, not the missing view.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.favourites;
      TextView favourites = ViewBindings.findChildViewById(rootView, id);
      if (favourites == null) {
        break missingId;
      }

      id = R.id.favourites_container;
      RelativeLayout favouritesContainer = ViewBindings.findChildViewById(rootView, id);
      if (favouritesContainer == null) {
        break missingId;
      }

      id = R.id.left_drawer_container;
      // Requires the project's own DragLinearLayout class under this ID, not any LinearLayout.
      DragLinearLayout leftDrawerContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawerContainer == null) {
        break missingId;
      }

      id = R.id.line_separator;
      FrameLayout lineSeparator = ViewBindings.findChildViewById(rootView, id);
      if (lineSeparator == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.notifications_state;
      LinearLayout notificationsState = ViewBindings.findChildViewById(rootView, id);
      if (notificationsState == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recent;
      TextView recent = ViewBindings.findChildViewById(rootView, id);
      if (recent == null) {
        break missingId;
      }

      id = R.id.recent_container;
      RelativeLayout recentContainer = ViewBindings.findChildViewById(rootView, id);
      if (recentContainer == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.search;
      // search must be an EditText, so its entered text is reachable through the field without a
      // cast.
      EditText search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.search_button;
      ImageView searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.search_clear;
      ImageView searchClear = ViewBindings.findChildViewById(rootView, id);
      if (searchClear == null) {
        break missingId;
      }

      id = R.id.search_layout;
      RelativeLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.settings;
      TextView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.settings_container;
      RelativeLayout settingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsContainer == null) {
        break missingId;
      }

      id = R.id.slide_menu;
      RelativeLayout slideMenu = ViewBindings.findChildViewById(rootView, id);
      if (slideMenu == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      // The declared type must match the view in the layout exactly or be a superclass of it,
      // since the assignment checks the class at run time.
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.switch_material;
      SwitchMaterial switchMaterial = ViewBindings.findChildViewById(rootView, id);
      if (switchMaterial == null) {
        break missingId;
      }

      id = R.id.terms;
      TextView terms = ViewBindings.findChildViewById(rootView, id);
      if (terms == null) {
        break missingId;
      }

      id = R.id.terms_container;
      RelativeLayout termsContainer = ViewBindings.findChildViewById(rootView, id);
      if (termsContainer == null) {
        break missingId;
      }

      // title is checked last. A layout that has every other view but lacks title reaches this
      // point, and only then fails, with id at R.id.title.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly. The root is passed twice:
      // once cast here as rootView, and once as drawerLayout from the earlier cast.
      return new MainDrawerLayoutBinding((DrawerLayout) rootView, binding_alert, alertShadow,
          binding_bubble1, binding_bubble2, binding_bubble3, binding_bubble4, bubbleLine,
          binding_bubbleRoh, bubbleUnderline1, bubbleUnderline2, bubbleUnderline3, bubbleUnderline4,
          bubbleUnderline5, bubbleUnderlineLayout, bubblesLayout, catTitle, categoryTitleLayout,
          contact, contactContainer, contentFrame, drawerLayout, favourites, favouritesContainer,
          leftDrawerContainer, lineSeparator, listView, notificationsState, progressBar, recent,
          recentContainer, scrollContainer, search, searchButton, searchClear, searchLayout,
          settings, settingsContainer, slideMenu, summary, swipeContainer, switchMaterial, terms,
          termsContainer, title);
    }
    // getResourceName gives a package:type/entry form. For example, a missing search_clear yields
    // a message ending in id/search_clear, which points at the layout entry to restore.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
