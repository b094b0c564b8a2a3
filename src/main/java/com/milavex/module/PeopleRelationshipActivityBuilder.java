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
public final class PeopleRelationshipActivityBuilder {

  private int userId;

  public static final String REQUIRED_user_id = "userId";

  private PeopleRelationshipActivityBuilder() {
  }

  public static PeopleRelationshipActivityBuilder builder(int userId) {
    final PeopleRelationshipActivityBuilder builder = new PeopleRelationshipActivityBuilder();
    builder.userId = userId;
    return builder;
  }

  private void fillIntent(Intent intent) {
    intent.putExtra("userId", userId);
  }

  public static void inject(Activity activity, Bundle bundle) {
    if (activity instanceof PeopleRelationshipActivity) {
      final PeopleRelationshipActivity _target = (PeopleRelationshipActivity) activity;
      if(bundle != null) {
        _target.setUserId(BundleUtils.get(bundle, "userId"));
      }
    }
  }

  public static void saveState(Activity activity, Bundle bundle) {
    if (activity instanceof PeopleRelationshipActivity) {
      final PeopleRelationshipActivity _target = (PeopleRelationshipActivity) activity;
      final Intent _Intent = new Intent();
      _Intent.putExtra("userId", _target.getUserIdParam());
      bundle.putAll(_Intent.getExtras());
    }
  }

  public static void processNewIntent(final PeopleRelationshipActivity target, Intent intent) {
    processNewIntent(target, intent, true);
  }

  public static void processNewIntent(final PeopleRelationshipActivity target, Intent intent, final boolean updateIntent) {
    if(updateIntent) {
      target.setIntent(intent);
    }
    if(intent != null) {
      inject(target, intent.getExtras());
    }
  }

  public void start(Context context) {
    ActivityBuilder.INSTANCE.init(context);
    Intent intent = new Intent(context, PeopleRelationshipActivity.class);
    fillIntent(intent);
    ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
  }

  public void start(View view) {
    final Activity activity = ActivityBuilder.INSTANCE.findProperActivity(view);
    if (activity != null) {
      start(activity);
    }
  }

  public static void smartFinish(final PeopleRelationshipActivity target) {
    ActivityCompat.finishAfterTransition(target);
  }
}
