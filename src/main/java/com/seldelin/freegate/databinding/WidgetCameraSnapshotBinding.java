/*
 * Maps the widget_camera_snapshot layout to fields for an image and a placeholder ImageView, a
 * time and a title TextView, and the FrameLayout root. An instance comes either from inflate,
 * which inflates the layout and calls bind, or from bind on an existing root. bind looks up the
 * four children by ID in a fixed order and throws a NullPointerException naming the first one
 * missing.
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

public final class WidgetCameraSnapshotBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView widgetImage;

  @NonNull
  public final ImageView widgetPlaceholder;

  /**
   * Holds the same FrameLayout as rootView; it is not looked up by ID.
   */
  @NonNull
  public final FrameLayout widgetRoot;

  @NonNull
  public final TextView widgetTime;

  @NonNull
  public final TextView widgetTitle;

  private WidgetCameraSnapshotBinding(@NonNull FrameLayout rootView, @NonNull ImageView widgetImage,
      @NonNull ImageView widgetPlaceholder, @NonNull FrameLayout widgetRoot,
      @NonNull TextView widgetTime, @NonNull TextView widgetTitle) {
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
  public static WidgetCameraSnapshotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCameraSnapshotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the call returns the FrameLayout root itself. Attaching, if asked
    // for, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_camera_snapshot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCameraSnapshotBinding bind(@NonNull View rootView) {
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

      // The root cast sits after the image and placeholder lookups, so those two IDs are reported
      // as missing before a wrong root type would raise ClassCastException.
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

      return new WidgetCameraSnapshotBinding((FrameLayout) rootView, widgetImage, widgetPlaceholder,
          widgetRoot, widgetTime, widgetTitle);
    }
    // id is left at the failing lookup. If widget_image and widget_placeholder are found but
    // widget_time is not, the message names widget_time and widget_title is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
