/*
 * Binds the widget_camera_shortcuts_preview layout, which has a FrameLayout root and no children
 * bound by ID, so the instance only carries that root.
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

public final class WidgetCameraShortcutsPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private WidgetCameraShortcutsPreviewBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCameraShortcutsPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCameraShortcutsPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent only for LayoutParams; with the one-argument overload, parent is null and
    // nothing is attached.
    View root = inflater.inflate(R.layout.widget_camera_shortcuts_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCameraShortcutsPreviewBinding bind(@NonNull View rootView) {
    // bind can fail in only two ways: this null guard, which throws NullPointerException with the
    // message rootView, and the cast below if the root is not a FrameLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new WidgetCameraShortcutsPreviewBinding((FrameLayout) rootView);
  }
}
