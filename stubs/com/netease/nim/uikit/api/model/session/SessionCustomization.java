/* Stand-in for the NetEase NIM UIKit, written from this app's callers (not the real library). */
package com.netease.nim.uikit.api.model.session;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

/** What the app adds to the chat screens of a session type; the stand-in chat screen uses the actions. */
public class SessionCustomization implements Serializable {
    /** Extra buttons of the chat screen's action panel, after the built-in ones. */
    public ArrayList<BaseAction> actions;
}
