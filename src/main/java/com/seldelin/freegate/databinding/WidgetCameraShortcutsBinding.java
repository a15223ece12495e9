/*
 * Exposes the widget_camera_shortcuts layout as typed fields: an empty-state TextView, a
 * LinearLayout of rows, and the FrameLayout root. inflate hands the new view to bind, which finds
 * widget_empty and widget_rows by ID and throws a NullPointerException naming the first one
 * absent.
 */
package com.seldelin.freegate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldelin.freegate.R;

public final class WidgetCameraShortcutsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView widgetEmpty;

  /**
   * Same object as rootView and getRoot(); bind takes it from the cast root rather than from a
   * lookup.
   */
  @NonNull
  public final FrameLayout widgetRoot;

  @NonNull
  public final LinearLayout widgetRows;

  private WidgetCameraShortcutsBinding(@NonNull FrameLayout rootView, @NonNull TextView widgetEmpty,
      @NonNull FrameLayout widgetRoot, @NonNull LinearLayout widgetRows) {
    this.rootView = rootView;
    this.widgetEmpty = widgetEmpty;
    this.widgetRoot = widgetRoot;
    this.widgetRows = widgetRows;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCameraShortcutsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCameraShortcutsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_camera_shortcuts, parent, false);
    // Reached only when attachToParent is true, which requires a non-null parent. The view is
    // added after inflating, so the method still returns the layout root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCameraShortcutsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.widget_empty;
      TextView widgetEmpty = ViewBindings.findChildViewById(rootView, id);
      if (widgetEmpty == null) {
        break missingId;
      }

      // The root is cast between the two lookups. A missing widget_empty is therefore reported
      // ahead of a wrong root type, but a non-FrameLayout root throws ClassCastException before
      // widget_rows is checked.
      FrameLayout widgetRoot = (FrameLayout) rootView;

      id = R.id.widget_rows;
      LinearLayout widgetRows = ViewBindings.findChildViewById(rootView, id);
      if (widgetRows == null) {
        break missingId;
      }

      return new WidgetCameraShortcutsBinding((FrameLayout) rootView, widgetEmpty, widgetRoot,
          widgetRows);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
