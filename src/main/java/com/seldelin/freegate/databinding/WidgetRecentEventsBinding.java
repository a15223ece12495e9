/*
 * Inflates widget_recent_events, or binds an existing tree, and exposes the LinearLayout root, a
 * header TextView, an empty-state TextView and a ListView. bind checks the three children by ID,
 * casts the root, and then builds the binding.
 */
package com.seldelin.freegate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldelin.freegate.R;

public final class WidgetRecentEventsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView widgetEmpty;

  @NonNull
  public final TextView widgetHeader;

  @NonNull
  public final ListView widgetList;

  /**
   * Holds the same object as rootView, because bind assigns both from one cast of the root.
   */
  @NonNull
  public final LinearLayout widgetRoot;

  private WidgetRecentEventsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView widgetEmpty, @NonNull TextView widgetHeader, @NonNull ListView widgetList,
      @NonNull LinearLayout widgetRoot) {
    this.rootView = rootView;
    this.widgetEmpty = widgetEmpty;
    this.widgetHeader = widgetHeader;
    this.widgetList = widgetList;
    this.widgetRoot = widgetRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetRecentEventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent with attach set to false so the root gets fitting layout params, then
   * adds the root itself if asked. If attachToParent is true and parent is null, it throws at
   * addView.
   */
  @NonNull
  public static WidgetRecentEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_recent_events, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetRecentEventsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order empty, header, list. The first null result breaks out with id still
    // set to that view's ID, so the views after it go unchecked.
    missingId: {
      id = R.id.widget_empty;
      TextView widgetEmpty = ViewBindings.findChildViewById(rootView, id);
      if (widgetEmpty == null) {
        break missingId;
      }

      id = R.id.widget_header;
      TextView widgetHeader = ViewBindings.findChildViewById(rootView, id);
      if (widgetHeader == null) {
        break missingId;
      }

      id = R.id.widget_list;
      ListView widgetList = ViewBindings.findChildViewById(rootView, id);
      if (widgetList == null) {
        break missingId;
      }

      // Here the root is cast after all the lookups, so a missing child is reported before a wrong
      // root type.
      LinearLayout widgetRoot = (LinearLayout) rootView;

      return new WidgetRecentEventsBinding((LinearLayout) rootView, widgetEmpty, widgetHeader,
          widgetList, widgetRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
