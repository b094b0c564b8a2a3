/*
 * Binds one recommended group and sizes its row to a fifth of the width reported by getScreenInfo.
 * If the bound view has already been laid out, the width is set at once; otherwise a one-shot
 * layout listener sets it after the next layout. The name and avatar are set on every bind,
 * whichever sizing path runs.
 */
package com.milavex.module.dynamic.userCenter

import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.uber.baselibrary.expansion.getScreenInfo
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.module.friend.entity.GroupListItem
import de.hdodenhof.circleimageview.CircleImageView

class RecommendGroupHolder(
        private val factory: RecommendGroupFactory,
        private val item: View,
        itemView: View) : RecyclerHolder<GroupListItem>(itemView) {
    override fun setData(view: View, data: GroupListItem, position: Int) {
        // Both checks must pass, since a laid-out view that still has a layout pending is sized
        // through the listener.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            //视图已完成布局，直接设置宽度为屏幕宽度的五分之一
            val info = factory.activity.getScreenInfo()
            // The value is truncated to Int before the integer division, so 1080 gives 216 px and
            // 1081 also gives 216.
            val itemWidth: Int = info.first.toInt() / 5

            val layoutParams = item.layoutParams as RecyclerView.LayoutParams
            layoutParams.width = itemWidth

            // The params are assigned back so that the view applies the new width.
            item.layoutParams = layoutParams
        } else {
            //监听视图加载完毕的方法
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The listener removes itself first, so it resizes the row only once.
                    view.removeOnLayoutChangeListener(this)
                    val info = factory.activity.getScreenInfo()
                    val itemWidth: Int = info.first.toInt() / 5

                    val layoutParams = item.layoutParams as RecyclerView.LayoutParams
                    layoutParams.width = itemWidth

                    item.layoutParams = layoutParams
                }
            })
        }
        item.findViewById<TextView>(R.id.recommendGroupName).text = data.name
        // A null pic is passed as an empty string.
        item.findViewById<CircleImageView>(R.id.recommendGroupAvatar).loadUrl(data.pic.orEmpty(), placeholder = R.mipmap.team)
    }
}
