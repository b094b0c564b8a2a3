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
public final class PayResultActivityBuilder {
  private PayResultActivityBuilder() {
  }

  public static PayResultActivityBuilder builder() {
    return new PayResultActivityBuilder();
  }

  private void fillIntent(final Intent intent) {
  }

  public static void inject(final Activity activity, final Bundle savedInstanceState) {
    if(activity instanceof PayResultActivity) {
      final PayResultActivity target = (PayResultActivity)activity;
    }
  }

  public static void saveState(final Activity activity, final Bundle savedInstanceState) {
    if(activity instanceof PayResultActivity) {
      final PayResultActivity target = (PayResultActivity)activity;
      final Intent intent = new Intent();
      final Bundle extras = intent.getExtras();
      if(extras != null) {
        savedInstanceState.putAll(extras);
      }
    }
  }

  public static void processNewIntent(final PayResultActivity target, final Intent newIntent) {
    processNewIntent(target, newIntent, true);
  }

  public static void processNewIntent(final PayResultActivity target, final Intent newIntent,
      final boolean needSetIntent) {
    if(needSetIntent) {
      target.setIntent(newIntent);
    }
    if(newIntent != null) {
      PayResultActivityBuilder.inject(target, newIntent.getExtras());
    }
  }

  public void start(final Context context) {
    ActivityBuilder.INSTANCE.init(context);
    final Intent intent = new Intent(context, PayResultActivity.class);
    fillIntent(intent);
    ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
  }

  public void start(final View view) {
    final Activity context = ActivityBuilder.INSTANCE.findProperActivity(view);
    if(context != null) {
      start(context);
    }
  }

  public static void smartFinish(final PayResultActivity target) {
    ActivityCompat.finishAfterTransition(target);
  }
}
