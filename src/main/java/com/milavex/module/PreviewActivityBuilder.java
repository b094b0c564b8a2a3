package com.milavex.module;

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
public final class PreviewActivityBuilder {

  private String[] images;

  public static final String REQUIRED_images = "images";

  private PreviewActivityBuilder() {
  }

  public static PreviewActivityBuilder builder(String[] images) {
    final PreviewActivityBuilder builder = new PreviewActivityBuilder();
    builder.images = images;
    return builder;
  }

  private void fillIntent(Intent intent) {
    intent.putExtra("images", images);
  }

  public static void inject(Activity activity, Bundle bundle) {
    if (activity instanceof PreviewActivity) {
      final PreviewActivity _target = (PreviewActivity) activity;
      if(bundle != null) {
        _target.setImages(BundleUtils.get(bundle, "images"));
      }
    }
  }

  public static void saveState(Activity activity, Bundle bundle) {
    if (activity instanceof PreviewActivity) {
      final PreviewActivity _target = (PreviewActivity) activity;
      final Intent _Intent = new Intent();
      _Intent.putExtra("images", _target.getImages());
      bundle.putAll(_Intent.getExtras());
    }
  }

  public static void processNewIntent(final PreviewActivity target, Intent intent) {
    processNewIntent(target, intent, true);
  }

  public static void processNewIntent(final PreviewActivity target, Intent intent, final boolean updateIntent) {
    if(updateIntent) {
      target.setIntent(intent);
    }
    if(intent != null) {
      inject(target, intent.getExtras());
    }
  }

  public void start(Context context) {
    ActivityBuilder.INSTANCE.init(context);
    Intent intent = new Intent(context, PreviewActivity.class);
    fillIntent(intent);
    ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
  }

  public void start(View view) {
    final Activity activity = ActivityBuilder.INSTANCE.findProperActivity(view);
    if (activity != null) {
      start(activity);
    }
  }

  public static void smartFinish(final PreviewActivity target) {
    ActivityCompat.finishAfterTransition(target);
  }
}
