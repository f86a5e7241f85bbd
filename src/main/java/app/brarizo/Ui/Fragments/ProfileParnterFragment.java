/*
 * Shows a partner's own profile: name, bio, avatar, rating, a paged list of their services, a
 * strip of portfolio images and their location on an embedded Google map. Setup reads the stored
 * user, then SetDataToView starts both network loads: GetProductsList for page 1 onward and
 * GetPortfoliosList once. onMapReady places the user's pin whenever the map arrives. A new
 * location flows from onClick through the permission check or request, MapsActivity,
 * onActivityResult and a confirm dialog, then to UpdateLocationWebService. The fields user, page,
 * productList, IsLodeMore and the latitude/longitude pair are shared across these callbacks.
 */
package app.brarizo.Ui.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brarizo.CallBack.CallbackConncation;
import app.brarizo.CallBack.InstallCallback;
import app.brarizo.CallBack.OnItemClickTagListener;
import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.AppPreferences;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.DialogManager;
import app.brarizo.Manager.RootManager;
import app.brarizo.Models.ImagesUp;
import app.brarizo.Models.Install.User;
import app.brarizo.Models.Portfolio;
import app.brarizo.Models.Product;
import app.brarizo.R;
import app.brarizo.Ui.Activities.CreateServiceActivity;
import app.brarizo.Ui.Activities.MapsActivity;
import app.brarizo.Ui.Activities.UserActionActivity;
import app.brarizo.Ui.Adapters.AdapterService;
import app.brarizo.Ui.Adapters.AdapterViewScrollListener;
import app.brarizo.Ui.Adapters.ImageAdapter;
import app.brarizo.WebService.model.response.LoginResponse;
import app.brarizo.WebService.model.response.PortfoliosResponse;
import app.brarizo.WebService.model.response.ProductsResponse;

import com.bumptech.glide.Glide;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

import retrofit2.Response;

/**
 * The fragment is its own pull-to-refresh, click and map-ready listener, so each of those
 * callbacks is a method on this class.
 */
public class ProfileParnterFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener, View.OnClickListener, OnMapReadyCallback {
    private ConnectionManager connectionManager;
    private User user = null;
    /**
     * Page number for the next service request; SetDataToView resets it to 1 and the load-more
     * path advances it.
     */
    private int page = 1;
    private int per_page = 20;
    private RecyclerView recyclerView;
    private AdapterViewScrollListener scrollListener;
    private List<Product> productList = new ArrayList<>();
    /**
     * Set by GetProductsList after each successful page. The scroll listener only fetches another
     * page while it is true.
     */
    boolean IsLodeMore = false;
    LinearLayoutManager linearLayoutManager;
    /////// view
    private TextView toolbarNameTxt, text_biography;
    private TextView text_name, text_update_location;
    private LinearLayout layout_empty;
    private TextView text_empty;
    private AdapterService adapter;
    private RecyclerRefreshLayout swipeRefreshLayout;
    private ImageView img_avatar;
    private TextView text_edit_profile;
    private RatingBar MyRating;
    private RecyclerView RecyclerView_image_service;
    private ImageAdapter imageAdapter;
    private List<ImagesUp> imageList = new ArrayList<>();
    private List<Portfolio> portfolioList = new ArrayList<>();
    private LinearLayout text_empty_img;

    /**
     * Starting point handed to MapsActivity. onMapReady fills it from the stored user, and
     * onActivityResult overwrites it with the picked point.
     */
    private Double latitude = 0.0, longitude = 0.0;
    /**
     * Reset to true on every view creation so setupRecycler plays its slide-in animation once per
     * view.
     */
    private boolean IsFirst = true;

