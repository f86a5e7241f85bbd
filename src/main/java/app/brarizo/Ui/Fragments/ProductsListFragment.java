/*
 * Shows the signed-in user's services or products in a paged list that can be pulled to refresh,
 * with two tabs that switch between the two types. The first load, tab clicks, pull-to-refresh,
 * scrolling to the end and a return from CreateServiceActivity all lead to GetMyProductsList,
 * which asks ConnectionManager for one page. A first-page response replaces productList and, when
 * it is non-empty, rebuilds the adapter and scroll listener. Later pages are appended to the same
 * list. The fields page, typeList and IsLodeMore hold the paging state shared by all these paths.
 */
package app.brarizo.Ui.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brarizo.CallBack.CallbackConncation;
import app.brarizo.CallBack.OnItemClickTagListener;
import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.DialogManager;
import app.brarizo.Manager.RootManager;
import app.brarizo.Models.Install.User;
import app.brarizo.Models.Product;
import app.brarizo.R;
import app.brarizo.Ui.Activities.CreateServiceActivity;
import app.brarizo.Ui.Activities.HomePartnerActivity;
import app.brarizo.Ui.Adapters.AdapterService;
import app.brarizo.Ui.Adapters.AdapterViewScrollListener;
import app.brarizo.WebService.model.response.ProductsResponse;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Response;

public class ProductsListFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener, View.OnClickListener {

    //region Variable ...
    private List<Product> productList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView text_empty;
    private TextView text_products ,text_services;
    private LinearLayout layout_empty;
    private AdapterViewScrollListener scrollListener;
    private AdapterService adapter;
    private RecyclerRefreshLayout swipeRefreshLayout;
    private User user=null;
    /**
     * Set true only when the last response had paging data and fewer items are loaded than its
     * total. The delayed load-more runnable checks it before asking for the next page.
     */
    boolean IsLodeMore = false;
    /**
     * 1-based page index. Load-more increments it. Tab clicks and refresh reset it to 1, which
     * makes the next response replace the list instead of appending to it.
     */
    private int page =1 ;
    /**
     * Used for the first load, tab clicks, load-more and refresh.
     */
    private int per_page = 15 ;
    /**
     * Lets the slide-in animation run only on the first list built after initSetUp.
     */
    private boolean IsFirst = true;
    /**
     * The type last requested. Refresh and load-more reuse it, so they reload whichever tab is
     * currently highlighted.
     */
    private int typeList = RootManager.Type_Service ;
    private ConnectionManager connectionManager;
    //endregion

