package com.milavex.module.message.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.bennyhuo.tieguanyin.annotations.Generated;
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder;
import com.netease.nimlib.sdk.team.model.Team;

@Generated
public final class TeamMembersActivityBuilder {
  private Team team;

  private TeamMembersActivityBuilder() {
  }

  public static TeamMembersActivityBuilder builder(Team team) {
    TeamMembersActivityBuilder builder = new TeamMembersActivityBuilder();
    builder.team = team;
    return builder;
  }

  public static void inject(Activity activity,
      Bundle savedInstanceState) {
    if (activity instanceof TeamMembersActivity) {
      TeamMembersActivity _activity = (TeamMembersActivity) activity;
    }
  }

  public static void saveState(Activity activity,
      Bundle outState) {
    if (activity instanceof TeamMembersActivity) {
      TeamMembersActivity _activity = (TeamMembersActivity) activity;
      // An intent without extras has nothing to save
      Bundle extras = new Intent().getExtras();
      if (extras != null) {
        outState.putAll(extras);
      }
    }
  }

  public static void processNewIntent(TeamMembersActivity activity, Intent intent) {
    processNewIntent(activity,intent, true);
  }

  public static void processNewIntent(TeamMembersActivity activity, Intent intent,
      boolean isActivityInStartedStatus) {
    if (isActivityInStartedStatus) {
      activity.setIntent(intent);
    }
    if (intent != null) {
      inject(activity,intent.getExtras());
    }
  }

  public void start(Context context) {
    ActivityBuilder.INSTANCE.init(context);
    Intent starter = new Intent(context, TeamMembersActivity.class);
    fillIntent(starter);
    ActivityBuilder.INSTANCE.startActivity(context, starter, null, -1, -1);
  }

  public void start(View targetView) {
    Activity activity = ActivityBuilder.INSTANCE.findProperActivity(targetView);
    if (activity != null) {
      start(activity);
    }
  }

  public static void smartFinish(TeamMembersActivity activity) {
    ActivityCompat.finishAfterTransition(activity);
  }

  private void fillIntent(Intent intent) {
    intent.putExtra("ext.team", team);
  }
}