    /**
     * Stays null until onMapReady runs, so every map use first checks it.
     */
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_partner, container, false);
        initSetUp(view);
        return view;
    }

    /**
     * Runs on every view creation: binds views, attaches adapters, asks for the map
     * asynchronously, and then loads data when a stored user exists.
     */
    private void initSetUp(View view) {
        connectionManager = new ConnectionManager(getActivity());
        IsFirst = true;
        user = PreferenceUser.User(getActivity());
        // The toolbar title and the refresh layout belong to the host activity, not to this
        // fragment's layout, so they are looked up there.
        toolbarNameTxt = getActivity().findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setText("" + getResources().getString(R.string.Profile));
        swipeRefreshLayout = getActivity().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        ((UserActionActivity) getActivity()).SetStyleWhite(false);

        MyRating = view.findViewById(R.id.MyRating);
        img_avatar = view.findViewById(R.id.img_avatar);
        text_name = view.findViewById(R.id.text_name);
        text_edit_profile = view.findViewById(R.id.text_edit_profile);
        text_edit_profile.setOnClickListener(this);
        text_biography = view.findViewById(R.id.text_biography);
        RecyclerView_image_service = view.findViewById(R.id.RecyclerView_image_service);
        recyclerView = view.findViewById(R.id.recyclerView);

        layout_empty = view.findViewById(R.id.layout_empty);
        layout_empty.setVisibility(View.GONE);
        text_empty = view.findViewById(R.id.text_empty);
        text_empty.setText(getResources().getString(R.string.NotHaveData));

        text_update_location = view.findViewById(R.id.text_update_location);
        text_update_location.setOnClickListener(this);

        text_empty_img = view.findViewById(R.id.fram_empty_img);
        text_empty_img.setVisibility(View.GONE);

        // The map is delivered later to onMapReady, so the pin cannot be placed synchronously in
        // this method.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(this);
        view.findViewById(R.id.viewMap);
        // A tap on a portfolio image opens the portfolio viewer at the same position. The position
        // can be reused because imageList is built in the same order as portfolioList.
        imageAdapter = new ImageAdapter(getActivity(), imageList, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, int position, String onClickTag) throws JSONException, FileNotFoundException {
                BrowserImageAndVideo(imageList, position);
            }
        });
        // Hides the remove icon on each image.
        imageAdapter.setHiddenCloseIcon(true);
        RecyclerView_image_service.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        RecyclerView_image_service.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is turned off, so this horizontal list does not take over the outer
        // vertical scroll.
        RecyclerView_image_service.setNestedScrollingEnabled(false);
        RecyclerView_image_service.setAdapter(imageAdapter);
        // mMap is only non-null here if a map was already delivered earlier. The pin logic is the
        // same as in onMapReady: empty strings stay 0.0, and a zero coordinate means no pin.
        if (mMap != null) {
            Double latitude = 0.0;
            Double longitude = 0.0;
            String lat = user.getLat();
            String lng = user.getLng();
            if (!TextUtils.isEmpty(lat)) {
                latitude = Double.parseDouble(lat);
            }
            if (!TextUtils.isEmpty(lng)) {
                longitude = Double.parseDouble(lng);
            }
            if (latitude != 0.0 && longitude != 0.0) {
                LatLng latLng = new LatLng(latitude, longitude);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                if (!(TextUtils.isEmpty(latitude + "") || TextUtils.isEmpty(longitude + ""))) {
                    mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(user.getName() + "", getActivity()))));
                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return false;
                        }
                    });
                }
            }

        }
        // SetDataToView also starts both network loads, so without a stored user nothing is
        // fetched.
        if (user != null) {
            SetDataToView(user);
        }

    }

    /**
     * Ignores imagesUps and shows the portfolioList entries instead. With no portfolios loaded, a
     * tap does nothing.
     */
    private void BrowserImageAndVideo(List<ImagesUp> imagesUps, int position) {
        if (portfolioList.size() > 0) {
            DialogManager.showImagePortfolio(getActivity(), portfolioList, position);
        }
    }

    /**
     * Fills the header from the given user and then reloads everything. Both the first setup and
     * pull-to-refresh call it.
     */
    private void SetDataToView(User UserData) {
        text_name.setText(UserData.getName() + "");
        if (!TextUtils.isEmpty(UserData.getBio())) {
            text_biography.setText(UserData.getBio() + "");
        }
        if (UserData.getAvatar() != null) {
            // A null avatar shows the default drawable. A URL that fails to load also falls back
            // to it through error().
            Glide.with(getActivity()).load(UserData.getAvatar() + "").error(R.drawable.ic_user_profile).into(img_avatar);
        } else {
            Glide.with(getActivity()).load(R.drawable.ic_user_profile).into(img_avatar);
        }
        // The rate is converted to text and then parsed as a float, so any value whose string form
        // is numeric works, for example 4 becomes "4" and then 4.0f.
        if (UserData.getRate() != null && !TextUtils.isEmpty(UserData.getRate() + "")) {
            float count = Float.parseFloat(UserData.getRate() + "");
            MyRating.setRating(count);
        }
        // Resetting to page 1 makes GetProductsList clear productList and rebuild the adapter
        // instead of appending.
        page = 1;
        GetProductsList(UserData.getId(), page, per_page);

        GetPortfoliosList();

    }

    /**
     * After a fixed 2000 ms delay it stops the spinner and reloads from the in-memory user, not
     * from preferences.
     */
    @Override
    public void onRefresh() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                SetDataToView(user);
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_edit_profile:
                GoToEditProfile();
                break;
            case R.id.text_update_location:
                // Only a granted fine-location permission opens the map picker directly.
                if (getActivity().getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else checkAndRequestPermissionsLocation();
                break;
        }
    }

    /**
     * Opens MapsActivity only if at least one of the GPS or network providers is enabled.
     * Otherwise it offers a dialog that opens the system location settings.
     */
    public void getLocation() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // Each provider check is wrapped separately, so a failure leaves that provider counted as
        // disabled and the other is still checked.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled && !network_enabled) {
            DialogManager.showSuccessDialog(getActivity(), getResources().getString(R.string.gps_network_not_enabled), getResources().getString(R.string.open_location_settings), (dialog, which) -> {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                dialog.dismiss();
            }, (dialog, which) -> {
                dialog.dismiss();
            });
        } else {
            // Request code 2 is the one onActivityResult handles. The extras carry the current
            // point, which is 0.0/0.0 if none is known.
            Intent it = new Intent(getActivity(), MapsActivity.class);
            it.putExtra("latitude", latitude);
            it.putExtra("longitude", longitude);
            startActivityForResult(it, 2);
        }

    }

    /**
     * Request code for the location permission prompt. It is matched in
     * onRequestPermissionsResult.
     */
    static final int REQUST_CODE = 1000;

    /**
     * Asks only for the permissions not yet granted, fine and then coarse location. If both are
     * already granted it requests nothing and no callback follows.
     */
    private void checkAndRequestPermissionsLocation() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        List<String> permissionsNeeded = new ArrayList<>();
        permissionsNeeded.clear();
        for (int i = 0, SIZE = permissions.length; i < SIZE; i++) {
            String p = permissions[i];
            int result = ContextCompat.checkSelfPermission(getActivity(), p);
            if (result != PackageManager.PERMISSION_GRANTED) permissionsNeeded.add(p);
        }
        if (!permissionsNeeded.isEmpty())
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUST_CODE);
    }

    /**
     * Only the answer for REQUST_CODE is handled, and only the first result is checked. A grant
     * there opens the map picker directly, without the provider check that getLocation does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent it = new Intent(getActivity(), MapsActivity.class);
                it.putExtra("latitude", latitude);
                it.putExtra("longitude", longitude);
                startActivityForResult(it, 2);
            }
        }
    }

    private void GoToEditProfile() {
        ((UserActionActivity) getActivity()).openFragment(new EditProfilePartnerFragment());
    }

    /**
     * Enables the map's UI controls, copies the stored user's coordinates into the fields for
     * later use by getLocation, and pins the user if both values are non-zero.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        if (user != null) {
            Double latitude = 0.0;
            Double longitude = 0.0;
            String lat = user.getLat();
            String lng = user.getLng();
            // The fields are updated even when the other coordinate is empty. A user with only a
            // latitude still passes that latitude to MapsActivity.
            if (!TextUtils.isEmpty(lat)) {
                latitude = Double.parseDouble(lat);
                this.latitude = Double.parseDouble(lat);
            }
            if (!TextUtils.isEmpty(lng)) {
                longitude = Double.parseDouble(lng);
                this.longitude = Double.parseDouble(lng);
            }
            // Exactly 0.0 on either axis counts as "no location". A point on the equator or prime
            // meridian would therefore get no camera move or pin.
            if (latitude != 0.0 && longitude != 0.0) {
                LatLng latLng = new LatLng(latitude, longitude);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                if (!(TextUtils.isEmpty(latitude + "") || TextUtils.isEmpty(longitude + ""))) {
                    mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(user.getName() + "", getActivity()))));
                    // Returning false keeps the Maps SDK default marker behaviour: the camera
                    // centres on the marker and the info window opens if there is one.
                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return false;
                        }
                    });
                }
            }

        }
    }

    /**
     * Turns the marker layout into a bitmap so Maps can use it as an icon. The title text is the
     * user's name.
     */
    public static Bitmap getMarkerBitmapFromView(String Title, Context context) {
        View customMarkerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.circle_image_on_map, null);
        LinearLayout layout_title = customMarkerView.findViewById(R.id.layout_title);
        TextView text_map_title_name = customMarkerView.findViewById(R.id.text_map_title_name);
        text_map_title_name.setText(Title + "");
        Random r = new Random();
        // rand falls in 20..80 inclusive. 31 of those 61 values are even, so about half of all
        // markers get the green background and white text, and the rest keep the layout's own
        // colours.
        int rand = r.nextInt((80 - 20) + 1) + 20;
        if ((rand % 2) == 0) {
            layout_title.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGreen), PorterDuff.Mode.SRC_IN);
            text_map_title_name.setTextColor(context.getResources().getColor(R.color.colorWhite));
        }
        // A view inflated with no parent has no size, so it must be measured and laid out before
        // it can be drawn. The bitmap is sized to that measured width and height.
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        customMarkerView.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Called each time page 1 returns a non-empty list. It builds a fresh adapter and replaces the
     * scroll listener. IsFirst limits the slide-in animation to the first build.
     */
    private void setupRecycler() {
        // Only a tap tagged "view" does anything, and only for a partner user. It records the row
        // in the static AdapterService.ItemSelect and opens the service editor with that product.
        adapter = new AdapterService(getActivity(), productList, -1, R.layout.row_show_product, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, int position, String onClickTag) throws JSONException, FileNotFoundException {
                if (TextUtils.equals("view", onClickTag) && user.getType() == RootManager.UserTypesPartner) {// edit service
                    AdapterService.ItemSelect = position;
                    GoToEditService(productList.get(position));
                    adapter.notifyDataSetChanged();
                }
            }
        });
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        if (IsFirst) {
            RootManager.runLayoutAnimation(recyclerView, R.anim.layout_animation_slide_left);
        }
        IsFirst = false;
        SetLodeMore();
    }

    /**
     * Passes the product to CreateServiceActivity as a Gson JSON string under "str_service", with
     * request code 202.
     */
    private void GoToEditService(Product product) {
        String productParams = new Gson().toJson(product, Product.class);
        Intent it = new Intent(getActivity(), CreateServiceActivity.class);
        it.putExtra("str_service", productParams);
        startActivityForResult(it, 202);
    }

    /**
     * The old listener is removed first, so rebuilding the recycler after a refresh leaves exactly
     * one load-more listener attached.
     */
    private void SetLodeMore() {
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new AdapterViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(final int page_, int totalItemsCount) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (IsLodeMore) {
                            page++;
                            GetProductsList(user.getId(), page, per_page);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onReachTop(boolean isFirst) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1000);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Handles a response only when it is HTTP 200 with status "success". A non-200 code or an
     * empty body shows the internal-server-error dialog, while "error" or "fail" statuses are
     * silently ignored.
     */
    private void GetProductsList(int UserId, int page, int per_page) {
        connectionManager.getProductsList(UserId, page, per_page, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                if (200 == res.code()) {
                    if (res.body() != null) {
                        ((ProductsResponse) res.body()).getStatus().getMessageList();
                        if (TextUtils.equals(((ProductsResponse) res.body()).getStatus().getStatus(), "success")) {
                            // Here page is this method's parameter, not the field. Page 1 replaces
                            // the list and rebuilds the adapter, while later pages append and
                            // refresh the existing adapter.
                            if ((page == 1)) {
                                productList.clear();
                                if (((ProductsResponse) res.body()).getProducts() != null) {
                                    productList.addAll(((ProductsResponse) res.body()).getProducts());
                                }
                                if (productList != null) {
                                    if (productList.size() > 0) {
                                        setupRecycler();
                                    } else {
                                        layout_empty.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    layout_empty.setVisibility(View.VISIBLE);
                                }
                            } else if (((ProductsResponse) res.body()).getProducts() != null) {
                                productList.addAll(((ProductsResponse) res.body()).getProducts());
                                adapter.notifyDataSetChanged();
                            }
                            // An empty list after any successful response hides the list, shows
                            // the empty layout and stops further loads.
                            if (productList.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                layout_empty.setVisibility(View.VISIBLE);
                                IsLodeMore = false;
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                layout_empty.setVisibility(View.GONE);

                                // Load-more stays on while fewer items are held than the server
                                // total. For example, with a total of 45 and 20 per page: after
                                // page 1 there are 20 items (true), after page 2 there are 40
                                // (true), after page 3 there are 45 (false). A missing paging
                                // block also stops it.
                                if (((ProductsResponse) res.body()).getPaging() != null) {
                                    if (productList.size() >= ((ProductsResponse) res.body()).getPaging().getTotal()) {
                                        IsLodeMore = false;
                                    } else {
                                        IsLodeMore = true;
                                    }
                                } else {
                                    IsLodeMore = false;
                                }
                            }
                        } else if (TextUtils.equals(((ProductsResponse) res.body()).getStatus().getStatus(), "error")) {
                        } else if (TextUtils.equals(((ProductsResponse) res.body()).getStatus().getStatus(), "fail")) {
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

    /**
     * Fetches page 1 with up to 50 portfolio items for the stored user, replaces portfolioList and
     * rebuilds imageList from it.
     */
    private void GetPortfoliosList() {
        if(user!=null) {
            connectionManager.GetPortfoliosList(user.getId(), 1, 50, new CallbackConncation() {
                @Override
                public void onResponse(Response res) {
                    // Both views are hidden first, and then at most one of them is shown. A null
                    // response or empty body leaves both hidden.
                    text_empty_img.setVisibility(View.GONE);
                    RecyclerView_image_service.setVisibility(View.GONE);
                    if(res==null)return;
                    if (res.body() != null) {
                        if (((PortfoliosResponse) res.body()).getStatus() != null) {
                            ((PortfoliosResponse) res.body()).getStatus().getMessageList();
                            if (((PortfoliosResponse) res.body()).getPortfolios() != null) {
                                // portfolioList is replaced by the response's list, and imageList
                                // is cleared and refilled from it. This keeps the two lists the
                                // same length and order.
                                portfolioList = ((PortfoliosResponse) res.body()).getPortfolios();
                                imageList.clear();
                                // Each image entry holds the portfolio id as a string plus its
                                // media value.
                                for (int i = 0; i < portfolioList.size(); i++) {
                                    imageList.add(new ImagesUp(((PortfoliosResponse) res.body()).getPortfolios().get(i).getId() + "", ((PortfoliosResponse) res.body()).getPortfolios().get(i).getMedia()));
                                }
                                imageAdapter.notifyDataSetChanged();
                                if (imageList.size() > 0) {
                                    RecyclerView_image_service.setVisibility(View.VISIBLE);
                                    imageAdapter.notifyDataSetChanged();
                                } else {

                                    text_empty_img.setVisibility(View.VISIBLE);
                                }
                            } else {
                                text_empty_img.setVisibility(View.VISIBLE);
                            }

                        } else {
                            text_empty_img.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the MapsActivity pick (code 2). The result code is not checked, so any
        // returned Intent is processed.
        if (requestCode == 2) {
            // A null Intent returns before anything changes. Missing extras read as 0.0.
            if (data == null) return;
            latitude = data.getDoubleExtra("latitude", 0.0);
            longitude = data.getDoubleExtra("longitude", 0.0);
            // A zero coordinate skips the map update, but the confirm dialog below still appears.
            if (mMap != null && latitude != 0.0 && longitude != 0.0) {
                LatLng latLng = new LatLng(latitude, longitude);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                if (!(TextUtils.isEmpty(latitude + "") || TextUtils.isEmpty(longitude + ""))) {
                    // The picked point replaces the user's earlier pin.
                    mMap.clear();
                    mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(user.getName() + "", getActivity()))));
                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return false;
                        }
                    });
                }
            }
            // The coordinates are saved to the user and sent only after the user confirms in the
            // dialog.
            DialogManager.showTwoActionDialog(getActivity(), getResources().getString(R.string.Update_my_location), getResources().getString(R.string.DoModifyLocation), getResources().getString(R.string.Update_my_location), new InstallCallback() {
                @Override
                public void onStatusDone(String status) {
                    if (TextUtils.equals("yes", status)) {
                        // Coordinates are stored as the Double's toString form, for example
                        // 24.7136 becomes "24.7136", which is the form onMapReady parses back.
                        user.setLat(latitude.toString());
                        user.setLng(longitude.toString());
                        UpdateLocationWebService(user);
                    }
                }
            });
        }
    }

    /**
     * Sends the edited user with editProfile. On a reply with a body it stores the returned user
     * and shows the server's messages.
     */
    private void UpdateLocationWebService(User users) {
        connectionManager.editProfile(users, new CallbackConncation() {
            @Override
            public void onResponse(Response response) {
                if (response.body() == null) return;
                User user_ = ((LoginResponse) response.body()).getUser();
                String userJson = new Gson().toJson(user_);
                // Saves the returned user as Gson JSON under the "userJson" key, replacing the
                // stored copy.
                AppPreferences.saveString(getActivity(), "userJson", userJson);
                // The info dialog shows the server status message list converted to text.
                if (!userJson.isEmpty()) {
                    DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), "" + (((LoginResponse) response.body()).getStatus().getMessageList()));
                }

            }
        });
    }
}
