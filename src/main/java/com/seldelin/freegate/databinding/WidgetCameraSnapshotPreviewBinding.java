/*
 * Gives typed access to the widget_camera_snapshot_preview layout: a FrameLayout root holding
 * image and placeholder ImageViews and time and title TextViews. inflate builds the view tree and
 * calls bind, and bind may also be used on its own with a root inflated elsewhere. bind requires
 * all four children, checked in a fixed order, and throws a NullPointerException naming the
 * resource of the first one it cannot find.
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

public final class WidgetCameraSnapshotPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView widgetImage;

  @NonNull
  public final ImageView widgetPlaceholder;

  /**
   * Not resolved by ID: bind assigns the cast root here, so it is the same object getRoot returns.
   */
  @NonNull
  public final FrameLayout widgetRoot;

  @NonNull
  public final TextView widgetTime;

  @NonNull
  public final TextView widgetTitle;

  private WidgetCameraSnapshotPreviewBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView widgetImage, @NonNull ImageView widgetPlaceholder,
      @NonNull FrameLayout widgetRoot, @NonNull TextView widgetTime,
      @NonNull TextView widgetTitle) {
    this.rootView = rootView;
    this.widgetImage = widgetImage;
    this.widgetPlaceholder = widgetPlaceholder;
    this.widgetRoot = widgetRoot;
    this.widgetTime = widgetTime;
    this.widgetTitle = widgetTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCameraSnapshotPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCameraSnapshotPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the preview root even when a parent is
    // given. The parent is only used for LayoutParams until the explicit addView below.
    View root = inflater.inflate(R.layout.widget_camera_snapshot_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCameraSnapshotPreviewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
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

      // Cast after widget_image and widget_placeholder are found. A root that is not a FrameLayout
      // therefore fails with ClassCastException only once those two exist, and before time and
      // title are checked.
      FrameLayout widgetRoot = (FrameLayout) rootView;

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

      return new WidgetCameraSnapshotPreviewBinding((FrameLayout) rootView, widgetImage,
          widgetPlaceholder, widgetRoot, widgetTime, widgetTitle);
    }
    // The break leaves id at the lookup that returned null. For example, a root with every child
    // except widget_title passes three lookups and then reports widget_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
