/*
 * Shows a two-pane task category browser: a vertical list of parent categories on one side and a
 * three-column grid of their child entries on the other. onCreate builds both adapters and then
 * asks the presenter for the categories, which come back through getDataSuccess. That call fills
 * the parent list, marks row 0 as selected and builds the grid from the first category. Tapping a
 * parent moves the highlight and rebuilds the grid. Tapping a non-header child records it as
 * selected and, 300 ms later, opens a list screen for items of type 1.
 */
package com.milavex.module.plaza

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bennyhuo.tieguanyin.annotations.Builder
import com.lxj.androidktx.core.postDelay
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.util.ViewUtils
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.plaza.ChildTaskEntity
import com.milavex.bean.plaza.TaskSort
import com.milavex.presenter.plaza.TaskCategoryPresenter
import kotlinx.android.synthetic.main.activity_task_category.*
import kotlinx.android.synthetic.main.item_parent_task_list.view.*

@Builder
class TaskCategoryActivity : BaseMVPActivity<TaskCategoryPresenter>(), View.OnClickListener {
    private lateinit var pTaskAdapter: RecyclerAdapter<TaskSort>
    private lateinit var cTaskAdapter: ChildTaskAdapter
    // Handed to ChildTaskAdapter at construction, so setChildTaskData must change this same list
    // in place rather than assign a new one.
    private val cTaskList: MutableList<ChildTaskEntity> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_category)
        SetStatusBarColor(this, R.color.white)

        // Both adapters must exist before getAllTaskSort, because its result is written into them
        // through getDataSuccess.
        initList()
        initListener()

        presenter.getAllTaskSort()

        ViewUtils.onBack(this, toolbar_back)
    }

    @SuppressLint("UseValueOf")
    private fun initList() {
        pTaskAdapter =
            RecyclerAdapter(this, { _adapter, parent, i -> ParentTaskHolder(_adapter.getView(R.layout.item_parent_task_list, parent)) })
        pTaskAdapter.setOnItemClick { _, i ->
            pTaskAdapter.notifyItemChanged(pTaskAdapter.selectedPosition)
            pTaskAdapter.selectedPosition = i
            pTaskAdapter.notifyItemChanged(i)

            setChildTaskData(pTaskAdapter.dataList[i])
        }

        parentTaskList.apply {
            layoutManager = LinearLayoutManager(this@TaskCategoryActivity)
            adapter = pTaskAdapter
        }

        cTaskAdapter = ChildTaskAdapter(cTaskList)
        cTaskAdapter.setOnItemClickListener { adapter, _, i ->
            val childTask = adapter.data[i] as ChildTaskEntity

            // Header entries only label a group, so taps on them are ignored and leave the
            // selection unchanged.
            if (childTask.isHeader) return@setOnItemClickListener

            cTaskAdapter.selectPosition = i
            // selectPosition is set at once, but navigation waits 300 ms; only itemType 1 starts a
            // screen, passing the entry's id as the third argument.
            postDelay(300) {
                when (childTask.itemType) {
                    1 -> startUberListActivity(null, null, childTask.t.id, null)
                }
            }
        }

        childTaskList.apply {
            layoutManager = GridLayoutManager(this@TaskCategoryActivity, 3)
            adapter = cTaskAdapter
        }
    }

    private fun initListener() {
        searchLayout.searchClick = {
            SearchActivity.startSearch(this, 6, TaskListHolder::class.java, R.layout.item_task_list)
        }
    }

    // Selection resets to 0 even for an empty list, and in that case the grid keeps whatever it
    // showed before.
    fun getDataSuccess(data: List<TaskSort>) {
        pTaskAdapter.refreshData(data)

        pTaskAdapter.selectedPosition = 0
        // The first category, if any, is shown selected on load.
        data.firstOrNull()?.let { setChildTaskData(it) }
    }

    // Flattens two levels into one list: each child group adds a header with its name, then one
    // entry per grandchild. A group whose child list is null adds only its header. For example, A
    // with two items and B with null give [A header, a1, a2, B header].
    private fun setChildTaskData(parentTask: TaskSort) {
        val list: MutableList<ChildTaskEntity> = ArrayList()

        parentTask.child.forEach { childTask ->
            list.add(ChildTaskEntity(true, childTask.name))
            childTask.child?.forEach {
                list.add(ChildTaskEntity(it))
            }
        }

        // Clears and refills the shared list, so the adapter sees the new entries through the
        // reference it already holds.
        cTaskList.clear()
        cTaskList.addAll(list)
        cTaskAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        val id = v?.id ?: return

    }

    inner class ParentTaskHolder(item: View) : RecyclerHolder<TaskSort>(item) {
        override fun setData(view: View, data: TaskSort, position: Int) {
            // Reads the selection at bind time, so rows redrawn by notifyItemChanged pick up the
            // current highlight.
            val isSelected = pTaskAdapter.selectedPosition == position
            view.selectedTag.setVisible(isSelected)
            view.parentTaskName.paint.isFakeBoldText = isSelected

            view.parentTaskName.text = data.info
        }
    }
}
