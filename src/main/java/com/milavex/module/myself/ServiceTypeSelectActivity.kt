/*
 * Presents a three-level cascading picker of service categories and hands the chosen third-level
 * item back to the caller as JSON. onCreate binds the views, builds the three list adapters, shows
 * progress and requests the category tree. The response is routed to loadSuccess, loadEmpty or
 * loadFail, each of which leaves exactly one of three containers visible. Tapping a first-level
 * row fills the second list with that row's children, and tapping a second-level row fills the
 * third. Tapping a third-level row sets the activity result and closes the screen; each list
 * shades its selected row by comparing item ids held in mSelected1 to mSelected3.
 */
package com.milavex.module.myself

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.androidktx.core.dp2px
import com.lxj.androidktx.core.toJson
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.bean.plaza.Child
import com.milavex.bean.plaza.TaskSort
import com.milavex.http.UberApi
import com.milavex.http.service.PlazaService

/**
 * 服务类型选择界面
 */
class ServiceTypeSelectActivity : BaseActivity() {

    private lateinit var mBack: ImageView
    private lateinit var mTitle: TextView

    private lateinit var mTypeLayout: LinearLayout
    private lateinit var mTvEmpty: LinearLayout
    private lateinit var mTvError: LinearLayout

    private lateinit var mTypeList1: RecyclerView
    private lateinit var mTypeList2: RecyclerView
    private lateinit var mTypeList3: RecyclerView

    private lateinit var mAdapter1: RecyclerAdapter<TaskSort>
    private lateinit var mAdapter2: RecyclerAdapter<Child>
    private lateinit var mAdapter3: RecyclerAdapter<Child>

    /**
     * Selected ids per level, not positions; -1 is the starting value before any tap, and the row
     * binders compare these against data.id to pick the shaded background.
     */
    var mSelected1 = -1
    var mSelected2 = -1
    var mSelected3 = -1

    /**
     * Filled in loadSuccess with the same elements, in the same order, as mAdapter1.dataList, so
     * the first list's click handler can read children with mData[pos] using the adapter position.
     */
    private var mData = mutableListOf<TaskSort>()


    companion object {

        // Intent extra key under which the picked third-level Child is returned as a JSON string.
        const val RET_DATA = "ret_data"
        const val SEND_DATA = "send_data"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_type_select)

        SetStatusBarColor(this, R.color.white)

        mBack = findViewById(R.id.contact_back)
        mBack.setOnClickListener { finish() }
        mTitle = findViewById(R.id.title)
        mTitle.text = "服务类型"

        mTypeLayout = findViewById(R.id.typeList)
        mTvEmpty = findViewById(R.id.emptyList)
        mTvError = findViewById(R.id.netWorkError)

        // All three adapters must exist before getServiceList runs, because loadSuccess and the
        // click handlers touch these lateinit adapters and would throw
        // UninitializedPropertyAccessException if they were unset.
        initType1()
        initType2()
        initType3()

        // The list container is made visible while loading; the progress indicator stays until one
        // of the load methods hides it.
        showProgress()
        mTypeLayout.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE

