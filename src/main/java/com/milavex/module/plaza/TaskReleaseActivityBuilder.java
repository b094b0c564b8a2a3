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
import com.milavex.bean.plaza.TaskDetail;

@Generated
public final class TaskReleaseActivityBuilder {
  public static final String REQUIRED_detail = "detail";

  private TaskDetail detail;

  private TaskReleaseActivityBuilder() {
  }

  public static TaskReleaseActivityBuilder builder(TaskDetail detail) {
    final TaskReleaseActivityBuilder builder = new TaskReleaseActivityBuilder();
    builder.detail = detail;
    return builder;
  }

  private void fillIntent(final Intent intent) {
    intent.putExtra("detail", this.detail);
  }

  public static void inject(final Activity activity, final Bundle savedInstanceState) {
    if(activity instanceof TaskReleaseActivity) {
      final TaskReleaseActivity target = (TaskReleaseActivity)activity;
      if(savedInstanceState != null) {
        target.setDetail(BundleUtils.<TaskDetail> get(savedInstanceState, "detail"));
      }
    }
  }

  public static void saveState(final Activity activity, final Bundle savedInstanceState) {
    if(activity instanceof TaskReleaseActivity) {
      final TaskReleaseActivity target = (TaskReleaseActivity)activity;
      final Intent intent = new Intent();
      intent.putExtra("detail", target.getDetail());
      savedInstanceState.putAll(intent.getExtras());
    }
  }

  public static void processNewIntent(final TaskReleaseActivity target, final Intent newIntent) {
    processNewIntent(target, newIntent, true);
  }

  public static void processNewIntent(final TaskReleaseActivity target, final Intent newIntent,
      final boolean needSetIntent) {
    if(needSetIntent) {
      target.setIntent(newIntent);
    }
    if(newIntent != null) {
      TaskReleaseActivityBuilder.inject(target, newIntent.getExtras());
    }
  }

  public void start(final Context context) {
    ActivityBuilder.INSTANCE.init(context);
    final Intent intent = new Intent(context, TaskReleaseActivity.class);
    fillIntent(intent);
    ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
  }

  public void start(final View view) {
    final Activity context = ActivityBuilder.INSTANCE.findProperActivity(view);
    if(context != null) {
      start(context);
    }
  }

  public static void smartFinish(final TaskReleaseActivity target) {
    ActivityCompat.finishAfterTransition(target);
  }
}
