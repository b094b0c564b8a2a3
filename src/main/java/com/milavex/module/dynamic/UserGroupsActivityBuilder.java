package com.milavex.module.dynamic;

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
public final class UserGroupsActivityBuilder {

  private int searchUserId;

  public static final String REQUIRED_search_user_id = "searchUserId";

  private UserGroupsActivityBuilder() {
  }

  public static UserGroupsActivityBuilder builder(int searchUserId) {
    final UserGroupsActivityBuilder builder = new UserGroupsActivityBuilder();
    builder.searchUserId = searchUserId;
    return builder;
  }

  private void fillIntent(Intent intent) {
    intent.putExtra("searchUserId", searchUserId);
  }

  public static void inject(Activity activity, Bundle bundle) {
    if (activity instanceof UserGroupsActivity) {
      final UserGroupsActivity _target = (UserGroupsActivity) activity;
      if(bundle != null) {
        _target.setSearchUserId(BundleUtils.get(bundle, "searchUserId"));
      }
    }
  }

  public static void saveState(Activity activity, Bundle bundle) {
    if (activity instanceof UserGroupsActivity) {
      final UserGroupsActivity _target = (UserGroupsActivity) activity;
      final Intent _Intent = new Intent();
      _Intent.putExtra("searchUserId", _target.getSearchUserId());
      bundle.putAll(_Intent.getExtras());
    }
  }

  public static void processNewIntent(final UserGroupsActivity target, Intent intent) {
    processNewIntent(target, intent, true);
  }

  public static void processNewIntent(final UserGroupsActivity target, Intent intent, final boolean updateIntent) {
    if(updateIntent) {
      target.setIntent(intent);
    }
    if(intent != null) {
      inject(target, intent.getExtras());
    }
  }

  public void start(Context context) {
    ActivityBuilder.INSTANCE.init(context);
    Intent intent = new Intent(context, UserGroupsActivity.class);
    fillIntent(intent);
    ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
  }

  public void start(View view) {
    final Activity activity = ActivityBuilder.INSTANCE.findProperActivity(view);
    if (activity != null) {
      start(activity);
    }
  }

  public static void smartFinish(final UserGroupsActivity target) {
    ActivityCompat.finishAfterTransition(target);
  }
}
