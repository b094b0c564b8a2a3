package com.milavex.module.myself;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.bennyhuo.tieguanyin.annotations.Generated;
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder;
import com.bennyhuo.tieguanyin.runtime.utils.BundleUtils;
import com.milavex.bean.myself.PinHistory;

@Generated
public final class PinActivityBuilder {
  public static final String REQUIRED_pin_history = "pinHistory";

  private PinHistory pinHistory;

  private PinActivityBuilder() {
  }

  public static PinActivityBuilder builder(PinHistory pinHistory) {
    final PinActivityBuilder builder = new PinActivityBuilder();
    builder.pinHistory = pinHistory;
    return builder;
  }

  private void fillIntent(final Intent intent) {
    intent.putExtra("pinHistory", this.pinHistory);
  }

  public static void inject(final Activity activity, final Bundle savedInstanceState) {
    if(activity instanceof PinActivity) {
      final PinActivity target = (PinActivity)activity;
      if(savedInstanceState != null) {
        target.pinHistory = BundleUtils.<PinHistory> get(savedInstanceState, "pinHistory");
      }
    }
  }

  public static void saveState(final Activity activity, final Bundle savedInstanceState) {
    if(activity instanceof PinActivity) {
      final PinActivity target = (PinActivity)activity;
      final Intent intent = new Intent();
      intent.putExtra("pinHistory", target.pinHistory);
      savedInstanceState.putAll(intent.getExtras());
    }
  }

  public static void processNewIntent(final PinActivity target, final Intent newIntent) {
    processNewIntent(target, newIntent, true);
  }

  public static void processNewIntent(final PinActivity target, final Intent newIntent,
      final boolean needSetIntent) {
    if(needSetIntent) {
      target.setIntent(newIntent);
    }
    if(newIntent != null) {
      PinActivityBuilder.inject(target, newIntent.getExtras());
    }
  }

  public void start(final Context context) {
    ActivityBuilder.INSTANCE.init(context);
    final Intent intent = new Intent(context, PinActivity.class);
    fillIntent(intent);
    ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
  }

  public void start(final View view) {
    final Activity context = ActivityBuilder.INSTANCE.findProperActivity(view);
    if(context != null) {
      start(context);
    }
  }

  public static void smartFinish(final PinActivity target) {
    ActivityCompat.finishAfterTransition(target);
  }
}
