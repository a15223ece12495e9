/*
 * Binds the widget_alert_item layout, a LinearLayout root holding name and state text views, to
 * typed fields. inflate produces the view and hands it to bind, which casts the root and looks up
 * the two TextViews, throwing a NullPointerException that names the first ID it cannot find.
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

public final class WidgetAlertItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout object as rootView, because bind passes the cast root for
   * both.
   */
  @NonNull
  public final LinearLayout widgetItem;

  @NonNull
  public final TextView widgetItemName;

  @NonNull
  public final TextView widgetItemState;

  private WidgetAlertItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout widgetItem,
      @NonNull TextView widgetItemName, @NonNull TextView widgetItemState) {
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
  public static WidgetAlertItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetAlertItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the item's root. Attaching is
    // done separately below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.widget_alert_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetAlertItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      // The cast comes before either lookup, so a root that is not a LinearLayout throws
      // ClassCastException before any missing ID can be reported.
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

      return new WidgetAlertItemBinding((LinearLayout) rootView, rootView1, widgetItemName,
          widgetItemState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
