/*
 * Shows one order's details and lets the signed-in customer or partner move the order through its
 * numbered statuses. The order comes either as JSON in the "str_order" extra or is fetched by the
 * "ref_id" extra, and SetValueToView then fills every view from it. Action buttons open a
 * confirmation dialog and then send a status code through UpdateOrderStatusById, whose reply is
 * rendered again. A local broadcast receiver, registered between onCreate/onRestart and onStop,
 * shows incoming push messages and refetches the order. The IsUpdate flag records any change, so
 * onBackPressed can report it to the caller.
 */
package app.brarizo.Ui.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brarizo.CallBack.CallbackConncation;
import app.brarizo.CallBack.InstallCallback;
import app.brarizo.CallBack.InstallTwoValueCallback;
import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.AppLanguage;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.DialogManager;
import app.brarizo.Manager.RootManager;
import app.brarizo.Manager.SoundNotificationManager;
import app.brarizo.Models.Install.User;
import app.brarizo.Models.Order;
import app.brarizo.Models.OrderStatus;
import app.brarizo.R;
import app.brarizo.Ui.Adapters.AdapterStatus;
import app.brarizo.WebService.model.response.MyBalanceResponse;
import app.brarizo.WebService.model.response.OrderResponse;

import com.bumptech.glide.Glide;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Response;

public class OrderDetailsActivity extends AppCompatActivity implements View.OnClickListener, RecyclerRefreshLayout.OnRefreshListener {

    private TextView text_date;
    private TextView text_time;
    private TextView row_name;
    private TextView text_category;
    private TextView text_price;
    private TextView text_total;
    private RecyclerView recyclerView;
    private ImageView row_img;
    private TextView row_description;
    private TextView text_notes;
    private RatingBar ratingBar;
    private Button btn_accept;
    private Button btn_reject;
    private Button btn_cancel;
    private Button btn_payed;
    private Button btn_inProgress;
    private LinearLayout layout_home_service;
    private LinearLayout layout_discount;
    private TextView text_discount;
    private TextView text_price_total;
    private Button btn_delivered;
    private Button btn_received;
    private Button btn_notDelivered;
    private Button btn_notReceived;
    private Button btn_chat;
    private TextView text_reason;
    private TextView text_table_reason;
    private LinearLayout layout_rason;
    private TextView text_table_detials_user;
    private TextView text_user_name;
    private TextView text_user_chat;
    private ImageView row_avatar;
    private TextView toolbarNameTxt;
    /**
     * The order currently shown. It is set from the intent JSON, from GetOrderById or from a
     * rating reply, and every action reads its id.
     */
    private Order order = null;
    private FrameLayout layout_loading_white;
    private SoundNotificationManager soundNotificationManager;
    private View layout;
    private AdapterStatus adapterStatus;
    /**
     * The signed-in user read from preferences. Its type decides which buttons and which
     * counterpart details SetValueToView shows.
     */
    private User user = null;
    /**
     * Order id taken from the "ref_id" extra. It is only used when no "str_order" JSON was passed,
     * and -1 means no id was given.
     */
    private int ref_id = -1;
    private RecyclerRefreshLayout swipeRefreshLayout;
    /**
     * Set true after any status update reply carrying a status object, or after a push message
     * arrives. onBackPressed reads it to return result code 202.
     */
    private boolean IsUpdate = false;
    /**
     * Available balance from the last GetMyBalance reply. The payment step compares the order
     * total against it.
     */
    private double Mybalance = 0.0;
    private ConnectionManager connectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the language setting is in place before the layout is
        // inflated.
        AppLanguage.setContentLang(OrderDetailsActivity.this);
        // The receiver is registered here and again in onRestart, and removed in onStop. Keep
        // these three places in step when changing the lifecycle.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mMessageReceiver, new IntentFilter("app.brarizo_FCM-MESSAGE"));
        // Must come before initSetUp, because initSetUp looks up every view in this layout.
        setContentView(R.layout.activity_detials_order);

