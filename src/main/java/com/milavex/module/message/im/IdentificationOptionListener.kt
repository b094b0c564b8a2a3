/*
 * Handles a picker choice of a team's join verification mode: option index 0 maps to Free, 1 to
 * Private and any other index to Apply. The result is sent to the NIM TeamService as a VerifyType
 * field update for the activity's sessionId. The activity's mSelectIdentification changes only
 * after the server reports success, and then the identification label is refreshed from
 * IdentificationStr at that index.
 */
package com.milavex.module.message.im

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum
import com.milavex.R
import java.io.Serializable

internal class IdentificationOptionListener(private val activity: TeamInfoActivity) : OnOptionsSelectListener {
    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
        // Picking the mode already in effect sends no request.
        if (activity.mSelectIdentification == options1) {
            return
        }
        val param = HashMap<TeamFieldEnum, Serializable>()
        val identification: VerifyTypeEnum = when (options1) {
            0 -> {
                VerifyTypeEnum.Free
            }
            1 -> {
                VerifyTypeEnum.Private
            }
            else -> {
                VerifyTypeEnum.Apply
            }
        }
        param[TeamFieldEnum.VerifyType] = identification
        NIMClient.getService(TeamService::class.java).updateTeamFields(activity.sessionId, param).setCallback(object : RequestCallback<Void> {
            // On failure or exception, mSelectIdentification and the label stay as they were.
            override fun onException(exception: Throwable?) {
            }

            override fun onFailed(code: Int) {
            }

            override fun onSuccess(param: Void?) {
                activity.mSelectIdentification = options1
                activity.findViewById<TextView>(R.id.identification_txt).text = activity.IdentificationStr[activity.mSelectIdentification]
            }
        })
    }
}
