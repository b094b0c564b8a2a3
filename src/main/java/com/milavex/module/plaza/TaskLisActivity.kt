/*
 * Shows a paged list of tasks with pull-to-refresh and load-more, and opens search, category and
 * detail screens from it. The page property drives loading: each assignment to it calls the
 * presenter for that page, so refresh and load-more only change the number. loadDataSuccess takes
 * a TaskList and either replaces the list or appends to it, depending on the current page.
 */
package com.milavex.module.plaza

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bennyhuo.tieguanyin.annotations.Builder
import com.uber.baselibrary.common.BaseRefreshActivity
import com.uber.baselibrary.common.RefreshConfig
import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.WhitData
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.milavex.R
import com.milavex.bean.plaza.Data
import com.milavex.bean.plaza.TaskList
import com.milavex.presenter.plaza.TaskPresenter
import kotlinx.android.synthetic.main.activity_task_lis.*
import kotlin.properties.Delegates

@Builder
class TaskLisActivity : BaseRefreshActivity<TaskPresenter>(), View.OnClickListener {

    // Every page change requests that page from the presenter
    override var page: Int by Delegates.observable(1) { _, _, new ->
        presenter.getServiceList(new)
    }

    private lateinit var taskAdapter: RecyclerAdapter<Data>

    override fun initRefreshConfig(): RefreshConfig? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_lis)
        SetStatusBarColor(this, R.color.white)
        initList()
        initListener()
        // The first page is requested here by hand, because the observable delegate fires only on
        // assignment and not for its initial value of 1.
        presenter.getServiceList(page)
    }

    private fun initListener() {
        toolbar_back.setOnClickListener(this)
        toolbar_menu.setOnClickListener(this)
        searchLayout.searchClick = {
            SearchActivity.startSearch(this, 6, TaskListHolder::class.java, R.layout.item_task_list)
        }

    }

    private fun initList() {
        taskAdapter = RecyclerAdapter(this, { _adapter, _parent, _ ->
            TaskListHolder(_adapter.getView(R.layout.item_task_list, _parent))
        })

        taskAdapter.setOnItemClick { view, position ->
            TaskDetailsActivityBuilder.builder(taskAdapter.dataList[position].id).start(this)
        }

        taskList.layoutManager = LinearLayoutManager(this)
        taskList.adapter = taskAdapter
    }

    override fun doRefresh() {
        // Delegates.observable fires on every assignment, even when the value does not change, so
        // setting 1 while already on page 1 still requests page 1 again.
        page = 1
    }


    override fun doLoadMore() {
        // This increments and assigns, which triggers the fetch; for example, from page 2 it
        // requests page 3.
        page++
    }

    fun loadDataSuccess(bean: TaskList) {
        // Null data changes nothing on screen.
        bean.data?.let {
            if (it.isEmpty()) OtherWise else {
                // The page is already advanced when the request goes out, so this checks the page
                // that was requested. Later pages build a new list of old items plus new ones; for
                // example, 10 shown plus 10 fetched gives 20.
                if (page == 1) taskAdapter.refreshData(it)
                else taskAdapter.refreshData(ArrayList(taskAdapter.dataList + it))
                WhitData(Unit)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The two toolbar ids come from R classes in different libraries, not from this app's
            // R.
            com.uber.baselibrary.R.id.toolbar_menu -> TaskCategoryActivityBuilder.builder().start(this)
            com.netease.nim.uikit.R.id.toolbar_back -> onBackPressed()
            else -> {
            }
        }
    }
}
