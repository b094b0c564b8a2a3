package com.milavex.module.dynamic.userCenter;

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
public final class SettingActivityBuilder {

    public static final String REQUIRED_friend = "friend";

    public static final String REQUIRED_other_side_id = "otherSideId";

    private int otherSideId;

    private boolean friend;

    private SettingActivityBuilder() {
    }

    public static SettingActivityBuilder builder(boolean friend, int otherSideId) {
        SettingActivityBuilder builder = new SettingActivityBuilder();
        builder.friend = friend;
        builder.otherSideId = otherSideId;
        return builder;
    }

    private void fillIntent(Intent intent) {
        intent.putExtra(REQUIRED_friend, friend);
        intent.putExtra(REQUIRED_other_side_id, otherSideId);
    }

    public static void inject(Activity target, Bundle bundle) {
        if (target instanceof SettingActivity) {
            SettingActivity activity = (SettingActivity) target;
            if (bundle == null) {
                return;
            }
            activity.setFriend(BundleUtils.get(bundle, REQUIRED_friend));
            activity.setOtherSideId(BundleUtils.get(bundle, REQUIRED_other_side_id));
        }
    }

    public static void saveState(Activity target, Bundle bundle) {
        if (target instanceof SettingActivity) {
            SettingActivity activity = (SettingActivity) target;
            Intent intent = new Intent();
            intent.putExtra(REQUIRED_friend, activity.getFriend());
            intent.putExtra(REQUIRED_other_side_id, activity.getOtherSideId());
            bundle.putAll(intent.getExtras());
        }
    }

    public static void processNewIntent(SettingActivity activity, Intent intent) {
        processNewIntent(activity, intent, true);
    }

    public static void processNewIntent(SettingActivity activity, Intent intent, boolean updateIntent) {
        if (updateIntent) {
            activity.setIntent(intent);
        }
        if (intent != null) {
            inject(activity, intent.getExtras());
        }
    }

    public void start(Context context) {
        ActivityBuilder.INSTANCE.init(context);
        Intent intent = new Intent(context, com.milavex.module.dynamic.userCenter.SettingActivity.class);
        fillIntent(intent);
        ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
    }

    public void start(View view) {
        Activity activity = ActivityBuilder.INSTANCE.findProperActivity(view);
        if (activity != null) {
            start(activity);
        }
    }

    public static void smartFinish(SettingActivity activity) {
        ActivityCompat.finishAfterTransition(activity);
    }
}
