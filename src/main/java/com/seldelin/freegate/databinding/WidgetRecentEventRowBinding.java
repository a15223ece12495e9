/*
 * Inflates widget_recent_event_row, or binds an existing view tree, and keeps its LinearLayout
 * root and five child views as fields. bind looks up the image, severity container, subtitle, time
 * and title by ID in that order. It throws on the first one that is absent, so a constructed
 * binding has every field set.
 */
package com.seldelin.freegate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldelin.freegate.R;

public final class WidgetRecentEventRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout as rootView, because bind takes it by casting the root rather
   * than by a child lookup.
   */
  @NonNull
  public final LinearLayout widgetRow;

  @NonNull
  public final ImageView widgetRowImage;

  @NonNull
  public final FrameLayout widgetRowSeverity;

  @NonNull
  public final TextView widgetRowSubtitle;

  @NonNull
  public final TextView widgetRowTime;

  @NonNull
  public final TextView widgetRowTitle;

  private WidgetRecentEventRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout widgetRow, @NonNull ImageView widgetRowImage,
      @NonNull FrameLayout widgetRowSeverity, @NonNull TextView widgetRowSubtitle,
      @NonNull TextView widgetRowTime, @NonNull TextView widgetRowTitle) {
    this.rootView = rootView;
    this.widgetRow = widgetRow;
    this.widgetRowImage = widgetRowImage;
    this.widgetRowSeverity = widgetRowSeverity;
    this.widgetRowSubtitle = widgetRowSubtitle;
    this.widgetRowTime = widgetRowTime;
    this.widgetRowTitle = widgetRowTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetRecentEventRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is given to the inflater only to shape the root's layout params, since attach is passed
   * as false. The root is added to parent afterwards when attachToParent is true, and that step
   * needs a non-null parent.
   */
  @NonNull
  public static WidgetRecentEventRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_recent_event_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetRecentEventRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type fails with ClassCastException
      // before any ID is checked. It sets no id, and the error path does not need it to, because
      // every break comes after an id assignment.
      LinearLayout widgetRow = (LinearLayout) rootView;

      id = R.id.widget_row_image;
      ImageView widgetRowImage = ViewBindings.findChildViewById(rootView, id);
      if (widgetRowImage == null) {
        break missingId;
      }

      id = R.id.widget_row_severity;
      // Assigning the result to FrameLayout casts it. A view with this ID but of another type
      // therefore throws ClassCastException instead of taking the missing-view path.
      FrameLayout widgetRowSeverity = ViewBindings.findChildViewById(rootView, id);
      if (widgetRowSeverity == null) {
        break missingId;
      }

      id = R.id.widget_row_subtitle;
      TextView widgetRowSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (widgetRowSubtitle == null) {
        break missingId;
      }

      id = R.id.widget_row_time;
      TextView widgetRowTime = ViewBindings.findChildViewById(rootView, id);
      if (widgetRowTime == null) {
        break missingId;
      }

      id = R.id.widget_row_title;
      TextView widgetRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (widgetRowTitle == null) {
        break missingId;
      }

      return new WidgetRecentEventRowBinding((LinearLayout) rootView, widgetRow, widgetRowImage,
          widgetRowSeverity, widgetRowSubtitle, widgetRowTime, widgetRowTitle);
    }
    // This line is reached only through a break, with id naming the first lookup that returned
    // null. For example, it holds R.id.widget_row_time when the time view is missing, even if the
    // title is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
