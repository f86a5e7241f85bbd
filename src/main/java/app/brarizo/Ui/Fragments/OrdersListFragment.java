/*
 * Keeps one orderList that both the adapter and the loader use. GetOrdersList asks
 * ConnectionManager for the current page of the selected tab (is_completed) with per_page 15,
 * clears the list when page is 1, appends the result and sets IsLodeMore from paging. Tab taps,
 * pull-to-refresh and a reported order change all reset page to 1, while the scroll listener's
 * onLoadMore only moves page forward when IsLodeMore is set. Tapping a row starts
 * OrderDetailsActivity for a result, with the order as JSON.
 */
package app.brarizo.Ui.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.DialogManager;
import app.brarizo.Manager.RootManager;
import app.brarizo.Models.Order;
import app.brarizo.R;
import app.brarizo.Ui.Activities.HomePartnerActivity;
import app.brarizo.Ui.Activities.OrderDetailsActivity;
import app.brarizo.Ui.Adapters.AdapterOrder;
import app.brarizo.Ui.Adapters.AdapterViewScrollListener;
import app.brarizo.WebService.model.response.OrdersResponse;

/**
 * Home's start screen: the partner's current or previous (completed) orders as a paged list. Two
 * tabs switch between them, pull-to-refresh reloads, scrolling to the end fetches the next page,
 * and a tap opens the order, which is reloaded when the details report a change.
 */
public class OrdersListFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener, View.OnClickListener {

    private final List<Order> orderList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView text_current_orders, text_previous_orders;
    private LinearLayout layout_empty;
    private AdapterOrder adapter;
    private RecyclerRefreshLayout swipeRefreshLayout;
    private ConnectionManager connectionManager;
    private boolean is_completed = false;
    /**
     * True only after a successful load that left orderList shorter than the server's paging
     * total. It is false at start, so scrolling cannot fetch a page before the first load answers.
     */
    private boolean IsLodeMore = false;
    private int page = 1;
    private final int per_page = 15;

    public OrdersListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders_list, container, false);
        ((HomePartnerActivity) getActivity()).SetTitleToolbar(getResources().getString(R.string.Orders));
        connectionManager = new ConnectionManager(getActivity());
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        text_current_orders = view.findViewById(R.id.text_current_orders);
        text_previous_orders = view.findViewById(R.id.text_previous_orders);
        text_current_orders.setOnClickListener(this);
        text_previous_orders.setOnClickListener(this);
        layout_empty = view.findViewById(R.id.layout_empty);
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The click reads orderList at the tapped position, so it opens the order currently shown
        // in that row.
        adapter = new AdapterOrder(getActivity(), orderList, (v, position, tag) -> GoToOrderDetails(orderList.get(position)));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new AdapterViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page_, int totalItemsCount) {
                // Asks only when the last reply said more orders exist; otherwise the listener's
                // request is not acted on.
                if (IsLodeMore) {
                    page++;
                    GetOrdersList();
                }
            }

            @Override
            public void onReachTop(boolean isFirst) {
            }
        });
        ShowOrders(false);
        return view;
    }

    /**
     * Selects a tab and loads its first page.
     */
    private void ShowOrders(boolean completed) {
        is_completed = completed;
        TextView selected = completed ? text_previous_orders : text_current_orders;
        TextView other = completed ? text_current_orders : text_previous_orders;
        selected.setTextColor(getResources().getColor(R.color.colorWhite));
        selected.setBackgroundResource(R.drawable.shape_btn_primary);
        other.setTextColor(getResources().getColor(R.color.colorBlackLight));
        other.setBackground(null);
        // Restarting at page 1 makes the first reply replace the other tab's orders instead of
        // being appended to them.
        page = 1;
        GetOrdersList();
    }

    private void GoToOrderDetails(Order order) {
        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
        intent.putExtra("str_order", new Gson().toJson(order, Order.class));
        // onActivityResult checks the result code for 202, not this request code.
        startActivityForResult(intent, 202);
    }

    private void GetOrdersList() {
        // A visitor has no orders to ask for.
        if (PreferenceUser.User(getActivity()) == null) {
            layout_empty.setVisibility(View.VISIBLE);
            return;
        }
        connectionManager.GetOrdersList(is_completed, page, per_page, res -> {
            OrdersResponse body = (OrdersResponse) res.body();
            // A non-200 code or a missing body shows the generic server error. The list, page and
            // IsLodeMore stay as they were.
            if (res.code() != 200 || body == null) {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.InternalServerError));
            } else if (!TextUtils.equals("success", body.getStatus().getStatus())) {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.error), body.getStatus().getMessageList());
            } else {
                // Only the first page clears the list and replays the slide-in animation; later
                // pages are appended below.
                if (page == 1) {
                    orderList.clear();
                    RootManager.runLayoutAnimation(recyclerView, R.anim.layout_animation_slide_left);
                }
                orderList.addAll(body.getOrders());
                adapter.notifyDataSetChanged();
                layout_empty.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
                // Example: with a total of 40 and 15 per page, the loaded counts are 15 and 30
                // (more to load) and then 40 (no more). A reply without paging also stops further
                // loads.
                IsLodeMore = body.getPaging() != null && orderList.size() < body.getPaging().getTotal();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden at once rather than when the reply comes.
        swipeRefreshLayout.setRefreshing(false);
        page = 1;
        GetOrdersList();
    }

    @Override
    public void onClick(View v) {
        // Every click handled here comes from one of the two tabs; any id other than
        // text_previous_orders selects current orders.
        ShowOrders(v.getId() == R.id.text_previous_orders);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The details report 202 with "IsUpdate" once the order may have changed.
        if (resultCode == 202 && data != null && data.getBooleanExtra("IsUpdate", false)) {
            onRefresh();
        }
    }
}
