/*
 * Inflates widget_recent_events_preview and wraps its LinearLayout root. The binding exposes no
 * child views, so it holds the root alone.
 */
package com.seldelin.freegate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.seldelin.freegate.R;

public final class WidgetRecentEventsPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private WidgetRecentEventsPreviewBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetRecentEventsPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching needs a non-null parent. Otherwise parent is used only to give the root its layout
   * params.
   */
  @NonNull
  public static WidgetRecentEventsPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_recent_events_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetRecentEventsPreviewBinding bind(@NonNull View rootView) {
    // With no lookups there is no missing-ID path, so a null root is rejected here with its own
    // message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException.
    return new WidgetRecentEventsPreviewBinding((LinearLayout) rootView);
  }
}
