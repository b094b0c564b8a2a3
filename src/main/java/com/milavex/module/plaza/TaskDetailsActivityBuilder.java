package com.milavex.module.plaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.bennyhuo.tieguanyin.annotations.Generated;
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder;
import com.bennyhuo.tieguanyin.runtime.utils.BundleUtils;

@Generated
public final class TaskDetailsActivityBuilder {
  public static final String REQUIRED_task_id = "task_id";

  private int task_id;

  private TaskDetailsActivityBuilder() {
  }

  public static TaskDetailsActivityBuilder builder(int task_id) {
    final TaskDetailsActivityBuilder builder = new TaskDetailsActivityBuilder();
    builder.task_id = task_id;
    return builder;
  }

  private void fillIntent(final Intent intent) {
    intent.putExtra("task_id", this.task_id);
  }

  public static void inject(final Activity activity, final Bundle savedInstanceState) {
    if(activity instanceof TaskDetailsActivity) {
      final TaskDetailsActivity target = (TaskDetailsActivity)activity;
      if(savedInstanceState != null) {
        target.setTask_id(BundleUtils.<Integer> get(savedInstanceState, "task_id"));
      }
    }
  }

  public static void saveState(final Activity activity, final Bundle savedInstanceState) {
    if(activity instanceof TaskDetailsActivity) {
      final TaskDetailsActivity target = (TaskDetailsActivity)activity;
      final Intent intent = new Intent();
      intent.putExtra("task_id", target.getTask_id());
      savedInstanceState.putAll(intent.getExtras());
    }
  }

  public static void processNewIntent(final TaskDetailsActivity target, final Intent newIntent) {
    processNewIntent(target, newIntent, true);
  }

  public static void processNewIntent(final TaskDetailsActivity target, final Intent newIntent,
      final boolean needSetIntent) {
    if(needSetIntent) {
      target.setIntent(newIntent);
    }
    if(newIntent != null) {
      TaskDetailsActivityBuilder.inject(target, newIntent.getExtras());
    }
  }

  public void start(final Context context) {
    ActivityBuilder.INSTANCE.init(context);
    final Intent intent = new Intent(context, TaskDetailsActivity.class);
    fillIntent(intent);
    ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
  }

  public void start(final View view) {
    final Activity context = ActivityBuilder.INSTANCE.findProperActivity(view);
    if(context != null) {
      start(context);
    }
  }

  public static void smartFinish(final TaskDetailsActivity target) {
    ActivityCompat.finishAfterTransition(target);
  }
}
