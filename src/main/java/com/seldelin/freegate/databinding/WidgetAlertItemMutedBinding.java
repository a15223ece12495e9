/*
 * Gives typed access to the widget_alert_item_muted layout: a LinearLayout root with a name
 * TextView and a state TextView. Either inflate overload inflates the layout and passes the result
 * to bind. bind then casts the root and requires both text views, failing with a
 * NullPointerException carrying the resource name of whichever is absent first.
 */
package com.seldelin.freegate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldelin.freegate.R;

public final class WidgetAlertItemMutedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not looked up by ID; it is the root itself, so widgetItem and getRoot() return one object.
   */
  @NonNull
  public final LinearLayout widgetItem;

  @NonNull
  public final TextView widgetItemName;

  @NonNull
  public final TextView widgetItemState;

  private WidgetAlertItemMutedBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout widgetItem, @NonNull TextView widgetItemName,
      @NonNull TextView widgetItemState) {
    this.rootView = rootView;
    this.widgetItem = widgetItem;
    this.widgetItemName = widgetItemName;
    this.widgetItemState = widgetItemState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetAlertItemMutedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetAlertItemMutedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies LayoutParams during inflation. The view is added to it
    // afterwards, so the method always returns the layout root and never the parent.
    View root = inflater.inflate(R.layout.widget_alert_item_muted, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetAlertItemMutedBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      // Casting first means a root of any other type fails with ClassCastException before
      // widget_item_name or widget_item_state is checked.
      LinearLayout rootView1 = (LinearLayout) rootView;
      id = R.id.widget_item_name;
      TextView widgetItemName = ViewBindings.findChildViewById(rootView, id);
      if (widgetItemName == null) {
        break missingId;
      }

      id = R.id.widget_item_state;
      TextView widgetItemState = ViewBindings.findChildViewById(rootView, id);
      if (widgetItemState == null) {
        break missingId;
      }

      // Built only when both lookups returned non-null views; widget_item_name is checked before
      // widget_item_state, so it is the one reported if both are absent.
      return new WidgetAlertItemMutedBinding((LinearLayout) rootView, rootView1, widgetItemName,
          widgetItemState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