        initSetUp();
    }

    /**
     * Binds the views, hides the optional sections, routes all action buttons to onClick and then
     * picks how to load the order. With JSON in "str_order" the order renders at once. Otherwise a
     * "ref_id" other than -1 shows the loading overlay and starts a fetch. With neither extra,
     * nothing is rendered.
     */
    private void initSetUp() {
        connectionManager = new ConnectionManager(this);
        user = PreferenceUser.User(this);
        layout = findViewById(R.id.layout);
        layout.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        layout_loading_white = findViewById(R.id.layout_loading_white);
        // Hidden by default and shown only while GetOrderById runs. Its callback hides it again.
        layout_loading_white.setVisibility(View.GONE);

        text_date = findViewById(R.id.text_date);
        text_time = findViewById(R.id.text_time);
        row_name = findViewById(R.id.row_name);
        text_category = findViewById(R.id.text_category);
        text_price = findViewById(R.id.text_price);
        text_total = findViewById(R.id.text_total);
        recyclerView = findViewById(R.id.recyclerView);
        row_img = findViewById(R.id.row_img);
        row_description = findViewById(R.id.row_description);
        text_notes = findViewById(R.id.text_notes);
        ratingBar = findViewById(R.id.ratingBar);
        btn_accept = findViewById(R.id.btn_accept);
        btn_reject = findViewById(R.id.btn_reject);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_payed = findViewById(R.id.btn_payed);
        btn_inProgress = findViewById(R.id.btn_inProgress);
        layout_home_service = findViewById(R.id.layout_home_service);
        // Stays hidden unless SetValueToView finds a nonzero home service value.
        layout_home_service.setVisibility(View.GONE);
        layout_discount = findViewById(R.id.layout_discount);
        text_discount = findViewById(R.id.text_discount);
        text_price_total = findViewById(R.id.text_price_total);
        // Stays hidden unless the order carries a nonzero discount.
        layout_discount.setVisibility(View.GONE);

        btn_delivered = findViewById(R.id.btn_delivered);
        btn_received = findViewById(R.id.btn_received);
        btn_notDelivered = findViewById(R.id.btn_notDelivered);
        btn_notReceived = findViewById(R.id.btn_notReceived);
        btn_chat = findViewById(R.id.btn_chat);

        text_reason = findViewById(R.id.text_reason);
        text_table_reason = findViewById(R.id.text_table_reason);
        layout_rason = findViewById(R.id.layout_rason);

        ImageView image_toolbar_start = findViewById(R.id.image_toolbar_start);
        image_toolbar_start.setOnClickListener((View v) -> {
            onBackPressed();
        });
        text_table_detials_user = findViewById(R.id.text_table_detials_user);
        text_user_name = findViewById(R.id.text_user_name);
        text_user_chat = findViewById(R.id.text_user_chat);
        row_avatar = findViewById(R.id.row_avatar);

        // These buttons all share onClick, which tells them apart by view id. row_avatar is added
        // later, and only in the customer view.
        btn_accept.setOnClickListener(this::onClick);
        btn_reject.setOnClickListener(this::onClick);
        btn_cancel.setOnClickListener(this::onClick);
        btn_delivered.setOnClickListener(this::onClick);
        btn_received.setOnClickListener(this::onClick);
        btn_notDelivered.setOnClickListener(this::onClick);
        btn_notReceived.setOnClickListener(this::onClick);
        btn_payed.setOnClickListener(this::onClick);
        btn_inProgress.setOnClickListener(this::onClick);
        btn_chat.setOnClickListener(this::onClick);
        text_user_chat.setOnClickListener(this::onClick);

        // An empty or missing JSON extra falls through to the id-based fetch path.
        String str = getIntent().getStringExtra("str_order");
        if (!TextUtils.isEmpty(str)) {
            Gson gson = new Gson();
            order = gson.fromJson(str, Order.class);
            SetValueToView(order);
        } else {
            ref_id = getIntent().getIntExtra("ref_id", -1);
            if (ref_id != -1) {
                layout_loading_white.setVisibility(View.VISIBLE);
                GetOrderById(ref_id);
            }
        }

    }

    /**
     * Builds the status timeline and appends one placeholder entry with id 0 that names the next
     * expected step. The placeholder takes its time from the first real entry. With exactly one
     * entry, the awaiting-acceptance text is always added, whatever the status. Otherwise the text
     * depends on the status: 2 awaits payment, 5 awaits start, 6 awaits delivery, 7 awaits receipt
     * and 10 awaits an admin reply. Any other status gets no placeholder.
     */
    private void setupRecycler(Order order) {
        // The placeholder is added to this list as returned by the order, not to a separate list.
        List<OrderStatus> orderStatuses = order.getOrderStatuses();
        // Append a pending entry describing the next expected step
        if (orderStatuses.size() == 1) {
            String Awaiting_acceptance = getResources().getString(R.string.Awaiting_acceptance);
            orderStatuses.add(new OrderStatus(0, orderStatuses.get(0).getCreated_at(), Awaiting_acceptance));
        } else if (order.getStatus() == 2) {
            String Awaiting_Payed = getResources().getString(R.string.Awaiting_Payed);
            orderStatuses.add(new OrderStatus(0, orderStatuses.get(0).getCreated_at(), Awaiting_Payed));
        } else if (order.getStatus() == 5) {
            String Awaiting_Start_Progress = getResources().getString(R.string.Awaiting_Start_Progress);
            orderStatuses.add(new OrderStatus(0, orderStatuses.get(0).getCreated_at(), Awaiting_Start_Progress));
        } else if (order.getStatus() == 6) {
            String Awaiting_Delivered = getResources().getString(R.string.Awaiting_Delivered);
            orderStatuses.add(new OrderStatus(0, orderStatuses.get(0).getCreated_at(), Awaiting_Delivered));
        } else if (order.getStatus() == 7) {
            String Awaiting_Received = getResources().getString(R.string.Awaiting_Received);
            orderStatuses.add(new OrderStatus(0, orderStatuses.get(0).getCreated_at(), Awaiting_Received));
        } else if (order.getStatus() == 10) {
            String Awaiting_Reply_admin = getResources().getString(R.string.Awaiting_Reply_admin);
            orderStatuses.add(new OrderStatus(0, orderStatuses.get(0).getCreated_at(), Awaiting_Reply_admin));
        }
        // A new adapter and layout manager are made on every render, so a refetched order fully
        // replaces the old timeline.
        adapterStatus = new AdapterStatus(this, orderStatuses, R.layout.row_item_status);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterStatus);
    }

    /**
     * Renders every part of the order. The order of steps matters: SetBottomHidden runs first
     * because the role-specific methods only ever make views visible. Without that reset, buttons
     * from the previous status would stay on screen when a reply is rendered again.
     */
    private void SetValueToView(Order order) {
        SetBottomHidden();
        toolbarNameTxt.setText("" + getResources().getString(R.string.Details));
        text_time.setText("" + order.getDelivered_time());
        text_date.setText("" + order.getDelivered_date());
        // First fills the price line with the raw price. The next check replaces it with the
        // amount, formatted to two decimals, whenever a price is present.
        text_price.setText(order.getQuantity() + " " + getResources().getString(R.string.Quantity) + order.getPrice() + " " + getResources().getString(R.string.SAR));
        if (order.getPrice() != null && !TextUtils.isEmpty("" + order.getPrice())) {
            // %.2f formats with the device's default locale. For example, an amount of 75.5 with
            // quantity 2 shows "2", the Quantity text, then "75.50" and the SAR text.
            text_price.setText(order.getQuantity() + " " + getResources().getString(R.string.Quantity) + String.format("%.2f", order.getAmount()) + " " + getResources().getString(R.string.SAR));
        }

        text_total.setText(order.getTotal() + " " + getResources().getString(R.string.SAR));
        if (TextUtils.isEmpty(order.getNote()))
            text_notes.setText("" + getResources().getString(R.string.note_not_have));
        else
            text_notes.setText("" + order.getNote());
        if (order.getProduct() != null) {
            row_description.setText("" + order.getProduct().getDescription());
            row_name.setText("" + order.getProduct().getName());
            text_category.setText("" + order.getProduct().getCategory_name());
            // Only the first media file is loaded. If loading fails, the no_image drawable is
            // shown.
            if (order.getProduct().getMedia() != null && order.getProduct().getMedia().size() > 0) {
                Glide.with(this).load("" + order.getProduct().getMedia().get(0).getFile()).error(R.drawable.no_image).into(row_img);
            }
        }
        if (order.getHome_service() != 0) {
            layout_home_service.setVisibility(View.VISIBLE);
        } else {
            layout_home_service.setVisibility(View.GONE);
        }

        setupRecycler(order);
        // The discount section appears only for a non-null value that is not 0. For example, 0.0
        // fails the numeric check and stays hidden, while 12.5 shows "12.50" as the discount and
        // the formatted amount as the total.
        if (order.getDiscount_amount() != null && !TextUtils.isEmpty("" + order.getDiscount_amount()) && !TextUtils.equals("0", "" + order.getDiscount_amount()) && order.getDiscount_amount() != 0) {
            layout_discount.setVisibility(View.VISIBLE);
            String total_amount = String.format("%.2f", order.getAmount());
            String discount_amount = String.format("%.2f", order.getDiscount_amount());
            text_discount.setText(discount_amount + " " + getResources().getString(R.string.SAR));
            text_price_total.setText(total_amount + " " + getResources().getString(R.string.SAR));
        }
        // Any user type other than customer is treated as a partner here.
        if (user.getType() == RootManager.UserTypesCustomer) {
            SetBottomShowToUser(order);
        } else {
            SetBottomShowToPartner(order);
        }
        // Chat is offered for every status except 1 through 5. For example, it shows for 6, 7, 8,
        // 9 and 10.
        if (order.getStatus() != 1 &&
                order.getStatus() != 3 &&
                order.getStatus() != 4
                && order.getStatus() != 5
                && order.getStatus() != 2
        ) {
            btn_chat.setVisibility(View.VISIBLE);
        }

        // Both reason checks share one label and text view. When an order has both reasons, the
        // cancel reason, checked second, is the one shown.
        if (!TextUtils.isEmpty(order.getReject_reason())) {
            text_reason.setVisibility(View.VISIBLE);
            text_table_reason.setText("" + getResources().getString(R.string.reject_reason));
            layout_rason.setVisibility(View.VISIBLE);
            text_reason.setText("" + order.getReject_reason());
        }
        if (!TextUtils.isEmpty(order.getCancel_reason())) {
            text_reason.setVisibility(View.VISIBLE);
            text_table_reason.setText("" + getResources().getString(R.string.cancel_reason));
            layout_rason.setVisibility(View.VISIBLE);
            text_reason.setText("" + order.getCancel_reason());
        }
        // A positive rate is shown on the rating bar. With a rate of 0, a customer viewing a
        // status 8 order is asked to rate, and the rating is sent only if a non-empty comment was
        // entered.
        if (order.getRate() != null) {
            if (order.getRate() != null) {
                // The rate is parsed from its string form, so a value like 4.0 becomes 4.0f on the
                // bar.
                float RateAvg = Float.parseFloat(order.getRate().toString());
                if (RateAvg > 0) {
                    ratingBar.setRating(RateAvg);
                    ratingBar.setVisibility(View.VISIBLE);
                } else if (user.getType() == RootManager.UserTypesCustomer) {
                    if (order.getStatus() == 8) {
                        DialogManager.showRateDialogBottom(this, new InstallTwoValueCallback() {
                            @Override
                            public void onStatusDone(int rate, String comment) {
                                if (!TextUtils.isEmpty(comment)) {
                                    RateOrderByCustomerWebService(rate, comment);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Partner view. Status 1 offers accept and reject, status 5 offers start of progress, and
     * status 6 offers delivered and not delivered. The counterpart shown is the ordering user,
     * with a default profile drawable when there is no avatar.
     */
    private void SetBottomShowToPartner(Order order) {
        if (order.getStatus() == 1) {
            btn_accept.setVisibility(View.VISIBLE);
            btn_reject.setVisibility(View.VISIBLE);
        } else if (order.getStatus() == 5) {
            btn_inProgress.setVisibility(View.VISIBLE);
        } else if (order.getStatus() == 6) {
            btn_delivered.setVisibility(View.VISIBLE);
            btn_notDelivered.setVisibility(View.VISIBLE);
        }
        if (order.getUser().getAvatar() != null) {
            Glide.with(this)
                    .load("" + order.getUser().getAvatar())
                    .error(R.drawable.ic_user_profile_svg)
                    .into(row_avatar);
        } else {
            Glide.with(this)
                    .load(R.drawable.ic_user_profile_svg)
                    .into(row_avatar);
        }
        text_table_detials_user.setText("" + getResources().getString(R.string.UserDetails));
        text_user_name.setText("" + order.getUser().getName());

    }

    /**
     * Customer view. Status 1 offers cancel, status 2 offers payment, and status 7 offers received
     * and not received. The counterpart shown is the freelancer.
     */
    private void SetBottomShowToUser(Order order) {
        if (order.getStatus() == 1) {
            btn_cancel.setVisibility(View.VISIBLE);
        } else if (order.getStatus() == 2) {
            btn_payed.setVisibility(View.VISIBLE);
        } else if (order.getStatus() == 7) {
            btn_received.setVisibility(View.VISIBLE);
            btn_notReceived.setVisibility(View.VISIBLE);
        }

        text_table_detials_user.setText("" + getResources().getString(R.string.PartnerDetails));
        text_user_name.setText("" + order.getFreelancer().getName());
        if (order.getFreelancer().getAvatar() != null) {
            Glide.with(this)
                    .load("" + order.getFreelancer().getAvatar())
                    .error(R.drawable.ic_user_profile_svg)
                    .into(row_avatar);
        }
        // Tapping the avatar opens the freelancer profile. This listener exists only in the
        // customer view.
        row_avatar.setOnClickListener(this::onClick);

    }

    /**
     * Resets every action button, the reason row and the rating bar to GONE, so each render starts
     * from a blank set of actions.
     */
    private void SetBottomHidden() {
        btn_accept.setVisibility(View.GONE);
        btn_reject.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
        btn_delivered.setVisibility(View.GONE);
        btn_received.setVisibility(View.GONE);
        btn_notDelivered.setVisibility(View.GONE);
        btn_notReceived.setVisibility(View.GONE);
        btn_chat.setVisibility(View.GONE);
        text_reason.setVisibility(View.GONE);
        layout_rason.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
        btn_payed.setVisibility(View.GONE);
        btn_inProgress.setVisibility(View.GONE);
    }

    /**
     * Sends the rating only on HTTP 200 with status "success". A thank-you dialog shows the server
     * message, or a default text if it is empty. The returned order, when present, replaces the
     * field and is rendered again, so the rating bar shows the new rate instead of prompting once
     * more.
     */
    private void RateOrderByCustomerWebService(double rate, String Comment) {

        connectionManager.CreateNewRateOrder(order.getId(), rate, Comment, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                if (res.code() == 200) {
                    if ("success".equals(((OrderResponse) res.body()).getStatus().getStatus())) {
                        String str = ((OrderResponse) res.body()).getStatus().getMessageList();
                        if (TextUtils.isEmpty(str)) {
                            str = getResources().getString(R.string.thanks_for_rate);
                        }
                        DialogManager.showThanksRateDialog(OrderDetailsActivity.this, getResources().getString(R.string.info), str);
                        if (((OrderResponse) res.body()).getOrder() != null) {
                            order = ((OrderResponse) res.body()).getOrder();
                            SetValueToView(order);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The chat button and the user chat text both open the same chat screen.
        switch (v.getId()) {
            case R.id.btn_accept:
                AcceptOrder();
                break;
            case R.id.btn_reject:
                RejectOrder();
                break;
            case R.id.btn_cancel:
                CancelOrder();
                break;
            case R.id.btn_delivered:
                DeliveredOrder();
                break;
            case R.id.btn_received:
                ReceivedOrder();
                break;

            case R.id.btn_notDelivered:
                NotDeliveredOrder();
                break;
            case R.id.btn_notReceived:
                NotReceivedOrder();
                break;
            case R.id.btn_payed:
                PayedOrder();
                break;
            case R.id.btn_inProgress:
                InProgressOrder();
                break;
            case R.id.btn_chat:
                OpenChatOrder();
                break;
            case R.id.text_user_chat:
                OpenChatOrder();
                break;
            case R.id.row_avatar:
                GoToProfilePartner();
                break;
        }
    }

    /**
     * Opens the partner profile with the freelancer serialised to JSON, plus its id and the
     * ShowProfilePartner action string. Nothing happens when no order or freelancer is loaded.
     */
    private void GoToProfilePartner() {
        if (order != null && order.getFreelancer() != null) {
            User Partner = order.getFreelancer();
            Gson gson = new Gson();
            String str = gson.toJson(Partner, User.class);
            Intent in = new Intent(getApplicationContext(), UserActionActivity.class);
            in.putExtra("actionIntent", getResources().getString(R.string.ShowProfilePartner));
            in.putExtra("partner_id", Partner.getId());
            in.putExtra("str_partner", str);
            startActivity(in);

        }
    }

    /**
     * Customer reports non-receipt: sends status 10, and the text entered in the dialog goes in
     * the cancel reason slot. Empty input sends nothing.
     */
    private void NotReceivedOrder() {
        DialogManager.showRejectCancelOrderDialog(this, getResources().getString(R.string.NotReceivedOrder), getResources().getString(R.string.Msg_Order_NotReceived), getResources().getString(R.string.yes), new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                if (!TextUtils.isEmpty(status)) {
                    UpdateOrderStatusById(10, status, "");
                }
            }
        });
    }

    /**
     * Partner reports non-delivery: sends status 9, and the entered text goes in the reject reason
     * slot.
     */
    private void NotDeliveredOrder() {
        DialogManager.showRejectCancelOrderDialog(this, getResources().getString(R.string.NotDeliveredOrder), getResources().getString(R.string.Msg_Order_NotDelivered), getResources().getString(R.string.yes), new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                if (!TextUtils.isEmpty(status)) {
                    UpdateOrderStatusById(9, "", status);
                }
            }
        });
    }

    /**
     * Partner starts work on a paid order: status 5 becomes 6 once the dialog returns "yes".
     */
    private void InProgressOrder() {
        DialogManager.showTwoActionDialog(this, getResources().getString(R.string.InProgressOrder), getResources().getString(R.string.Msg_Order_InProgress), getResources().getString(R.string.yes), new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                if (TextUtils.equals("yes", status)) {
                    UpdateOrderStatusById(6, "", "");
                }
            }
        });
    }

    /**
     * Payment does not send a status directly. It first fetches the wallet balance, and
     * GetMyBalanceWebSevice decides whether status 5 can be sent.
     */
    private void PayedOrder() {
        DialogManager.showTwoActionDialog(this, getResources().getString(R.string.PayedOrder), getResources().getString(R.string.Msg_Order_Payed), getResources().getString(R.string.yes), new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                if (TextUtils.equals("yes", status)) {
                    GetMyBalanceWebSevice();
                }
            }
        });
    }

    /**
     * Partner accepts a new order, moving it to status 2.
     */
    private void AcceptOrder() {
        DialogManager.showTwoActionDialog(this, getResources().getString(R.string.AcceptOrder), getResources().getString(R.string.Msg_Order_Accept), getResources().getString(R.string.yes), new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                if (TextUtils.equals("yes", status)) {
                    UpdateOrderStatusById(2, "", "");
                }
            }
        });
    }

    /**
     * Partner rejects: sends status 3 with the entered text as the reject reason. The dialog
     * requires non-empty input before the call is made.
     */
    private void RejectOrder() {
        DialogManager.showRejectCancelOrderDialog(this, getResources().getString(R.string.RejectOrder), getResources().getString(R.string.Msg_Order_Rejected), getResources().getString(R.string.yes), new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                if (!TextUtils.isEmpty(status)) {
                    UpdateOrderStatusById(3, "", status);
                }
            }
        });
    }

    /**
     * Customer cancels: sends status 4 with the entered text as the cancel reason.
     */
    private void CancelOrder() {
        DialogManager.showRejectCancelOrderDialog(this, getResources().getString(R.string.CancelOrder), getResources().getString(R.string.Msg_Order_Cancelled), getResources().getString(R.string.yes), new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                if (!TextUtils.isEmpty(status)) {
                    UpdateOrderStatusById(4, status, "");
                }
            }
        });
    }

    /**
     * Partner marks the order delivered, moving it from 6 to 7.
     */
    private void DeliveredOrder() {
        DialogManager.showTwoActionDialog(this, getResources().getString(R.string.DeliveredOrder), getResources().getString(R.string.Msg_Order_Delivered), getResources().getString(R.string.yes), new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                if (TextUtils.equals("yes", status)) {
                    UpdateOrderStatusById(7, "", "");
                }
            }
        });
    }

    /**
     * Customer confirms receipt, moving it to 8. That status triggers the rating prompt when the
     * order is rendered again.
     */
    private void ReceivedOrder() {
        DialogManager.showTwoActionDialog(this, getResources().getString(R.string.ReceivedOrder), getResources().getString(R.string.Msg_Order_Received), getResources().getString(R.string.yes), new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                if (TextUtils.equals("yes", status)) {
                    UpdateOrderStatusById(8, "", "");
                }
            }
        });
    }

    /**
     * The chat is keyed by the other party's id: the freelancer for a customer, the ordering user
     * for a partner. A user of any other type opens chat without a "ref_id" extra.
     */
    private void OpenChatOrder() {
        if (user != null && order != null) {
            Intent in = new Intent(getApplicationContext(), ChatActivity.class);
            if (user.getType() == RootManager.UserTypesCustomer) {
                in.putExtra("ref_id", order.getFreelancer_id());
            } else if (user.getType() == RootManager.UserTypesPartner) {
                in.putExtra("ref_id", order.getUser_id());
            }
            startActivity(in);
        }
    }

    /**
     * Sends the new status, with at most one of the reasons non-empty. IsUpdate is set as soon as
     * the reply has a status object, even when that status is not "success". On success, a dialog
     * that cannot be cancelled shows the message. Once it is closed, the returned order is
     * rendered without being stored in the order field, so later actions keep using the earlier
     * object's id.
     */
    private void UpdateOrderStatusById(int status, String cancel_reason, String reject_reason) {
        if (order != null) {
            connectionManager.UpdateOrderStatusById(order.getId(), status, cancel_reason, reject_reason, new CallbackConncation() {
                @Override
                public void onResponse(Response res) {
                    if (res != null) {
                        if (res != null && res.body() != null && ((OrderResponse) res.body()).getStatus() != null) {
                            String str = ((OrderResponse) res.body()).getStatus().getMessageList();
                            if (TextUtils.isEmpty(str)) {
                                str = getResources().getString(R.string.Update_successfully);
                            }
                            IsUpdate = true;
                            if (TextUtils.equals("success", ((OrderResponse) res.body()).getStatus().getStatus())) {
                                DialogManager.showCustomErrorDialogNotCancel(OrderDetailsActivity.this, getResources().getString(R.string.info), str, new InstallCallback() {
                                    @Override
                                    public void onStatusDone(String status) {
                                        if (((OrderResponse) res.body()).getOrder() != null) {
                                            SetValueToView(((OrderResponse) res.body()).getOrder());
                                        }
                                    }
                                });

                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the order by id and stores and renders it when one comes back. The loading overlay
     * is hidden in every callback, including empty replies.
     */
    private void GetOrderById(int ref_id) {
        connectionManager.GetOrderById(ref_id, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                if (res != null) {
                    if (res != null && res.body() != null) {
                        if (((OrderResponse) res.body()).getOrder() != null) {
                            order = ((OrderResponse) res.body()).getOrder();
                            SetValueToView(order);
                        }
                    }
                }
                layout_loading_white.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles push messages sent on the local "app.brarizo_FCM-MESSAGE" action, using the intent's
     * title and body extras.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            soundNotificationManager = new SoundNotificationManager(OrderDetailsActivity.this);
            // Shows the dialog and plays the bell sound one second after the message arrives.
            // Closing the dialog refetches the current order and, if a user is still stored,
            // passes the dialog result and the intent on to RootManager.GotoNotificationClick.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    IsUpdate = true;
                    DialogManager.showCustomErrorDialogTop(OrderDetailsActivity.this, title,
                            body, new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    if (order != null) {
                                        GetOrderById(order.getId());
                                        if (PreferenceUser.User(OrderDetailsActivity.this) != null) {
                                            RootManager.GotoNotificationClick(status, OrderDetailsActivity.this, intent);
                                        }
                                    }
                                }
                            });
                    soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);
                }
            }, 1000);
        }
    };

    @Override
    public void onRefresh() {
        // Stops the refresh spinner after two seconds, then refetches. With no loaded order, the
        // refresh only stops the spinner.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                if (order != null) {
                    GetOrderById(order.getId());
                }
            }

        }, 2000);
    }

    @Override
    public void onBackPressed() {
        // When anything changed, the caller receives result code 202 with IsUpdate=true. Otherwise
        // the default back behaviour runs, with no result set here.
        if (IsUpdate) {
            Intent in = new Intent();
            in.putExtra("IsUpdate", true);
            setResult(202, in);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Payment check on HTTP 200. With status "success", the order proceeds when its total is at
     * most the available balance. For example, a total of 150.0 against a balance of 200.0 sends
     * status 5, while against 100.0 a dialog offers to open TransactionsActivity. Statuses "error"
     * and "fail" show the server message in an error dialog.
     */
    private void GetMyBalanceWebSevice() {
        connectionManager.GetMyBalance(new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                if (res.code() == 200) {
                    String str = ((MyBalanceResponse) res.body()).getStatus().getMessageList();
                    if ("success".equals(((MyBalanceResponse) res.body()).getStatus().getStatus())) {
                        Mybalance = ((MyBalanceResponse) res.body()).getBalance().getAvailableBalanceDouble();
                        if (order != null) {
                            if (order.getTotal() <= Mybalance) {
                                UpdateOrderStatusById(5, "", "");
                            } else {
                                DialogManager.showTwoActionDialog(OrderDetailsActivity.this,
                                        getResources().getString(R.string.info),
                                        getResources().getString(R.string.msg_enough_balance),
                                        getResources().getString(R.string.GoToWallet),
                                        new InstallCallback() {
                                            @Override
                                            public void onStatusDone(String status) {
                                                if (TextUtils.equals("yes", status)) {
                                                    Intent in = new Intent(getApplicationContext(), TransactionsActivity.class);
                                                    startActivity(in);
                                                }
                                            }
                                        });
                            }
                        }
                    } else if ("error".equals(((MyBalanceResponse) res.body()).getStatus().getStatus())) {
                        DialogManager.showCustomErrorDialog(OrderDetailsActivity.this, getResources().getString(R.string.error), str);
                    } else if ("fail".equals(((MyBalanceResponse) res.body()).getStatus().getStatus())) {
                        DialogManager.showCustomErrorDialog(OrderDetailsActivity.this, getResources().getString(R.string.error), str);
                    }
                }
            }
        });
    }

    /**
     * Re-registers the receiver that onStop removed. onRestart is called only after the activity
     * was stopped.
     */
    @Override
    protected void onRestart() {
        // Registers again before calling super, matching the registration in onCreate.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mMessageReceiver, new IntentFilter("app.brarizo_FCM-MESSAGE"));
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Paired with the registrations in onCreate and onRestart, so pushes are handled only
        // while the activity is started.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onStop();
    }

}
