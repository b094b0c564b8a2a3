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
public final class DeployActivityBuilder {
  public static final String OPTIONAL_data = "data";

  public static final String OPTIONAL_text = "text";

  private String data;

  private String text;

  private DeployActivityBuilder() {
  }

  public DeployActivityBuilder data(String data) {
    this.data = data;
    return this;
  }

  public DeployActivityBuilder text(String text) {
    this.text = text;
    return this;
  }

  public static DeployActivityBuilder builder() {
    return new DeployActivityBuilder();
  }

  private void fillIntent(final Intent intent) {
    if (this.data != null) {
      intent.putExtra("data", this.data);
    }
    if (this.text != null) {
      intent.putExtra("text", this.text);
    }
  }

  public static void inject(final Activity activity, final Bundle savedInstanceState) {
    if(activity instanceof DeployActivity) {
      final DeployActivity target = (DeployActivity)activity;
      if(savedInstanceState != null) {
        target.setData(BundleUtils.<String> get(savedInstanceState, "data", ""));
        target.setText(BundleUtils.<String> get(savedInstanceState, "text", ""));
      }
    }
  }

  public static void saveState(final Activity activity, final Bundle savedInstanceState) {
    if(activity instanceof DeployActivity) {
      final DeployActivity target = (DeployActivity)activity;
      final Intent intent = new Intent();
      intent.putExtra("data", target.getData());
      intent.putExtra("text", target.getText());
      savedInstanceState.putAll(intent.getExtras());
    }
  }

  public static void processNewIntent(final DeployActivity target, final Intent newIntent) {
    processNewIntent(target, newIntent, true);
  }

  public static void processNewIntent(final DeployActivity target, final Intent newIntent,
      final boolean needSetIntent) {
    if(needSetIntent) {
      target.setIntent(newIntent);
    }
    if(newIntent != null) {
      DeployActivityBuilder.inject(target, newIntent.getExtras());
    }
  }

  public void start(final Context context) {
    ActivityBuilder.INSTANCE.init(context);
    final Intent intent = new Intent(context, DeployActivity.class);
    fillIntent(intent);
    ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
  }

  public void start(final View view) {
    final Activity context = ActivityBuilder.INSTANCE.findProperActivity(view);
    if(context != null) {
      start(context);
    }
  }

  public static void smartFinish(final DeployActivity target) {
    ActivityCompat.finishAfterTransition(target);
  }
}
