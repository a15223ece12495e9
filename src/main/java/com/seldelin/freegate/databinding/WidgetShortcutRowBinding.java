/*
 * Inflates widget_shortcut_row or wraps an existing view, and exposes its LinearLayout root twice:
 * through getRoot and as widgetRow.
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

public final class WidgetShortcutRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout widgetRow;

  private WidgetShortcutRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout widgetRow) {
    this.rootView = rootView;
    this.widgetRow = widgetRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetShortcutRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, the root is added to parent separately, so parent must be
   * non-null. Otherwise parent only gives the root its layout params.
   */
  @NonNull
  public static WidgetShortcutRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_shortcut_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetShortcutRowBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-ID path, so a null root gets its own exception.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields end up as this one cast object. A root of another type throws
    // ClassCastException.
    LinearLayout widgetRow = (LinearLayout) rootView;

    return new WidgetShortcutRowBinding((LinearLayout) rootView, widgetRow);
  }
}
