/*
 * Inflates the widget_last_event_preview layout, or wraps a view tree already inflated from it,
 * and keeps direct references to its FrameLayout root and six child views so callers can set text
 * and images without repeated lookups. Both inflate overloads end in bind. bind resolves every
 * child by ID before it builds the object, so a returned instance never carries a null field.
 */
package com.seldelin.freegate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldelin.freegate.R;

public final class WidgetLastEventPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView widgetBadge;

  @NonNull
  public final ImageView widgetImage;

  @NonNull
  public final ImageView widgetPlaceholder;

  /**
   * Holds the same object as rootView, because bind assigns the cast root to both fields.
   */
  @NonNull
  public final FrameLayout widgetRoot;

  @NonNull
  public final TextView widgetSubtitle;

  @NonNull
  public final TextView widgetTime;

  @NonNull
  public final TextView widgetTitle;

  private WidgetLastEventPreviewBinding(@NonNull FrameLayout rootView,
      @NonNull TextView widgetBadge, @NonNull ImageView widgetImage,
      @NonNull ImageView widgetPlaceholder, @NonNull FrameLayout widgetRoot,
      @NonNull TextView widgetSubtitle, @NonNull TextView widgetTime,
      @NonNull TextView widgetTitle) {
    this.rootView = rootView;
    this.widgetBadge = widgetBadge;
    this.widgetImage = widgetImage;
    this.widgetPlaceholder = widgetPlaceholder;
    this.widgetRoot = widgetRoot;
    this.widgetSubtitle = widgetSubtitle;
    this.widgetTime = widgetTime;
    this.widgetTitle = widgetTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetLastEventPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets parent with attach set to false, so the root receives layout params that
   * suit parent but is not yet added to it. The root is added afterwards only when attachToParent
   * is true, and then a null parent fails at addView with a NullPointerException.
   */
  @NonNull
  public static WidgetLastEventPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_last_event_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetLastEventPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup jumps straight to the error path through this labeled block. Because id is
    // set just before each lookup, it keeps the first missing ID. For example, if widget_image is
    // absent, the break leaves id at R.id.widget_image, and widget_subtitle and the later views
    // are never searched.
    missingId: {
      id = R.id.widget_badge;
      TextView widgetBadge = ViewBindings.findChildViewById(rootView, id);
      if (widgetBadge == null) {
        break missingId;
      }

      id = R.id.widget_image;
      ImageView widgetImage = ViewBindings.findChildViewById(rootView, id);
      if (widgetImage == null) {
        break missingId;
      }

      id = R.id.widget_placeholder;
      ImageView widgetPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (widgetPlaceholder == null) {
        break missingId;
      }

      // The root needs no lookup because it is this view itself. A root that is not a FrameLayout
      // throws ClassCastException here, and does so only after the first three lookups succeed.
      FrameLayout widgetRoot = (FrameLayout) rootView;

      id = R.id.widget_subtitle;
      TextView widgetSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (widgetSubtitle == null) {
        break missingId;
      }

      id = R.id.widget_time;
      TextView widgetTime = ViewBindings.findChildViewById(rootView, id);
      if (widgetTime == null) {
        break missingId;
      }

      id = R.id.widget_title;
      TextView widgetTitle = ViewBindings.findChildViewById(rootView, id);
      if (widgetTitle == null) {
        break missingId;
      }

      return new WidgetLastEventPreviewBinding((FrameLayout) rootView, widgetBadge, widgetImage,
          widgetPlaceholder, widgetRoot, widgetSubtitle, widgetTime, widgetTitle);
    }
    // getResourceName turns the integer ID into its package-qualified name, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
