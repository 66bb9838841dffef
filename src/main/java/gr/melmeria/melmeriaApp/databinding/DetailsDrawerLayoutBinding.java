/*
 * Binds the details_drawer_layout resource, whose root is a DrawerLayout, to typed fields for its
 * browser footer controls, web view, error panel, search bar and slide-menu entries. inflate
 * builds the hierarchy and hands the root to bind, which resolves the views by id in a fixed
 * order, nests an ErrorViewBinding for the error panel and passes the results to the private
 * constructor. When a required id is absent, the lookup stops and throws an exception naming that
 * id, so no partly bound instance is returned.
 */
package gr.melmeria.melmeriaApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.melmeria.melmeriaApp.R;
import gr.melmeria.melmeriaApp.utilities.DragLinearLayout;

public final class DetailsDrawerLayoutBinding implements ViewBinding {
  /**
   * The hierarchy's root. It has a trailing underscore because the public rootView field below
   * holds a child view with id root_view, not the root.
   */
  @NonNull
  private final DrawerLayout rootView_;

  @NonNull
  public final RelativeLayout browserFooter;

  @NonNull
  public final ImageView browserNotification;

  @NonNull
  public final ImageView browserReload;

  @NonNull
  public final ImageView browserSave;

  @NonNull
  public final ImageView browserShare;

  @NonNull
  public final ProgressBar browserSmallLoader;

  @NonNull
  public final WebView browserWeb;

  @NonNull
  public final TextView contact;

  @NonNull
  public final RelativeLayout contactContainer;

  /**
   * Refers to the same DrawerLayout as rootView_, because bind fills it by casting the root rather
   * than by a lookup.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * A nested binding for the error panel. Its icon, title and message are reached through this
   * field instead of being flattened into this class.
   */
  @NonNull
  public final ErrorViewBinding errorviewBrowser;

  @NonNull
  public final TextView favourites;

  @NonNull
  public final RelativeLayout favouritesContainer;

  /**
   * The view with this id must be a DragLinearLayout, otherwise assigning the generic lookup
   * result in bind throws ClassCastException.
   */
  @NonNull
  public final DragLinearLayout leftDrawerContainer;

  @NonNull
  public final FrameLayout lineSeparator;

  @NonNull
  public final TextView recent;

  @NonNull
  public final RelativeLayout recentContainer;

