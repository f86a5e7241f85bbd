/*
 * Tracks the list size across scroll events to decide when to ask for another page. previousTotal
 * remembers the size when the last request was settled, loading blocks repeat requests until the
 * size grows, and currentPage counts requests since the last reset.
 */
package app.brarizo.Ui.Adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Endless scrolling over a LinearLayoutManager: onLoadMore(page, totalItemsCount) when the last
 * rows come into view, once per growth of the list; onReachTop when scrolling stops at the first
 * row (isFirst: no further page has been asked for yet).
 */
public abstract class AdapterViewScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 3;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousTotal = 0;
    /**
     * Starts true so that the first fill of the list is awaited before any onLoadMore: once the
     * size rises above 0, loading clears and that size is recorded.
     */
    private boolean loading = true;

    public AdapterViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    public abstract void onReachTop(boolean isFirst);

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        if (total < previousTotal) {
            // The list was replaced by a shorter one: start over from its first page.
            currentPage = 1;
            previousTotal = total;
            loading = total == 0;
        }
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        // Example: with 15 items and the last visible row at position 12, 12 + 3 >= 15 asks for
        // page 2. If that page brings nothing, the size never grows, loading stays true and no
        // further request follows.
        if (!loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, total);
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            onReachTop(currentPage == 1);
        }
    }
}
