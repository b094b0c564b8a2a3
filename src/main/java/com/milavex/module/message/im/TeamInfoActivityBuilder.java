package com.milavex.module.message.im;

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
public final class TeamInfoActivityBuilder {
	public static final java.lang.String OPTIONAL_info_type = "infoType";

	public static final java.lang.String OPTIONAL_session_id = "sessionId";

	public static final java.lang.String OPTIONAL_team_id = "teamId";

	private int infoType;

	private java.lang.String sessionId;

	private int teamId;

	public TeamInfoActivityBuilder infoType(int infoType) {
		this.infoType = infoType;
		return this;
	}

	public TeamInfoActivityBuilder sessionId(java.lang.String sessionId) {
		this.sessionId = sessionId;
		return this;
	}

	public TeamInfoActivityBuilder teamId(int teamId) {
		this.teamId = teamId;
		return this;
	}

	private TeamInfoActivityBuilder() {
	}

	private void fillIntent(Intent intent) {
		intent.putExtra("infoType", infoType);
		if (sessionId != null) {
			intent.putExtra("sessionId", sessionId);
		}
		intent.putExtra("teamId", teamId);
	}

	public static TeamInfoActivityBuilder builder() {
		return new TeamInfoActivityBuilder();
	}

	public static void inject(Activity targetActivity, Bundle bundle) {
		if (targetActivity instanceof TeamInfoActivity) {
			com.milavex.module.message.im.TeamInfoActivity activity = (com.milavex.module.message.im.TeamInfoActivity) targetActivity;
			if (bundle != null) {
				activity.setInfoType(BundleUtils.<java.lang.Integer>get(bundle, "infoType", 0));
				activity.setSessionId(BundleUtils.<java.lang.String>get(bundle, "sessionId", ""));
				activity.setTeamId(BundleUtils.<java.lang.Integer>get(bundle, "teamId", 0));
			}
		}
	}

	public static void saveState(Activity targetActivity, Bundle bundle) {
		if (targetActivity instanceof TeamInfoActivity) {
			com.milavex.module.message.im.TeamInfoActivity activity = (com.milavex.module.message.im.TeamInfoActivity) targetActivity;
			Intent tieGuanYinBuilderDefaultIntent = new Intent();
			tieGuanYinBuilderDefaultIntent.putExtra("infoType", activity.getInfoType());
			tieGuanYinBuilderDefaultIntent.putExtra("sessionId", activity.getSessionId());
			tieGuanYinBuilderDefaultIntent.putExtra("teamId", activity.getTeamId());
			bundle.putAll(tieGuanYinBuilderDefaultIntent.getExtras());
		}
	}

	public static void processNewIntent(com.milavex.module.message.im.TeamInfoActivity activity, Intent intent) {
		processNewIntent(activity, intent, true);
	}

	public static void processNewIntent(com.milavex.module.message.im.TeamInfoActivity activity, Intent intent,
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
		Intent intent = new Intent(context, TeamInfoActivity.class);
		fillIntent(intent);
		ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
	}

	public void start(View view) {
		Activity activity = ActivityBuilder.INSTANCE.findProperActivity(view);
		if (activity != null) {
			start(activity);
		}
	}

	public static void smartFinish(com.milavex.module.message.im.TeamInfoActivity activity) {
		ActivityCompat.finishAfterTransition(activity);
	}
}
