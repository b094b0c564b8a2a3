package com.milavex.module.login;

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
public final class RegisterOrLoginActivityBuilder {
    public static final String OPTIONAL__i_m_status_code = "IMStatusCode";

    private int IMStatusCode;

    private RegisterOrLoginActivityBuilder() {
    }

    public RegisterOrLoginActivityBuilder IMStatusCode(int statusCode) {
        this.IMStatusCode = statusCode;
        return this;
    }

    public static RegisterOrLoginActivityBuilder builder() {
        RegisterOrLoginActivityBuilder builder = new RegisterOrLoginActivityBuilder();
        return builder;
    }

    private void fillIntent(Intent intent) {
        intent.putExtra(OPTIONAL__i_m_status_code, IMStatusCode);
    }

    public static void inject(Activity target, Bundle bundle) {
        if (target instanceof RegisterOrLoginActivity) {
            RegisterOrLoginActivity activity = (RegisterOrLoginActivity) target;
            if (bundle == null) {
                return;
            }
            activity.setIMStatusCode(BundleUtils.get(bundle, OPTIONAL__i_m_status_code, 0));
        }
    }

    public static void saveState(Activity target, Bundle bundle) {
        if (target instanceof RegisterOrLoginActivity) {
            RegisterOrLoginActivity activity = (RegisterOrLoginActivity) target;
            Intent intent = new Intent();
            intent.putExtra(OPTIONAL__i_m_status_code, activity.getIMStatusCode());
            bundle.putAll(intent.getExtras());
        }
    }

    public static void processNewIntent(RegisterOrLoginActivity activity, Intent intent) {
        processNewIntent(activity, intent, true);
    }

    public static void processNewIntent(RegisterOrLoginActivity activity, Intent intent, boolean updateIntent) {
        if (updateIntent) {
            activity.setIntent(intent);
        }
        if (intent != null) {
            inject(activity, intent.getExtras());
        }
    }

    public void start(Context context) {
        ActivityBuilder.INSTANCE.init(context);
        Intent intent = new Intent(context, RegisterOrLoginActivity.class);
        fillIntent(intent);
        ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
    }

    public void start(View view) {
        Activity activity = ActivityBuilder.INSTANCE.findProperActivity(view);
        if (activity != null) {
            start(activity);
        }
    }

    public static void smartFinish(RegisterOrLoginActivity activity) {
        ActivityCompat.finishAfterTransition(activity);
    }
}