        getServiceList()

    }

    private fun initType1() {

        mTypeList1 = findViewById(R.id.groupList1)

        mAdapter1 = RecyclerAdapter<TaskSort>(this) { adapter, parent, viewType ->
            val view = adapter.getView(R.layout.select_item, parent)

            val root = view.findViewById<RelativeLayout>(R.id.select_root)
            val name: TextView = view.findViewById(R.id.select_name)

            object : RecyclerHolder<TaskSort>(view) {
                override fun setData(view: View, data: TaskSort, position: Int) {
                    name.text = data.info
                    // Matching on id rather than position means that, after a refresh or reorder,
                    // the shaded row stays on the same item.
                    if (mSelected1 == data.id) {
                        root.setBackgroundColor(Color.parseColor("#fff8f9fa"))
                    } else
                        root.setBackgroundColor(Color.parseColor("#ffffffff"))
                }
            }

        }

        mTypeList1.layoutManager = LinearLayoutManager(this)
        mTypeList1.adapter = mAdapter1
        mTypeList1.addItemDecoration(SpaceDecoration(mTypeList1.dp2px(0)))

        // A tap records the row's id, redraws the first list, then replaces the second list's
        // contents with that category's children.
        mAdapter1.setOnItemClick { view, pos ->
            val data = mAdapter1.dataList[pos]

            mSelected1 = data.id

            // The full rebind is what returns the previously shaded row to white, since only the
            // row whose id equals mSelected1 gets the grey background.
            mAdapter1.notifyDataSetChanged()
            mAdapter2.dataList.clear()
            mAdapter2.dataList.addAll(mData[pos].child)
            mAdapter2.notifyDataSetChanged()
            mAdapter3.dataList.clear()
            mAdapter3.notifyDataSetChanged()

        }

    }

    private fun initType2() {

        mTypeList2 = findViewById(R.id.groupList2)

        mAdapter2 = RecyclerAdapter<Child>(this) { adapter, parent, viewType ->
            val view = adapter.getView(R.layout.select_item, parent)

            val root = view.findViewById<RelativeLayout>(R.id.select_root)
            val name: TextView = view.findViewById(R.id.select_name)

            object : RecyclerHolder<Child>(view) {
                override fun setData(view: View, data: Child, position: Int) {
                    name.text = data.name
                    if (mSelected2 == data.id) {
                        root.setBackgroundColor(Color.parseColor("#fff8f9fa"))
                    } else
                        root.setBackgroundColor(Color.parseColor("#ffffffff"))
                }
            }

        }

        mTypeList2.layoutManager = LinearLayoutManager(this)
        mTypeList2.adapter = mAdapter2
        mTypeList2.addItemDecoration(SpaceDecoration(mTypeList2.dp2px(0)))

        // The second-level tap mirrors the first level, but it takes the children from the
        // adapter's own list instead of mData.
        mAdapter2.setOnItemClick { view, pos ->
            val data = mAdapter2.dataList[pos]

            mSelected2 = data.id

            mAdapter2.notifyDataSetChanged()
            mAdapter3.dataList.clear()
            // When child is null, the third list is cleared and left empty, not left holding the
            // previous items.
            mAdapter3.dataList.addAll(mAdapter2.dataList[pos].child?.toMutableList() ?: mutableListOf())
            mAdapter3.notifyDataSetChanged()

        }

    }

    private fun initType3() {

        mTypeList3 = findViewById(R.id.groupList3)

        mAdapter3 = RecyclerAdapter<Child>(this) { adapter, parent, viewType ->
            val view = adapter.getView(R.layout.select_item, parent)

            val root = view.findViewById<RelativeLayout>(R.id.select_root)
            val name: TextView = view.findViewById(R.id.select_name)

            object : RecyclerHolder<Child>(view) {
                override fun setData(view: View, data: Child, position: Int) {
                    name.text = data.name
                    if (mSelected3 == data.id) {
                        root.setBackgroundColor(Color.parseColor("#fff8f9fa"))
                    } else
                        root.setBackgroundColor(Color.parseColor("#ffffffff"))
                }
            }

        }

        mTypeList3.layoutManager = LinearLayoutManager(this)
        mTypeList3.adapter = mAdapter3
        mTypeList3.addItemDecoration(SpaceDecoration(mTypeList3.dp2px(0)))

        // A third-level tap ends the picker: it records the id, puts the item as JSON into the
        // result Intent and finishes.
        mAdapter3.setOnItemClick { view, pos ->
            val data = mAdapter3.dataList[pos]

            mSelected3 = data.id

            mAdapter3.notifyDataSetChanged()
            val ret = Intent()
            ret.putExtra(RET_DATA, data.toJson())
            // setResult is called before finish so the caller receives RESULT_OK with RET_DATA;
            // leaving through the back arrow finishes without a result, so the caller gets the
            // default cancelled result.
            setResult(Activity.RESULT_OK, ret)
            finish()

        }

    }

    private fun getServiceList() {
        UberApi.instance.create(PlazaService::class.java)
            .getAllTaskSort()
            .execute { onNext {
            // A non-OK response goes to the error view. An OK response with null data or an empty
            // list, for example data = [], goes to the empty view. Only a non-empty list fills the
            // first column.
            if (it.isOk) {
                if (it.data == null || it.data!!.isEmpty()) {
                    loadEmpty()
                } else {
                    loadSuccess(it.data!!.toMutableList())
                }
            } else {
                loadFail()
            }
        }
            // Any failure of the request itself also shows the error view, so progress is always
            // hidden on both the success and failure paths.
            onError {
                loadFail()
            }
        }

    }

    /**
     * Only the first list is refreshed here; the second and third lists keep whatever they held
     * until the user taps a row.
     */
    fun loadSuccess(list: List<TaskSort>) {
        hideProgress()
        mData.clear()
        mData.addAll(list)
        mAdapter1.dataList.clear()
        mAdapter1.dataList.addAll(list)
        mAdapter1.notifyDataSetChanged()
        mTypeLayout.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
    }

    /**
     * The empty and failure states hide the whole three-column layout, leaving just the matching
     * message container visible.
     */
    fun loadEmpty() {
        hideProgress()
        mTypeLayout.visibility = View.GONE
        mTvEmpty.visibility = View.VISIBLE
        mTvError.visibility = View.GONE
    }

    fun loadFail() {
        hideProgress()
        mTypeLayout.visibility = View.GONE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.VISIBLE
    }

}
