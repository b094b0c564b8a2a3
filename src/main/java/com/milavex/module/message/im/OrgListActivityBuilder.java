package com.milavex.module.message.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.bennyhuo.tieguanyin.annotations.Generated;
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder;

@Generated
public final class OrgListActivityBuilder {
	private OrgListActivityBuilder() {
	}

	private void fillIntent(Intent intent) {
	}

	public static OrgListActivityBuilder builder() {
		return new OrgListActivityBuilder();
	}

	public static void inject(Activity targetActivity, Bundle bundle) {
		if (targetActivity instanceof OrgListActivity) {
			com.milavex.module.message.im.OrgListActivity activity = (com.milavex.module.message.im.OrgListActivity) targetActivity;
		}
	}

	public static void saveState(Activity targetActivity, Bundle bundle) {
		if (targetActivity instanceof OrgListActivity) {
			com.milavex.module.message.im.OrgListActivity activity = (com.milavex.module.message.im.OrgListActivity) targetActivity;
			Intent tieGuanYinBuilderDefaultIntent = new Intent();
			bundle.putAll(tieGuanYinBuilderDefaultIntent.getExtras());
		}
	}

	public static void processNewIntent(com.milavex.module.message.im.OrgListActivity activity, Intent intent) {
		processNewIntent(activity, intent, true);
	}

	public static void processNewIntent(com.milavex.module.message.im.OrgListActivity activity, Intent intent,
			boolean updateIntent) {
		if (updateIntent) {
			activity.setIntent(intent);
		}
		if (intent != null) {
			inject(activity, intent.getExtras());
		}
	}

	public void start(Context context) {
		ActivityBuilder.INSTANCE.init(context);
		Intent intent = new Intent(context, OrgListActivity.class);
		fillIntent(intent);
		ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
	}

	public void start(View view) {
		Activity activity = ActivityBuilder.INSTANCE.findProperActivity(view);
		if (activity != null) {
			start(activity);
		}
	}

	public static void smartFinish(com.milavex.module.message.im.OrgListActivity activity) {
		ActivityCompat.finishAfterTransition(activity);
	}
}