  /**
   * A LinearLayout found by id root_view inside the drawer. It is not the view that getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout rootView;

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
  public final TextView terms;

  @NonNull
  public final RelativeLayout termsContainer;

  /**
   * Only bind calls this, and only after every required lookup has succeeded, so every argument is
   * non-null.
   */
  private DetailsDrawerLayoutBinding(@NonNull DrawerLayout rootView_,
      @NonNull RelativeLayout browserFooter, @NonNull ImageView browserNotification,
      @NonNull ImageView browserReload, @NonNull ImageView browserSave,
      @NonNull ImageView browserShare, @NonNull ProgressBar browserSmallLoader,
      @NonNull WebView browserWeb, @NonNull TextView contact,
      @NonNull RelativeLayout contactContainer, @NonNull DrawerLayout drawerLayout,
      @NonNull ErrorViewBinding errorviewBrowser, @NonNull TextView favourites,
      @NonNull RelativeLayout favouritesContainer,
      @NonNull DragLinearLayout leftDrawerContainer, @NonNull FrameLayout lineSeparator,
      @NonNull TextView recent, @NonNull RelativeLayout recentContainer,
      @NonNull LinearLayout rootView, @NonNull ScrollView scrollContainer,
      @NonNull EditText search, @NonNull ImageView searchButton, @NonNull ImageView searchClear,
      @NonNull RelativeLayout searchLayout, @NonNull TextView settings,
      @NonNull RelativeLayout settingsContainer, @NonNull RelativeLayout slideMenu,
      @NonNull TextView terms, @NonNull RelativeLayout termsContainer) {
    this.rootView_ = rootView_;
    this.browserFooter = browserFooter;
    this.browserNotification = browserNotification;
    this.browserReload = browserReload;
    this.browserSave = browserSave;
    this.browserShare = browserShare;
    this.browserSmallLoader = browserSmallLoader;
    this.browserWeb = browserWeb;
    this.contact = contact;
    this.contactContainer = contactContainer;
    this.drawerLayout = drawerLayout;
    this.errorviewBrowser = errorviewBrowser;
    this.favourites = favourites;
    this.favouritesContainer = favouritesContainer;
    this.leftDrawerContainer = leftDrawerContainer;
    this.lineSeparator = lineSeparator;
    this.recent = recent;
    this.recentContainer = recentContainer;
    this.rootView = rootView;
    this.scrollContainer = scrollContainer;
    this.search = search;
    this.searchButton = searchButton;
    this.searchClear = searchClear;
    this.searchLayout = searchLayout;
    this.settings = settings;
    this.settingsContainer = settingsContainer;
    this.slideMenu = slideMenu;
    this.terms = terms;
    this.termsContainer = termsContainer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DetailsDrawerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout parameters and stays unattached
    // for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsDrawerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the drawer root itself; with true it would
    // return the parent instead, and bind would be handed the wrong view. The parent still
    // supplies layout parameters.
    View root = inflater.inflate(R.layout.details_drawer_layout, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and a null parent here throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsDrawerLayoutBinding bind(@NonNull View view) {
    int id;
    // Each step sets id before it searches, so breaking out leaves id naming the first required
    // view found missing, in the order the lookups appear below.
    missingId: {
      id = R.id.browser_footer;
      // ViewBindings.findChildViewById searches beneath the given view rather than the view
      // itself. It returns null when the id is absent from the inflated hierarchy.
      RelativeLayout browserFooter = ViewBindings.findChildViewById(view, id);
      if (browserFooter == null) {
        break missingId;
      }

      id = R.id.browser_notification;
      ImageView browserNotification = ViewBindings.findChildViewById(view, id);
      if (browserNotification == null) {
        break missingId;
      }

      id = R.id.browser_reload;
      ImageView browserReload = ViewBindings.findChildViewById(view, id);
      if (browserReload == null) {
        break missingId;
      }

      id = R.id.browser_save;
      ImageView browserSave = ViewBindings.findChildViewById(view, id);
      if (browserSave == null) {
        break missingId;
      }

      id = R.id.browser_share;
      ImageView browserShare = ViewBindings.findChildViewById(view, id);
      if (browserShare == null) {
        break missingId;
      }

      id = R.id.browser_small_loader;
      ProgressBar browserSmallLoader = ViewBindings.findChildViewById(view, id);
      if (browserSmallLoader == null) {
        break missingId;
      }

      id = R.id.browser_web;
      WebView browserWeb = ViewBindings.findChildViewById(view, id);
      if (browserWeb == null) {
        break missingId;
      }

      id = R.id.contact;
      TextView contact = ViewBindings.findChildViewById(view, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.contact_container;
      RelativeLayout contactContainer = ViewBindings.findChildViewById(view, id);
      if (contactContainer == null) {
        break missingId;
      }

      // The root itself is the drawer, so it is cast instead of looked up, since a child search
      // skips the view passed in. A root that is not a DrawerLayout throws ClassCastException
      // here.
      DrawerLayout drawerLayout = (DrawerLayout) view;

      id = R.id.errorview_browser;
      // Fetched as a plain View because the panel is bound by its own class, so only its presence
      // is checked here.
      View errorviewBrowserView = ViewBindings.findChildViewById(view, id);
      if (errorviewBrowserView == null) {
        break missingId;
      }
      // ErrorViewBinding.bind checks the panel's own children and throws with its own missing id,
      // for example error_view_icon. Such a failure leaves this method before the message below is
      // built.
      ErrorViewBinding errorviewBrowser = ErrorViewBinding.bind(errorviewBrowserView);

      id = R.id.favourites;
      TextView favourites = ViewBindings.findChildViewById(view, id);
      if (favourites == null) {
        break missingId;
      }

      id = R.id.favourites_container;
      RelativeLayout favouritesContainer = ViewBindings.findChildViewById(view, id);
      if (favouritesContainer == null) {
        break missingId;
      }

      id = R.id.left_drawer_container;
      DragLinearLayout leftDrawerContainer = ViewBindings.findChildViewById(view, id);
      if (leftDrawerContainer == null) {
        break missingId;
      }

      id = R.id.line_separator;
      FrameLayout lineSeparator = ViewBindings.findChildViewById(view, id);
      if (lineSeparator == null) {
        break missingId;
      }

      id = R.id.recent;
      TextView recent = ViewBindings.findChildViewById(view, id);
      if (recent == null) {
        break missingId;
      }

      id = R.id.recent_container;
      RelativeLayout recentContainer = ViewBindings.findChildViewById(view, id);
      if (recentContainer == null) {
        break missingId;
      }

      // Found by id, so a child with id root_view must exist; it has nothing to do with the root
      // cast above.
      id = R.id.root_view;
      LinearLayout rootView = ViewBindings.findChildViewById(view, id);
      if (rootView == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      ScrollView scrollContainer = ViewBindings.findChildViewById(view, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.search;
      EditText search = ViewBindings.findChildViewById(view, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.search_button;
      ImageView searchButton = ViewBindings.findChildViewById(view, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.search_clear;
      ImageView searchClear = ViewBindings.findChildViewById(view, id);
      if (searchClear == null) {
        break missingId;
      }

      id = R.id.search_layout;
      RelativeLayout searchLayout = ViewBindings.findChildViewById(view, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.settings;
      TextView settings = ViewBindings.findChildViewById(view, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.settings_container;
      RelativeLayout settingsContainer = ViewBindings.findChildViewById(view, id);
      if (settingsContainer == null) {
        break missingId;
      }

      id = R.id.slide_menu;
      RelativeLayout slideMenu = ViewBindings.findChildViewById(view, id);
      if (slideMenu == null) {
        break missingId;
      }

      id = R.id.terms;
      TextView terms = ViewBindings.findChildViewById(view, id);
      if (terms == null) {
        break missingId;
      }

      id = R.id.terms_container;
      RelativeLayout termsContainer = ViewBindings.findChildViewById(view, id);
      if (termsContainer == null) {
        break missingId;
      }

      // The root is cast a second time for rootView_, so rootView_ and drawerLayout are the same
      // object.
      return new DetailsDrawerLayoutBinding((DrawerLayout) view, browserFooter, browserNotification,
          browserReload, browserSave, browserShare, browserSmallLoader, browserWeb, contact,
          contactContainer, drawerLayout, errorviewBrowser, favourites, favouritesContainer,
          leftDrawerContainer, lineSeparator, recent, recentContainer, rootView, scrollContainer,
          search, searchButton, searchClear, searchLayout, settings, settingsContainer, slideMenu,
          terms, termsContainer);
    }
    // getResourceName turns the failed id into its full package:type/entry name, so a missing
    // search view reports a name ending in id/search.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