    public ProductsListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_products_list, container, false);
        initSetUp(v);
        return v;
    }

    private void initSetUp(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        ((HomePartnerActivity)getActivity()).SetTitleToolbar(""+getResources().getString(R.string.MyWorks));
        connectionManager=new ConnectionManager(getActivity());
        IsFirst=true;
        // If no user is stored, GetMyProductsList sends nothing, and the list and the empty layout
        // both stay hidden.
        user= PreferenceUser.User(getActivity());
        text_products=view.findViewById(R.id.text_products);
        text_services=view.findViewById(R.id.text_services);

        text_products.setOnClickListener(this);
        text_services.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);
        layout_empty  = view.findViewById(R.id.layout_empty);
        layout_empty.setVisibility(View.GONE);
        text_empty =  view.findViewById(R.id.text_empty);
        // The initial load highlights the services tab and requests the current page, which is 1
        // on a new fragment.
        GetListService(page, per_page);
    }

    private void GoToCreateNewService(){
        Intent intent=new Intent(getActivity(), CreateServiceActivity.class);
        // Request code 202 is what onActivityResult checks to decide whether to reload.
        startActivityForResult(intent, 202);
    }
    private void GoToEditService(Product service){
        // The chosen product is passed as JSON in the "str_service" extra, so
        // CreateServiceActivity gets the whole item and not just an id.
        String str_service = new Gson().toJson(service, Product.class);
        Intent intent=new Intent(getActivity(), CreateServiceActivity.class);
        intent.putExtra("str_service",str_service );
        startActivityForResult(intent, 202);
    }

    //region MyMethods ...
    private void setupRecycler() {
        // create an Object for Adapter
        adapter = new AdapterService(getActivity(), productList,-1,R.layout.row_item_service ,new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {
                // Only the "view" tag opens the editor; clicks with any other tag are ignored.
                if (TextUtils.equals("view", tag)){
                    // The static ItemSelect marks the chosen row, and notifyDataSetChanged redraws
                    // the rows so the mark shows.
                    AdapterService.ItemSelect =  position ;
                    GoToEditService(productList.get(position));
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // A new layout manager is created on every rebuild. SetLodeMore hands this same field to
        // the scroll listener, so it must be assigned before SetLodeMore runs.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Setting the Layout Manager
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        if(IsFirst){
            RootManager.runLayoutAnimation(recyclerView, R.anim.layout_animation_slide_left);
        }
        IsFirst = false;
        SetLodeMore();
    }

    LinearLayoutManager linearLayoutManager;
    private void SetLodeMore() {
        // The old listener is removed first. Otherwise each refresh or tab switch would add
        // another listener, and every one of them would trigger load-more.
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new AdapterViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(final int page_, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs one second after the end of the list is reached. It uses the field
                        // page, not page_. Example: 15 of 40 items are loaded, so IsLodeMore is
                        // true, page goes from 1 to 2, and page 2 of the current type is
                        // requested.
                        if (IsLodeMore){
                            page++;
                            GetMyProductsList(typeList , page, per_page);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onReachTop(boolean isFirst) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1000);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,newState);
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);
    }
    //endregion

    @Override
    public void onRefresh() {
        // After two seconds the spinner stops and page 1 of the current type is requested again.
        // That response replaces the whole list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                page = 1 ;
                GetMyProductsList(typeList , page, per_page);
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // The page is reset before either tab handler. Each handler sets typeList and the tab
        // colours before it asks for data.
        page = 1;
        switch (v.getId()){
            case R.id.text_products:
                GetListProducts(page, per_page);
                break;
            case R.id.text_services:
             GetListService(page, per_page);
                break;

        }
    }

    /**
     * pre_page is the page size, passed through unchanged.
     */
    private void GetListService(int page ,int pre_page ){
        typeList = RootManager.Type_Service;
        text_products.setTextColor(getResources().getColor(R.color.colorBlackLight));
        text_services.setTextColor(getResources().getColor(R.color.colorWhite));
        text_products.setBackground(null);
        text_services.setBackgroundResource(R.drawable.shape_btn_primary);
        GetMyProductsList(typeList , page, pre_page);
    }
    private void GetListProducts(int page ,int pre_page ){
        typeList = RootManager.Type_Product;
        text_products.setTextColor(getResources().getColor(R.color.colorWhite));
        text_services.setTextColor(getResources().getColor(R.color.colorBlackLight));
        text_products.setBackgroundResource(R.drawable.shape_btn_primary);
        text_services.setBackground(null);
        GetMyProductsList(typeList , page, pre_page);
    }

    //region WebService ...
    private void GetMyProductsList( int type, int page, int per_page) {
        // Without a stored user the whole load is skipped silently.
        if(user!=null) {
            connectionManager.getProductsList(user.getId(),type, page, per_page, new CallbackConncation() {
                @Override
                public void onResponse(Response res) {
                    // A non-200 code or a missing body shows an error dialog. The "error" and
                    // "fail" status branches do nothing.
                    if (200 == res.code()) {
                        if (res.body() != null) {
                            if (TextUtils.equals(((ProductsResponse) res.body()).getStatus().getStatus(),
                                    "success")) {
                                    // The page parameter, which shadows the field, decides between
                                    // replacing and appending. On page 1 productList points to the
                                    // response's own list, and setupRecycler gives that list to
                                    // the new adapter.
                                    if(page==1) {
                                        productList = ((ProductsResponse) res.body()).getProducts();
                                        if (productList!=null){
                                            if (productList.size()>0){
                                                // The recycler is rebuilt only for a non-empty first
                                                // page. An empty first page only shows the empty
                                                // layout.
                                                setupRecycler();
                                            }else{
                                                layout_empty.setVisibility(View.VISIBLE);
                                            }
                                        }else{
                                            layout_empty.setVisibility(View.VISIBLE);
                                        }
                                    }else if (((ProductsResponse) res.body()).getProducts() != null){
                                        // Appending uses the adapter built for page 1. Load-more
                                        // is only enabled after a non-empty first page has built
                                        // it.
                                        productList.addAll(((ProductsResponse) res.body()).getProducts());
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Both the replace and append paths end here. Visibility and
                                    // IsLodeMore are derived from the list as it now stands.
                                    if (productList == null || productList.size() == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        layout_empty.setVisibility(View.VISIBLE);
                                        IsLodeMore = false;
                                    }else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        layout_empty.setVisibility(View.GONE);
                                        if (((ProductsResponse) res.body()).getPaging() != null) {
                                            // Example: 30 items are loaded and the total is 30, so
                                            // load-more stops. With 15 of 40 loaded, it stays on.
                                            if (productList.size() >= ((ProductsResponse) res.body()).getPaging().getTotal()) {
                                                IsLodeMore = false;
                                            } else {
                                                IsLodeMore = true;
                                            }
                                        } else {
                                            // Without paging data the total is unknown, so no
                                            // further pages are requested.
                                            IsLodeMore = false;
                                        }
                                    }

                            } else if (TextUtils.equals(((ProductsResponse) res.body()).getStatus().getStatus(),
                                    "error")) {

                            } else if (TextUtils.equals(((ProductsResponse) res.body()).getStatus().getStatus(),
                                    "fail")) {

                            }
                        } else {
                            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.InternalServerError));
                        }
                    } else {
                        DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.InternalServerError));
                    }
                }
            });
        }
    }
    //endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check accepts either the request code or the result code 202. The list reloads only
        // when the returned intent carries IsUpdate set to true, and it goes through onRefresh's
        // two-second delay.
        if (requestCode == 202 || resultCode == 202) {
            if (data != null) {
                if (data.getBooleanExtra("IsUpdate", false)) {
                    onRefresh();
                }
            }
        }
    }

}
