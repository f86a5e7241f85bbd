// Stand-in for com.dinuscxj:recyclerrefreshlayout, which no reachable registry serves. It is an
// androidx SwipeRefreshLayout, which does the pull-to-refresh work; it keeps only what the app
// calls: the two layout constructors, its own OnRefreshListener, setOnRefreshListener and
// setRefreshing (both inherited).
package com.dinuscxj.refresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RecyclerRefreshLayout extends SwipeRefreshLayout {

    /**
     * Extends SwipeRefreshLayout's listener, so setOnRefreshListener takes screens that implement
     * either interface, and method references such as this::onRefresh.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public RecyclerRefreshLayout(Context context) {
        super(context);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
