package com.milavex.module.plaza;

import androidx.core.app.ActivityCompat;

import com.bennyhuo.tieguanyin.annotations.Generated;
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder;

@Generated
public final class UberListActivityBuilder {
    public static final java.lang.String OPTIONAL_m_org_id = "mOrgId";

    public static final java.lang.String OPTIONAL_m_visibility = "mVisibility";

    public static final java.lang.String OPTIONAL_task_type = "taskType";

    public static final java.lang.String OPTIONAL_user_type = "userType";

    private java.lang.Integer mOrgId;

    private int mVisibility;

    private java.lang.Integer taskType;

    private java.lang.Integer userType;

    private UberListActivityBuilder() {
    }

    public com.milavex.module.plaza.UberListActivityBuilder mOrgId(
            java.lang.Integer mOrgId) {
        this.mOrgId = mOrgId;
        return this;
    }

    public com.milavex.module.plaza.UberListActivityBuilder mVisibility(
            int mVisibility) {
        this.mVisibility = mVisibility;
        return this;
    }

    public com.milavex.module.plaza.UberListActivityBuilder taskType(
            java.lang.Integer taskType) {
        this.taskType = taskType;
        return this;
    }

    public com.milavex.module.plaza.UberListActivityBuilder userType(
            java.lang.Integer userType) {
        this.userType = userType;
        return this;
    }

    public static com.milavex.module.plaza.UberListActivityBuilder builder() {
        return new com.milavex.module.plaza.UberListActivityBuilder();
    }

    private void fillIntent(android.content.Intent intent) {
        if (mOrgId != null) {
            intent.putExtra("mOrgId", mOrgId);
        }
        intent.putExtra("mVisibility", mVisibility);
        if (taskType != null) {
            intent.putExtra("taskType", taskType);
        }
        if (userType != null) {
            intent.putExtra("userType", userType);
        }
    }

    public static void inject(android.app.Activity activity,
            android.os.Bundle savedInstanceState) {
        if (activity instanceof com.milavex.module.plaza.UberListActivity) {
            com.milavex.module.plaza.UberListActivity myActivity = (com.milavex.module.plaza.UberListActivity) activity;
            if (savedInstanceState != null) {
                myActivity.setMOrgId(((java.lang.Integer) com.bennyhuo.tieguanyin.runtime.utils.BundleUtils.get(savedInstanceState, "mOrgId", null)));
                myActivity.setMVisibility(((java.lang.Integer) com.bennyhuo.tieguanyin.runtime.utils.BundleUtils.get(savedInstanceState, "mVisibility", 0)));
                myActivity.setTaskType(((java.lang.Integer) com.bennyhuo.tieguanyin.runtime.utils.BundleUtils.get(savedInstanceState, "taskType", null)));
                myActivity.setUserType(((java.lang.Integer) com.bennyhuo.tieguanyin.runtime.utils.BundleUtils.get(savedInstanceState, "userType", null)));
            }
        }
    }

    public static void saveState(final android.app.Activity activity,
            final android.os.Bundle outState) {
        if (activity instanceof com.milavex.module.plaza.UberListActivity) {
            com.milavex.module.plaza.UberListActivity myActivity = (com.milavex.module.plaza.UberListActivity) activity;
            android.content.Intent intent = new android.content.Intent();
            intent.putExtra("mOrgId", myActivity.getMOrgId());
            intent.putExtra("mVisibility", myActivity.getMVisibility());
            intent.putExtra("taskType", myActivity.getTaskType());
            intent.putExtra("userType", myActivity.getUserType());
            outState.putAll(intent.getExtras());
        }
    }

    public static void processNewIntent(com.milavex.module.plaza.UberListActivity activity,
            android.content.Intent intent) {
        processNewIntent(activity, intent, true);
    }

    public static void processNewIntent(com.milavex.module.plaza.UberListActivity activity,
            android.content.Intent intent, boolean shouldUpdateIntent) {
        if (shouldUpdateIntent) {
            activity.setIntent(intent);
        }
        if (intent != null) {
            inject(activity, intent.getExtras());
        }
    }

    public void start(android.content.Context context) {
        ActivityBuilder.INSTANCE.init(context);
        android.content.Intent intent = new android.content.Intent(context, com.milavex.module.plaza.UberListActivity.class);
        fillIntent(intent);
        ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
    }

    public void start(android.view.View view) {
        android.app.Activity activity = ActivityBuilder.INSTANCE.findProperActivity(view);
        if (activity != null) {
            start(activity);
        }
    }

    public static void smartFinish(com.milavex.module.plaza.UberListActivity activity) {
        ActivityCompat.finishAfterTransition(activity);
    }
}
