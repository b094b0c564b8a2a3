package com.milavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.bennyhuo.tieguanyin.annotations.Generated;
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder;

@Generated
public final class MainActivityBuilder {

  private MainActivityBuilder() {
  }

  public static MainActivityBuilder builder() {
    return new MainActivityBuilder();
  }

  private void fillIntent(Intent intent) {
  }

  public static void inject(Activity activity, Bundle bundle) {
    if (activity instanceof MainActivity) {
      final MainActivity _target = (MainActivity) activity;
    }
  }

  public static void saveState(Activity activity, Bundle bundle) {
    if (activity instanceof MainActivity) {
      final MainActivity _target = (MainActivity) activity;
      final Intent _Intent = new Intent();
      bundle.putAll(_Intent.getExtras());
    }
  }

  public static void processNewIntent(final MainActivity target, Intent intent) {
    processNewIntent(target, intent, true);
  }

  public static void processNewIntent(final MainActivity target, Intent intent, final boolean updateIntent) {
    if(updateIntent) {
      target.setIntent(intent);
    }
    if(intent != null) {
      inject(target, intent.getExtras());
    }
  }

  public void start(Context context) {
    ActivityBuilder.INSTANCE.init(context);
    Intent intent = new Intent(context, MainActivity.class);
    fillIntent(intent);
    ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
  }

  public void start(View view) {
    final Activity activity = ActivityBuilder.INSTANCE.findProperActivity(view);
    if (activity != null) {
      start(activity);
    }
  }

  public static void smartFinish(final MainActivity target) {
    ActivityCompat.finishAfterTransition(target);
  }
}
