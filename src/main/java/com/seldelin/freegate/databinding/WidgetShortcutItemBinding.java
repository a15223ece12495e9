/*
 * Inflates widget_shortcut_item, or binds an existing tree, and holds its LinearLayout root and
 * one name TextView. bind casts the root and requires the widget_item_name child, throwing with
 * that child's resource name when it is absent.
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

public final class WidgetShortcutItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, because bind takes it by casting the root.
   */
  @NonNull
  public final LinearLayout widgetItem;

  @NonNull
  public final TextView widgetItemName;

  private WidgetShortcutItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout widgetItem, @NonNull TextView widgetItemName) {
    this.rootView = rootView;
    this.widgetItem = widgetItem;
    this.widgetItemName = widgetItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetShortcutItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout params only, because attach is passed to the inflater as false. If
   * attachToParent is true and parent is null, it fails at addView.
   */
  @NonNull
  public static WidgetShortcutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_shortcut_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetShortcutItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes first, so a root that is not a LinearLayout throws ClassCastException
      // before the child is searched.
      LinearLayout widgetItem = (LinearLayout) rootView;

      id = R.id.widget_item_name;
      TextView widgetItemName = ViewBindings.findChildViewById(rootView, id);
      if (widgetItemName == null) {
        break missingId;
      }

      return new WidgetShortcutItemBinding((LinearLayout) rootView, widgetItem, widgetItemName);
    }
    // This line is reachable only with id set to R.id.widget_item_name, since that is the only
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
