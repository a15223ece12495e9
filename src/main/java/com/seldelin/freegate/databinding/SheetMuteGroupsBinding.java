/*
 * Holds typed references to the views of the sheet_mute_groups layout, whose root is a
 * NestedScrollView. Callers get an instance in one of two ways. The inflate overloads inflate the
 * layout and delegate to bind, or bind can be called directly on a root that is already inflated.
 * bind resolves nine required children by ID and throws a NullPointerException naming the first
 * one absent, so every field of a constructed instance is set. All fields are final and assigned
 * once in the private constructor, so the binding reflects the view tree as it was at bind time.
 */
package com.seldelin.freegate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldelin.freegate.R;

public final class SheetMuteGroupsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the return type to NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout muteActiveContainer;

  @NonNull
  public final TextView muteActiveEmpty;

  @NonNull
  public final TextView muteActiveHeader;

  @NonNull
  public final LinearLayout muteAvailableContainer;

  @NonNull
  public final TextView muteAvailableHeader;

  @NonNull
  public final LinearLayout muteCamerasContainer;

  @NonNull
  public final TextView muteCamerasHeader;

  @NonNull
  public final TextView muteGroupsEmpty;

  @NonNull
  public final ProgressBar muteLoading;

  /**
   * Only bind calls this, after each argument has been found non-null.
   */
  private SheetMuteGroupsBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout muteActiveContainer, @NonNull TextView muteActiveEmpty,
      @NonNull TextView muteActiveHeader, @NonNull LinearLayout muteAvailableContainer,
      @NonNull TextView muteAvailableHeader, @NonNull LinearLayout muteCamerasContainer,
      @NonNull TextView muteCamerasHeader, @NonNull TextView muteGroupsEmpty,
      @NonNull ProgressBar muteLoading) {
    this.rootView = rootView;
    this.muteActiveContainer = muteActiveContainer;
    this.muteActiveEmpty = muteActiveEmpty;
    this.muteActiveHeader = muteActiveHeader;
    this.muteAvailableContainer = muteAvailableContainer;
    this.muteAvailableHeader = muteAvailableHeader;
    this.muteCamerasContainer = muteCamerasContainer;
    this.muteCamerasHeader = muteCamerasHeader;
    this.muteGroupsEmpty = muteGroupsEmpty;
    this.muteLoading = muteLoading;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetMuteGroupsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's own layout_ attributes get no parent LayoutParams, and the
    // result is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetMuteGroupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToRoot false, with parent only supplying
    // LayoutParams. Attaching is done by hand below, so root is the layout's own root view rather
    // than the parent.
    View root = inflater.inflate(R.layout.sheet_mute_groups, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here with a NullPointerException, so
      // callers that attach must supply a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetMuteGroupsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.mute_active_container;
      LinearLayout muteActiveContainer = ViewBindings.findChildViewById(rootView, id);
      if (muteActiveContainer == null) {
        break missingId;
      }

      id = R.id.mute_active_empty;
      TextView muteActiveEmpty = ViewBindings.findChildViewById(rootView, id);
      if (muteActiveEmpty == null) {
        break missingId;
      }

      id = R.id.mute_active_header;
      TextView muteActiveHeader = ViewBindings.findChildViewById(rootView, id);
      if (muteActiveHeader == null) {
        break missingId;
      }

      id = R.id.mute_available_container;
      LinearLayout muteAvailableContainer = ViewBindings.findChildViewById(rootView, id);
      if (muteAvailableContainer == null) {
        break missingId;
      }

      id = R.id.mute_available_header;
      TextView muteAvailableHeader = ViewBindings.findChildViewById(rootView, id);
      if (muteAvailableHeader == null) {
        break missingId;
      }

      id = R.id.mute_cameras_container;
      LinearLayout muteCamerasContainer = ViewBindings.findChildViewById(rootView, id);
      if (muteCamerasContainer == null) {
        break missingId;
      }

      id = R.id.mute_cameras_header;
      TextView muteCamerasHeader = ViewBindings.findChildViewById(rootView, id);
      if (muteCamerasHeader == null) {
        break missingId;
      }

      id = R.id.mute_groups_empty;
      TextView muteGroupsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (muteGroupsEmpty == null) {
        break missingId;
      }

      id = R.id.mute_loading;
      ProgressBar muteLoading = ViewBindings.findChildViewById(rootView, id);
      if (muteLoading == null) {
        break missingId;
      }

      // The cast assumes the layout root is a NestedScrollView; any other root type throws
      // ClassCastException here, only after all nine lookups have succeeded.
      return new SheetMuteGroupsBinding((NestedScrollView) rootView, muteActiveContainer,
          muteActiveEmpty, muteActiveHeader, muteAvailableContainer, muteAvailableHeader,
          muteCamerasContainer, muteCamerasHeader, muteGroupsEmpty, muteLoading);
    }
    // Reached only through a break, while id still holds the ID that was not found. For example,
    // if mute_cameras_header is absent, the six lookups before it succeed and the message names
    // mute_cameras_header in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
