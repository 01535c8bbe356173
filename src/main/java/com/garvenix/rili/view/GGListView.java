/*
 * A list with a fixed, unselectable header and footer. It asks its RefreshListener for newer rows
 * after a pull down that starts at the top, and for older rows when an upward gesture leaves the
 * list at rest with the footer last visible. Touch handling records where each gesture starts and
 * how far it moved, and the scroll callback reuses that distance. isRefreshing and isLoading block
 * repeat requests until the owner calls refreshComplete or loadMoreComplete, which also reset the
 * header and footer text.
 */
package com.garvenix.rili.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that loads newer rows when pulled down at its top and older rows when scrolled to its
 * last row. Each request is made once, until the screen reports it complete.
 */
public class GGListView extends ListView implements AbsListView.OnScrollListener {
    //下拉多少像素才刷新
    private static final int XIALA_JULI = 100;
    TextView header;
    TextView footer;
    RefreshListener refreshListener;
    boolean isRefreshing = false;
    boolean isLoading = false;
    //按下时的位置，以及按下时是否在顶部
    float startY;
    boolean isTop;
    //上一次手指移动的距离，向上为负
    float lastMove;

    public interface RefreshListener {
        void onRefresh();
        void onLoadMore();
    }

    public GGListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setText("下拉刷新");
        // Passing false makes the header unselectable. It still takes position 0, so a first
        // visible position of 0 means the header is on screen.
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setText("上拉加载更多");
        // The footer is the last position, which is getCount() - 1 in the load-more check.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setInterface(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                // The top is judged at the press, not during the drag, so a pull that starts lower
                // in the list never refreshes.
                isTop = getFirstVisiblePosition() == 0;
                break;
            case MotionEvent.ACTION_UP:
                // Distance is measured only from press to release. A press at y 100 and a release
                // at y 400 give 300, past the 100-pixel threshold.
                lastMove = ev.getY() - startY;
                //在顶部下拉，加载最新的数据
                if (isTop && lastMove > XIALA_JULI && !isRefreshing && refreshListener != null) {
                    isRefreshing = true;
                    header.setText("正在刷新...");
                    refreshListener.onRefresh();
                }
                break;
        }
        // The super call is still made so the list scrolls normally.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //向上滚动到最后一行，加载更多的数据
        if (scrollState == SCROLL_STATE_IDLE && lastMove < 0 && getLastVisiblePosition() == getCount() - 1
                && !isLoading && refreshListener != null) {
            // lastMove is set only on release, so this check uses the last finished gesture, and a
            // negative value means the finger moved up.
            isLoading = true;
            footer.setText("正在加载...");
            refreshListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void refreshComplete() {
        // Clearing the flag allows the next pull to request again.
        isRefreshing = false;
        header.setText("下拉刷新");
    }

    public void loadMoreComplete() {
        isLoading = false;
        footer.setText("上拉加载更多");
    }
}
