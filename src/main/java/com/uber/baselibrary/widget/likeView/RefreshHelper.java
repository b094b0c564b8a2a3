/*
 * Connects a RefreshLayout to a ListView and turns its gestures into paged data requests through a
 * callback. A pull-to-refresh marks a refresh as pending. Two seconds later, on the supplied
 * Handler, it resets to page 1, clears the data and asks for page 1. A load-more event asks for
 * the next page unless a refresh is pending. The current page is kept here, and callers may read
 * or overwrite it.
 */
package com.uber.baselibrary.widget.likeView;

import android.content.Context;
import android.os.Handler;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.uber.baselibrary.widget.RefreshLayout;

public class RefreshHelper<T> {
    private Context mContext;
    private RefreshLayout refreshLayout;
    private ListView mListView;
    private Handler handler;
    /**
     * Page last requested; starting at 1 means the first load-more asks for page 2.
     */
    private int cuurentPage = 1;
    private int mCurrentPageCount = 0;
    private boolean isLoadMore = true;
    /**
     * True from the refresh gesture until the delayed reload runs, so load-more is ignored while a
     * reload is pending.
     */
    private boolean isRefresh = false;
    private OnGetListViewDataInterface onGetListViewDataInterface = null;

    public RefreshHelper(RefreshLayout refreshLayout, Context mContext, ListView mListView, Handler handler, OnGetListViewDataInterface onGetListViewDataInterface) {
        this.refreshLayout = refreshLayout;
        this.mContext = mContext;
        this.onGetListViewDataInterface = onGetListViewDataInterface;
        this.mListView = mListView;
        this.handler = handler;
        init();
    }

    private void init() {
        refreshLayout.setChildView(mListView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                refreshLayout.setRefreshing(true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        isRefresh = false;
                        // Reset before clearing so the reload starts from the first page no matter
                        // how far paging went.
                        cuurentPage = 1;
                        onGetListViewDataInterface.clearData();
                        onGetListViewDataInterface.getDataList(cuurentPage);

                    }
                }, 2000);
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Advances the page only when loading is allowed and no refresh is pending, e.g.
                // page 3 becomes 4; otherwise the loading indicator is just stopped.
                if (isLoadMore && !isRefresh) {
                    refreshLayout.setLoading(false);
                    cuurentPage++;
                    onGetListViewDataInterface.getDataList(cuurentPage);
                }else{
                    refreshLayout.setLoading(false);
                }

            }
        });

    }

    public void setCuurentPage(int cuurentPage){
        this.cuurentPage=cuurentPage;
    }
    public int getCuurentPage(){
        return cuurentPage;
    }

    public OnGetListViewDataInterface getOnGetListViewDataInterface() {
        return onGetListViewDataInterface;
    }

    public void setOnGetListViewDataInterface(OnGetListViewDataInterface onGetListViewDataInterface) {
        this.onGetListViewDataInterface = onGetListViewDataInterface;
    }

    public interface OnGetListViewDataInterface {
        void getDataList(int currentPage);

        void clearData();

        void setData();
    }


}
