/* Stand-in for the NetEase NIM UIKit, written from this app's callers (not the real library). */
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/** An avatar view (usable from XML). Stand-in user infos have no avatar, so a grey placeholder shows. */
public class HeadImageView extends ImageView {
    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadBuddyAvatar(String account) {
        UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
        String avatar = info == null ? null : info.getAvatar();
        if (avatar == null || avatar.isEmpty()) {
            setImageDrawable(new ColorDrawable(0xFFCCCCCC));
        } else {
            setImageURI(android.net.Uri.parse(avatar));
        }
    }
}
