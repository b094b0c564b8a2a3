/*
 * Shows a titled list of people decoded from a JSON string and opens a person's user-centre page
 * when their row is tapped. onCreate sets up the toolbar and title from the "text" extra, builds
 * the adapter through intAdapter, and then fills the shared mDeployData list from data. The
 * adapter must exist before the list is filled, because the last steps of onCreate hand
 * mDeployData to it and redraw.
 */
package com.milavex.module.plaza

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bennyhuo.tieguanyin.annotations.Builder
import com.bennyhuo.tieguanyin.annotations.Optional
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.bean.plaza.DeployInfoData
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The title comes from the "text" extra; data starts as an empty string, so no rows appear unless
 * it holds a non-empty JSON array by the time onCreate parses it.
 */
@Builder
class DeployActivity : BaseActivity() {

    private lateinit var mTvTitle: TextView
    private lateinit var mBack: ImageView

    private lateinit var mDeployList: RecyclerView
    private lateinit var mDeployAdapter: RecyclerAdapter<DeployInfoData>
    /**
     * Owned by this activity and passed whole to the adapter; it is cleared before each parse so
     * entries are never duplicated.
     */
    private val mDeployData = mutableListOf<DeployInfoData>()

    @Optional
    var text: String? = ""

    @Optional
    var data: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deploy)
        SetStatusBarColor(this, R.color.white)
        mBack = findViewById(com.netease.nim.uikit.R.id.toolbar_back)
        mBack.setOnClickListener { finish() }
        mTvTitle = findViewById(R.id.title_tag)

        mDeployList = findViewById(R.id.DeployList)


        text = intent.getStringExtra("text")
        Log.i(TAG, "onCreate: $data")
        Log.i(TAG, "onCreate: $text")

        // A missing or empty title falls back to a fixed heading and shows the empty-state
        // message; this choice depends on the title alone, not on how many rows data holds.
        if (text == null || text == "") {
            mTvTitle.text = "能人"
            showSuccess("", "暂无数据")
        } else {
            mTvTitle.text = text
        }


        // Must run before the parse below, since mDeployAdapter is lateinit and is used right
        // after the list is filled.
        intAdapter()

        if (data!!.isNotEmpty()) {
            mDeployData.clear()
            // The TypeToken keeps the generic element type, so Gson builds DeployInfoData objects
            // rather than untyped maps; for example, a JSON array of two objects gives two rows.
            val fromData = object : TypeToken<List<DeployInfoData>>() {}.type
            val list = Gson().fromJson<List<DeployInfoData>>(data, fromData)
            for (deployInfoData in list) {
                mDeployData.add(deployInfoData)
            }
        }

        mDeployAdapter.refreshData(mDeployData)

        mDeployAdapter.notifyDataSetChanged()
    }

    private fun intAdapter() {
        // Each row inflates contact_item once and keeps its avatar and name views, so setData only
        // rebinds values; if the picture fails to load, Glide shows the default avatar instead.
        mDeployAdapter = RecyclerAdapter(this, { _adapter, parent, _ ->
            val view = _adapter.getView(R.layout.contact_item, parent)
            val head = view.findViewById<CircleImageView>(R.id.contact_item_head)
            val name = view.findViewById<TextView>(R.id.contact_item_name)
            object : RecyclerHolder<DeployInfoData>(view) {
                override fun setData(view: View, data: DeployInfoData, position: Int) {
                    name.text = data.name
                    Log.i("", data.pic.toString() + "")
                    Glide.with(this@DeployActivity)
                        .load(data.pic)
                        .error(R.mipmap.icon_default_avatar)
                        .into(head)

                }
            }
        })
        // The tapped position is mapped back to its DeployInfoData, and that entry's id opens the
        // matching user centre.
        mDeployAdapter.setOnItemClick { _, position ->
            val userId = mDeployAdapter.getItem(position).id
            UserCenterActivity.startActivity(this, userId)

        }
        mDeployList.layoutManager = LinearLayoutManager(this)
        mDeployList.adapter = mDeployAdapter
        mDeployList.addItemDecoration(SpaceDecoration(0))
    }

    companion object {
        private const val TAG = "DeployActivity"
    }
}
