/*
 * Gives typed access to settings_drawer_layout, whose root is a DrawerLayout, and fourteen of its
 * child views. inflate creates the layout detached, and bind checks the children by id in the
 * alphabetical order of their fields before building the holder. The root is exposed twice,
 * through getRoot() and drawerLayout, as the same object. The first id not found ends bind with a
 * NullPointerException naming it, so callers get every view or none.
 */
package gr.melmeria.melmeriaApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import gr.melmeria.melmeriaApp.R;
import gr.melmeria.melmeriaApp.utilities.DragLinearLayout;

/**
 * Binds settings_drawer_layout: the settings rows and the drawer shared with the other screens.
 */
public final class SettingsDrawerLayoutBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final TextView contact;

  /**
   * Same object as rootView; bind sets it by casting the root, not by a lookup.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView favourites;

  @NonNull
  public final DragLinearLayout leftDrawerContainer;

  @NonNull
  public final LinearLayout notificationsView;

  @NonNull
  public final LinearLayout rateView;

  @NonNull
  public final TextView recent;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final EditText search;

  @NonNull
  public final ImageView searchButton;

  @NonNull
  public final ImageView searchClear;

  @NonNull
  public final TextView settings;

  @NonNull
  public final SwitchMaterial switchMaterial;

  @NonNull
  public final TextView terms;

  @NonNull
  public final TextView version;

  /**
   * Private, so instances come only from bind, which has already checked that every view is
   * present.
   */
  private SettingsDrawerLayoutBinding(@NonNull DrawerLayout rootView, @NonNull TextView contact,
      @NonNull DrawerLayout drawerLayout, @NonNull TextView favourites,
      @NonNull DragLinearLayout leftDrawerContainer, @NonNull LinearLayout notificationsView,
      @NonNull LinearLayout rateView, @NonNull TextView recent, @NonNull ScrollView scrollContainer,
      @NonNull EditText search, @NonNull ImageView searchButton, @NonNull ImageView searchClear,
      @NonNull TextView settings, @NonNull SwitchMaterial switchMaterial, @NonNull TextView terms,
      @NonNull TextView version) {
    this.rootView = rootView;
    this.contact = contact;
    this.drawerLayout = drawerLayout;
    this.favourites = favourites;
    this.leftDrawerContainer = leftDrawerContainer;
    this.notificationsView = notificationsView;
    this.rateView = rateView;
    this.recent = recent;
    this.scrollContainer = scrollContainer;
    this.search = search;
    this.searchButton = searchButton;
    this.searchClear = searchClear;
    this.settings = settings;
    this.switchMaterial = switchMaterial;
    this.terms = terms;
    this.version = version;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsDrawerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is detached and the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsDrawerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root, not the parent.
    View root = inflater.inflate(R.layout.settings_drawer_layout, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    // bind receives the layout's own root, which must be the DrawerLayout.
    return bind(root);
  }

  @NonNull
  public static SettingsDrawerLayoutBinding bind(@NonNull View rootView) {
    // Holds the last id looked up, so the exception names the first view not found.
    int id;
    // Labelled block: each break leaves it for the throw below, with id holding the id that just
    // failed.
    missingId: {
      id = R.id.contact;
      // contact is checked first, so a layout missing it fails with its id before the root's type
      // is looked at.
      TextView contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      // The root itself, taken by cast: findChildViewById searches only below rootView.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // The root was cast to DrawerLayout just above, so a root of another type throws
      // ClassCastException there, once contact is found and before any later id is checked.
      id = R.id.favourites;
      TextView favourites = ViewBindings.findChildViewById(rootView, id);
      if (favourites == null) {
        break missingId;
      }

      id = R.id.left_drawer_container;
      // The generic result is cast on assignment, so a view of another class under
      // left_drawer_container throws ClassCastException, not the missing-view error.
      DragLinearLayout leftDrawerContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawerContainer == null) {
        break missingId;
      }

      id = R.id.notifications_view;
      // notifications_view and rate_view must both be LinearLayouts, or their assignments throw
      // ClassCastException.
      LinearLayout notificationsView = ViewBindings.findChildViewById(rootView, id);
      if (notificationsView == null) {
        break missingId;
      }

      id = R.id.rate_view;
      LinearLayout rateView = ViewBindings.findChildViewById(rootView, id);
      if (rateView == null) {
        break missingId;
      }

      id = R.id.recent;
      TextView recent = ViewBindings.findChildViewById(rootView, id);
      if (recent == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      // Checks run in field order: with both search and version absent, the message names search.
      id = R.id.search;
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

      id = R.id.settings;
      TextView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.switch_material;
      // Must be a SwitchMaterial, not a plain Switch, or the assignment throws ClassCastException.
      SwitchMaterial switchMaterial = ViewBindings.findChildViewById(rootView, id);
      if (switchMaterial == null) {
        break missingId;
      }

      id = R.id.terms;
      TextView terms = ViewBindings.findChildViewById(rootView, id);
      if (terms == null) {
        break missingId;
      }

      id = R.id.version;
      // version is the last check; once it passes, every required view has been found.
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a DrawerLayout.
      return new SettingsDrawerLayoutBinding((DrawerLayout) rootView, contact, drawerLayout,
          favourites, leftDrawerContainer, notificationsView, rateView, recent, scrollContainer,
          search, searchButton, searchClear, settings, switchMaterial, terms, version);
    }
    // getResourceName returns the package:type/entry form, for example one ending in id/version
    // when only version is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
