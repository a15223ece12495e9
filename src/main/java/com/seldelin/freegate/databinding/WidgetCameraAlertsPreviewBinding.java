/*
 * Wraps the widget_camera_alerts_preview layout, whose FrameLayout root has no children bound by
 * ID, so the binding exposes only that root through getRoot.
 */
package com.seldelin.freegate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.seldelin.freegate.R;

public final class WidgetCameraAlertsPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private WidgetCameraAlertsPreviewBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCameraAlertsPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCameraAlertsPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_camera_alerts_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCameraAlertsPreviewBinding bind(@NonNull View rootView) {
    // With no child IDs to look up, bind has only two checks. This explicit null guard throws a
    // NullPointerException with the message rootView, and the FrameLayout cast below throws
    // ClassCastException for any other root type.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new WidgetCameraAlertsPreviewBinding((FrameLayout) rootView);
  }
}
