package com.milavex.module.message;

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
public final class MsgAssistantActivityBuilder {
    public static final String REQUIRED_account = "account";

    private String account;

    private MsgAssistantActivityBuilder() {
    }

    public static MsgAssistantActivityBuilder builder(String account) {
        MsgAssistantActivityBuilder builder = new MsgAssistantActivityBuilder();
        builder.account = account;
        return builder;
    }

    private void fillIntent(Intent intent) {
        intent.putExtra(REQUIRED_account, account);
    }

    public static void inject(Activity target, Bundle bundle) {
        if (target instanceof MsgAssistantActivity) {
            MsgAssistantActivity activity = (MsgAssistantActivity) target;
            if (bundle == null) {
                return;
            }
            activity.setAccount(BundleUtils.get(bundle, REQUIRED_account));
        }
    }

    public static void saveState(Activity target, Bundle bundle) {
        if (target instanceof MsgAssistantActivity) {
            MsgAssistantActivity activity = (MsgAssistantActivity) target;
            Intent intent = new Intent();
            intent.putExtra(REQUIRED_account, activity.getAccount());
            bundle.putAll(intent.getExtras());
        }
    }

    public static void processNewIntent(MsgAssistantActivity activity, Intent intent) {
        processNewIntent(activity, intent, true);
    }

    public static void processNewIntent(MsgAssistantActivity activity, Intent intent, boolean updateIntent) {
        if (updateIntent) {
            activity.setIntent(intent);
        }
        if (intent != null) {
            inject(activity, intent.getExtras());
        }
    }

    public void start(Context context) {
        ActivityBuilder.INSTANCE.init(context);
        Intent intent = new Intent(context, com.milavex.module.message.MsgAssistantActivity.class);
        fillIntent(intent);
        ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
    }

    public void start(View view) {
        Activity activity = ActivityBuilder.INSTANCE.findProperActivity(view);
        if (activity != null) {
            start(activity);
        }
    }

    public static void smartFinish(MsgAssistantActivity activity) {
        ActivityCompat.finishAfterTransition(activity);
    }
}
