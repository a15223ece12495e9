/*
 * Inflates widget_server_stats_preview, or binds an existing tree, and keeps its FrameLayout root
 * and seven TextViews under the same IDs that WidgetServerStatsBinding resolves. bind resolves
 * every child by ID in a fixed order and throws on the first one that is absent. The inflate
 * overloads only produce a view tree and hand it to bind.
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

public final class WidgetServerStatsPreviewBinding implements ViewBinding {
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
   * Refers to the root itself, the same object as rootView.
   */
  @NonNull
  public final FrameLayout widgetRoot;

  @NonNull
  public final TextView widgetStatus;

  @NonNull
  public final TextView widgetStatusDot;

  @NonNull
  public final TextView widgetTime;

  private WidgetServerStatsPreviewBinding(@NonNull FrameLayout rootView,
      @NonNull TextView widgetCpu, @NonNull TextView widgetGpu, @NonNull TextView widgetInference,
      @NonNull TextView widgetMem, @NonNull FrameLayout widgetRoot, @NonNull TextView widgetStatus,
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
  public static WidgetServerStatsPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The single-argument overload calls this with a null parent and no attach. Attaching needs a
   * real parent, because addView is called on it directly.
   */
  @NonNull
  public static WidgetServerStatsPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_server_stats_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetServerStatsPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips construction. Since id is assigned just before each lookup,
    // it holds R.id.widget_cpu if the first lookup fails, or R.id.widget_time if only the last one
    // does.
    missingId: {
      id = R.id.widget_cpu;
      // A view found under this ID but of another type throws ClassCastException at the assignment
      // instead of taking the missing-view path.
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

      // The root needs no lookup. A root that is not a FrameLayout throws ClassCastException here,
      // after four successful lookups.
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

      return new WidgetServerStatsPreviewBinding((FrameLayout) rootView, widgetCpu, widgetGpu,
          widgetInference, widgetMem, widgetRoot, widgetStatus, widgetStatusDot, widgetTime);
    }
    // getResourceName gives the package-qualified entry name. An ID that is missing from the
    // resources would make this call throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
