/*
 * Inflates widget_server_stats, or binds an existing tree, and keeps its FrameLayout root plus
 * seven TextViews, from widgetCpu through widgetTime. Both inflate overloads pass the view tree to
 * bind. bind finds every child by ID before construction and throws naming the first one it cannot
 * find, so callers get either a complete binding or an exception.
 */
package com.seldelin.freegate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldelin.freegate.R;

public final class WidgetServerStatsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView widgetCpu;

  @NonNull
  public final TextView widgetGpu;

  @NonNull
  public final TextView widgetInference;

  @NonNull
  public final TextView widgetMem;

  /**
   * Holds the same object as rootView, because bind assigns both from the cast root.
   */
  @NonNull
  public final FrameLayout widgetRoot;

  @NonNull
  public final TextView widgetStatus;

  @NonNull
  public final TextView widgetStatusDot;

  @NonNull
  public final TextView widgetTime;

  private WidgetServerStatsBinding(@NonNull FrameLayout rootView, @NonNull TextView widgetCpu,
      @NonNull TextView widgetGpu, @NonNull TextView widgetInference, @NonNull TextView widgetMem,
      @NonNull FrameLayout widgetRoot, @NonNull TextView widgetStatus,
      @NonNull TextView widgetStatusDot, @NonNull TextView widgetTime) {
    this.rootView = rootView;
    this.widgetCpu = widgetCpu;
    this.widgetGpu = widgetGpu;
    this.widgetInference = widgetInference;
    this.widgetMem = widgetMem;
    this.widgetRoot = widgetRoot;
    this.widgetStatus = widgetStatus;
    this.widgetStatusDot = widgetStatusDot;
    this.widgetTime = widgetTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetServerStatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only shapes the inflated root's layout params, since attach is passed as false. When
   * attachToParent is true the root is added afterwards, so parent must not be null.
   */
  @NonNull
  public static WidgetServerStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_server_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetServerStatsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id, so a break leaves the failing ID there. For example,
    // a layout that lacks widget_mem but has the rest exits after the fourth lookup with id set to
    // R.id.widget_mem.
    missingId: {
      id = R.id.widget_cpu;
      TextView widgetCpu = ViewBindings.findChildViewById(rootView, id);
      if (widgetCpu == null) {
        break missingId;
      }

      id = R.id.widget_gpu;
      TextView widgetGpu = ViewBindings.findChildViewById(rootView, id);
      if (widgetGpu == null) {
        break missingId;
      }

      id = R.id.widget_inference;
      TextView widgetInference = ViewBindings.findChildViewById(rootView, id);
      if (widgetInference == null) {
        break missingId;
      }

      id = R.id.widget_mem;
      TextView widgetMem = ViewBindings.findChildViewById(rootView, id);
      if (widgetMem == null) {
        break missingId;
      }

      // The cast sits between lookups but does not change id. A root of another type throws
      // ClassCastException only after the first four children are found.
      FrameLayout widgetRoot = (FrameLayout) rootView;

      id = R.id.widget_status;
      TextView widgetStatus = ViewBindings.findChildViewById(rootView, id);
      if (widgetStatus == null) {
        break missingId;
      }

      id = R.id.widget_status_dot;
      TextView widgetStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (widgetStatusDot == null) {
        break missingId;
      }

      id = R.id.widget_time;
      TextView widgetTime = ViewBindings.findChildViewById(rootView, id);
      if (widgetTime == null) {
        break missingId;
      }

      return new WidgetServerStatsBinding((FrameLayout) rootView, widgetCpu, widgetGpu,
          widgetInference, widgetMem, widgetRoot, widgetStatus, widgetStatusDot, widgetTime);
    }
    // Converts the numeric ID into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
