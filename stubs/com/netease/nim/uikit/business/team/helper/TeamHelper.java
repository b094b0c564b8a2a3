/* Stand-in for the NetEase NIM UIKit, written from this app's callers (not the real library). */
package com.netease.nim.uikit.business.team.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

public final class TeamHelper {
    private TeamHelper() {
    }

    /** Tells the user which accounts were not added because the team is full. */
    public static void onMemberTeamNumOverrun(List<String> failedAccounts, Context context) {
        if (failedAccounts == null || failedAccounts.isEmpty() || context == null) {
            return;
        }
        Toast.makeText(context, "群人数已达上限，未能加入：" + TextUtils.join("、", failedAccounts), Toast.LENGTH_LONG).show();
    }
}
