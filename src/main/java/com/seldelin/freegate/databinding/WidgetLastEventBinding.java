/*
 * Binds the widget_last_event layout: a FrameLayout root with badge, subtitle, time and title
 * TextViews, plus an image and a placeholder ImageView. inflate creates the view tree and passes
 * it to bind. bind resolves the six children by ID in the order badge, image, placeholder,
 * subtitle, time, title, and throws a NullPointerException with the first missing ID, so every
 * field of a returned instance is set.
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

public final class WidgetLastEventBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView widgetBadge;

  @NonNull
  public final ImageView widgetImage;

  @NonNull
  public final ImageView widgetPlaceholder;

  /**
   * Same object as rootView and what getRoot returns; it is taken from the root cast, not from a
   * lookup.
   */
  @NonNull
  public final FrameLayout widgetRoot;

  @NonNull
  public final TextView widgetSubtitle;

  @NonNull
  public final TextView widgetTime;

  @NonNull
  public final TextView widgetTitle;

  private WidgetLastEventBinding(@NonNull FrameLayout rootView, @NonNull TextView widgetBadge,
      @NonNull ImageView widgetImage, @NonNull ImageView widgetPlaceholder,
      @NonNull FrameLayout widgetRoot, @NonNull TextView widgetSubtitle,
      @NonNull TextView widgetTime, @NonNull TextView widgetTitle) {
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
  public static WidgetLastEventBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment: the returned root is detached, and its root-level layout
    // attributes are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetLastEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_last_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetLastEventBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to report its ID.
    int id;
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

      // The root is cast after badge, image and placeholder are found. A root that is not a
      // FrameLayout therefore throws ClassCastException only once those three exist, and before
      // subtitle, time and title are checked.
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

      // The first argument repeats the root cast, so rootView and widgetRoot end up as one object.
      return new WidgetLastEventBinding((FrameLayout) rootView, widgetBadge, widgetImage,
          widgetPlaceholder, widgetRoot, widgetSubtitle, widgetTime, widgetTitle);
    }
    // With widget_badge present and widget_image absent, id still holds widget_image at the break.
    // The exception names that ID, and none of the later four are looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
