/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

/** The in-memory team; NimStandIn hands out the live object, and changes it only through TeamService. */
public class TeamImpl implements Team {
    private static final long serialVersionUID = 1L;

    private final String id;
    String name;
    String icon;
    String introduce;
    String creator = "";
    VerifyTypeEnum verifyType = VerifyTypeEnum.Free;
    TeamMessageNotifyTypeEnum messageNotifyType = TeamMessageNotifyTypeEnum.All;
    String extension;
    String extServer;

    TeamImpl(String id) {
        this.id = id;
        this.name = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getIntroduce() {
        return introduce;
    }

    @Override
    public String getCreator() {
        return creator;
    }

    @Override
    public VerifyTypeEnum getVerifyType() {
        return verifyType;
    }

    @Override
    public TeamMessageNotifyTypeEnum getMessageNotifyType() {
        return messageNotifyType;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    @Override
    public String getExtServer() {
        return extServer;
    }

    /** Asks the store, so a copy passed through an Intent answers for the current membership too. */
    @Override
    public boolean isMyTeam() {
        NimStandIn store = NimStandIn.get();
        return store.isMember(id, store.getAccount());
    }
}
