package com.milavex.module.plaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.bennyhuo.tieguanyin.annotations.Generated;
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder;

@Generated
public final class TaskLisActivityBuilder {
  private TaskLisActivityBuilder() {
  }

  public static TaskLisActivityBuilder builder() {
    return new TaskLisActivityBuilder();
  }

  private void fillIntent(final Intent intent) {
  }

  public static void inject(final Activity activity, final Bundle savedInstanceState) {
    if(activity instanceof TaskLisActivity) {
      final TaskLisActivity target = (TaskLisActivity)activity;
    }
  }

  public static void saveState(final Activity activity, final Bundle savedInstanceState) {
    if(activity instanceof TaskLisActivity) {
      final TaskLisActivity target = (TaskLisActivity)activity;
      final Intent intent = new Intent();
      final Bundle extras = intent.getExtras();
      if(extras != null) {
        savedInstanceState.putAll(extras);
      }
    }
  }

  public static void processNewIntent(final TaskLisActivity target, final Intent newIntent) {
    processNewIntent(target, newIntent, true);
  }

  public static void processNewIntent(final TaskLisActivity target, final Intent newIntent,
      final boolean needSetIntent) {
    if(needSetIntent) {
      target.setIntent(newIntent);
    }
    if(newIntent != null) {
      TaskLisActivityBuilder.inject(target, newIntent.getExtras());
    }
  }

  public void start(final Context context) {
    ActivityBuilder.INSTANCE.init(context);
    final Intent intent = new Intent(context, TaskLisActivity.class);
    fillIntent(intent);
    ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
  }

  public void start(final View view) {
    final Activity context = ActivityBuilder.INSTANCE.findProperActivity(view);
    if(context != null) {
      start(context);
    }
  }

  public static void smartFinish(final TaskLisActivity target) {
    ActivityCompat.finishAfterTransition(target);
  }
}
