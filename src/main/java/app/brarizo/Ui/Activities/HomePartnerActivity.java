/*
 * Runs the partner's home screen, a drawer-driven activity that shows an orders list or a products
 * list fragment in one container and starts other screens for chat, tickets, wallet, profile
 * pages, info pages, sharing, rating, language and logout. onCreate registers a local receiver for
 * FCM messages, inflates the layout and calls initSetUp, which wires the notification badge, the
 * add button, the profile-completion banner and the drawer, then opens the orders list. The cached
 * user read from PreferenceUser is shared by nearly every path: a null user means a visitor and
 * changes the drawer header, the logout item and the language flow. The receiver is registered in
 * onCreate and onRestart and unregistered in onStop, so incoming messages only reach this screen
 * between those calls.
 */
package app.brarizo.Ui.Activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brarizo.CallBack.CallbackConncation;
import app.brarizo.CallBack.InstallCallback;
import app.brarizo.Hellper.DrawableRound;
import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.AppLanguage;
import app.brarizo.Manager.AppPreferences;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.DialogManager;
import app.brarizo.Manager.FontManager;
import app.brarizo.Manager.RootManager;
import app.brarizo.Manager.SoundNotificationManager;
import app.brarizo.Models.Install.User;
import app.brarizo.Models.Order;
import app.brarizo.R;
import app.brarizo.Ui.Adapters.AdapterOrder;
import app.brarizo.Ui.Fragments.OrdersListFragment;
import app.brarizo.Ui.Fragments.ProductsListFragment;
import app.brarizo.WebService.model.response.LoginResponse;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class HomePartnerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private AdapterOrder adapter;
    private TextView toolbarNameTxt;
    private FloatingActionButton fab;
    private RelativeLayout Layout_notification;
    private ImageView image_count_notifications;
    private LinearLayoutCompat layout_is_complete;
    private ConnectionManager   connectionManager;
    private TextView text_current_orders , text_previous_orders , text_empty;
    private ImageView img_close_is_complete;
    private TextView btn_edit_is_complete;
    private LinearLayout layout_empty;
    /**
     * Kept as a field so onNavigationItemSelected can close the drawer after any item is handled.
     */
    DrawerLayout drawer;

    private List<Order> orderList = new ArrayList<>();
    private SoundNotificationManager soundNotificationManager;
    /**
     * Logged-in user loaded from PreferenceUser, or null for a visitor; several methods reload it,
     * so it reflects the last read rather than a fixed snapshot.
     */
    private User user = null;
    private int currentPage = 0;
    /**
     * Replaced in initSetUp by today's date as yyyy-MM-dd; the delayed banner check then appends
     * "_" and the user id, so with user id 42 the value becomes the date followed by "_42".
     */
    String currentDate = "$";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so any locale it applies is in effect when the layout
        // resources are inflated.
        AppLanguage.setContentLang(this);
        // The action string must match the one used in onRestart, since onStop removes this
        // registration and onRestart adds it back.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("app.brarizo_FCM-MESSAGE"));
        setContentView(R.layout.activity_partner_home);
        initSetUp();
    }

    /**
     * Swaps the content of R.id.fragment without adding a back stack entry, so Back does not
     * return to the previously shown fragment.
     */
    public void openFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment, fragment)
                .commit();
    }

    /**
     * Set Title Toolbar
     *
     * @param title_name
     */
    public void SetTitleToolbar(String title_name) {
        // String concatenation turns a null title into the text "null" rather than failing.
        toolbarNameTxt.setText("" + title_name + "");
    }

    private void initSetUp() {
        // Loaded first because the banner logic below and initSetupDrawer read this field.
        user = PreferenceUser.User(this);
        Layout_notification = findViewById(R.id.Layout_notification);
        Layout_notification.setOnClickListener(v -> GotoNotificationActivity());
        image_count_notifications = findViewById(R.id.image_count_notifications);
        connectionManager = new ConnectionManager(this);
        soundNotificationManager = new SoundNotificationManager(this);
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(v -> GoToCreateNewService());
        // The drawable is copied through its constant state and mutated so the white filter does
        // not tint other users of the same resource.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_baseline_add_24).getConstantState().newDrawable();
        drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        fab.setImageDrawable(drawable);
        // Locale.US keeps the digits of the date in ASCII whatever language the app is set to, so
        // stored and compared keys stay consistent.
        currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        layout_is_complete = findViewById(R.id.layout_is_complete);
        img_close_is_complete = findViewById(R.id.img_close_is_complete);
        btn_edit_is_complete = findViewById(R.id.btn_edit_is_complete);
        btn_edit_is_complete.setText("" + getResources().getString(R.string.CompleteProfile));
        layout_is_complete.setVisibility(View.GONE);
        // Dismissing stores the current key under "IsShowSercivceM"; because the delayed check
        // below has already appended the user id by the time the banner is visible, the saved
        // value matches the key for that user and day.
        img_close_is_complete.setOnClickListener(v -> {
            AppPreferences.saveString(HomePartnerActivity.this, "IsShowSercivceM", currentDate);
            layout_is_complete.setVisibility(View.GONE);

        });

        btn_edit_is_complete.setOnClickListener(v -> GoToEditProfile());

        if (user != null) {

            if (user.getProfile_completed()) {

                layout_is_complete.setVisibility(View.GONE);

            } else {

                // After one second the banner is shown with a bell sound unless the stored value
                // equals today's date plus "_" plus this user's id, so a dismissal hides it only
                // for the same user on the same day.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentDate = currentDate + "_" + user.getId();
                        if (!TextUtils.equals(AppPreferences.getString(HomePartnerActivity.this, "IsShowSercivceM"), currentDate)) {
                            layout_is_complete.setVisibility(View.VISIBLE);
                            soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);
                        }

                    }
                }, 1000L);

            }

        }
        // Runs before initSetupDrawer, which then reads the user this call has just reloaded.
        RefreshNotification();
        initSetupDrawer();
        openFragment(new OrdersListFragment());
    }

    private void GoToCreateNewService() {
        // Request code 202; onActivityResult only acts on 999, so nothing is done when this screen
        // returns.
        startActivityForResult(new Intent(HomePartnerActivity.this, CreateServiceActivity.class), 202);

    }

    private void GotoNotificationActivity() {
        startActivityForResult(new Intent(HomePartnerActivity.this, NotifcationsActivity.class), 999);

    }

    /**
     * Reloads the user so the badge reflects any count saved by the message receiver; a positive
     * count is drawn as round text, a null user hides and clears the badge, and a zero count
     * leaves the badge's visibility as it was.
     */
    private void RefreshNotification() {
        user = PreferenceUser.User(HomePartnerActivity.this);
        if (user != null) {

            if (user.getNotification_count() > 0) {

                image_count_notifications.setVisibility(View.VISIBLE);
                DrawableRound.TextToDrawableRound(HomePartnerActivity.this, image_count_notifications, user.getNotification_count() + "");
            }
        } else {

            image_count_notifications.setVisibility(View.GONE);
            image_count_notifications.setImageDrawable(null);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the notifications screen returns with result code 999 as well; a positive
        // cached count is redrawn as "0", otherwise the badge is recomputed from stored
        // preferences.
        if (requestCode == 999 && resultCode == 999) {

            if (user.getNotification_count() > 0) {
                DrawableRound.TextToDrawableRound(HomePartnerActivity.this, image_count_notifications, "0");
            } else {
                RefreshNotification();
            }
        }

    }

    ActionBarDrawerToggle toggle;

    /**
     * Installs the toolbar and drawer toggle with the default indicator turned off, uses ic_menu
     * tinted with colorPrimaryDark as the navigation icon, and replaces the toggle's click
     * handling with a listener that opens or closes the start drawer.
     */
    private void initSetupDrawer() {

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu, this.getTheme());
        drawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(drawable);
        toggle.syncState();
        toggle.setToolbarNavigationClickListener(v -> {
            if (drawer.isDrawerVisible(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Visitors see the logout item titled Login; logOut then sends them to SplashActivity
        // instead of logging out.
        if (user == null) {
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle(R.string.Login);
        }
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        // All header views come from header index 0 of the navigation view.
        LinearLayout layout_name = navigationView.getHeaderView(0).findViewById(R.id.layout_name);
        TextView textNameProfile = navigationView.getHeaderView(0).findViewById(R.id.textNameProfile);
        ImageView img_avatar = navigationView.getHeaderView(0).findViewById(R.id.img_avatar);
        ImageView textIconEditProfile = navigationView.getHeaderView(0).findViewById(R.id.textIconEditProfile);
        if (user != null) {
            textNameProfile.setText("" + user.getName());

            // The avatar is loaded only for a non-empty URL, falling back to ic_account_circle_24
            // on error; otherwise the layout's own image stays.
            if (user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar())) {
                Glide.with(HomePartnerActivity.this)
                        .load(user.getAvatar())
                        .error(R.drawable.ic_account_circle_24)
                        .into(img_avatar);

            }
        } else {
            textNameProfile.setText("" + getResources().getString(R.string.visitor));
            textIconEditProfile.setVisibility(View.GONE);
        }
        // For a visitor this tap has no effect, because GoToEditProfile only acts when user is
        // non-null.
        layout_name.setOnClickListener(v -> GoToEditProfile());
        FontManager.ChangeFontMenu(getApplicationContext(), navigationView);

    }

    /**
     * UserActionActivity serves several pages chosen by the "actionIntent" extra, which carries a
     * localized string resource; this one passes ProfilePartner.
     */
    private void GoToEditProfile() {


        if (user != null) {
            Intent intent = new Intent(HomePartnerActivity.this, UserActionActivity.class);
            intent.putExtra("actionIntent", getResources().getString(R.string.ProfilePartner));
            startActivityForResult(intent, 208);
        }

    }

    /**
     * Open Dialog Language
     */
    public void openDialogLanguage() {
        // Inflated with the application context and no parent; the two buttons each send one
        // language code and dismiss the dialog.
        View dialog_lang = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_language_dialog, null);
        AlertDialog languageDialog = new AlertDialog.Builder(this).create();
        languageDialog.setView(dialog_lang);
        dialog_lang.findViewById(R.id.arabicBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditLanguageProfileWebService("ar");
                languageDialog.dismiss();


            }
        });
        dialog_lang.findViewById(R.id.englishBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                EditLanguageProfileWebService("en");
                languageDialog.dismiss();


            }
        });
        languageDialog.show();
    }

    /**
     * Save the chosen language (also on the server for a logged-in user) and restart
     */
    private void EditLanguageProfileWebService(final String lang) {

        // Logged-in path: the server updates the language, the returned user is stored as JSON
        // under "userJson", the locale is applied and saved, and the app restarts at
        // SplashActivity with the task cleared. Visitor path: no server call, and
        // HomePartnerActivity itself is restarted.
        if (user != null) {
            connectionManager.editLanguageProfile(lang, new CallbackConncation() {
                @Override
                public void onResponse(Response response) {

                    LoginResponse loginResponse = ((LoginResponse) response.body());
                    User user = loginResponse.getUser();
                    Gson gson = new Gson();
                    String userJson = gson.toJson(user);
                    AppPreferences.saveString(HomePartnerActivity.this, "userJson", userJson);
                    if (!userJson.isEmpty()) {


                        // The slide animations are mirrored per language, right-then-left for
                        // Arabic and the reverse for English.
                        if (TextUtils.equals("ar", lang)) {

                            changeLang("ar");
                            AppLanguage.saveLanguage(getApplicationContext(), "ar");
                            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);


                        } else {


                            changeLang("en");
                            AppLanguage.saveLanguage(getApplicationContext(), "en");

                            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);


                        }
                    }


                }
            });
        } else {
            if (TextUtils.equals("ar", lang)) {
                changeLang("ar");
                AppLanguage.saveLanguage(getApplicationContext(), "ar");

                Intent intent = new Intent(getApplicationContext(), HomePartnerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
            } else {
                changeLang("en");
                AppLanguage.saveLanguage(getApplicationContext(), "en");

                Intent intent = new Intent(getApplicationContext(), HomePartnerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);


            }
        }

    }

    /**
     * An empty code returns without change; otherwise the default Locale and the base context's
     * resource configuration are switched, using a fresh Configuration that carries only the new
     * locale.
     */
    public void changeLang(String lang) {
        if (lang.equalsIgnoreCase("")) {
            return;
        }
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Opens the store page through a market: URI; if no app handles it the exception is caught and
     * nothing happens.
     */
    private void RateAppStore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {

        }
    }

    /**
     * Shares the Play Store link as plain text through a chooser, with the app name plus
     * share_message as the subject.
     */
    private void ShareApps() {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        final String appPackageName = getPackageName();
        try {
            String shareBodyText = "https://play.google.com/store/apps/details?id=" + appPackageName;
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.share_message));

            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (ActivityNotFoundException e) {
        }
    }


    /**
     * Home and services swap fragments, the other items start activities, a dialog or logout; the
     * drawer is then closed for every item, and returning false keeps the tapped item from being
     * shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {

            case R.id.nav_home:
                openFragment(new OrdersListFragment());

                break;
            case R.id.nav_services:
                openFragment(new ProductsListFragment());
                break;
            case R.id.nav_chat:
                GoToChatRoomActivity();
                break;
            case R.id.nav_complaints_suggestions:

                GoToTicketActivity();
                break;
            case R.id.nav_wallet:
                GoToWalletActivity();

                break;
            case R.id.nav_profile:
                GoToProfileListFragment();
                break;
            case R.id.nav_contact_us:
                GoToAboutUs();
                break;

            case R.id.nav_terms:
                GoToinfoActivity();

                break;

            case R.id.nav_privacy:
                GoToPrivacyActivity();
                break;

            case R.id.nav_share:

                ShareApps();

                break;
            case R.id.nav_rate:

                RateAppStore();

                break;
            case R.id.nav_lang:
                openDialogLanguage();
                break;
            case R.id.nav_logout:
                logOut();
                break;
            default:
                break;
        }
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * Same UserActionActivity as the profile pages, selected here by the AboutApp string, with
     * request code 208.
     */
    private void GoToAboutUs() {
        Intent intent = new Intent(HomePartnerActivity.this, UserActionActivity.class);
        intent.putExtra("actionIntent", getResources().getString(R.string.AboutApp));
        startActivityForResult(intent, 208);

    }

    private void GoToTicketActivity() {

        startActivity(new Intent(HomePartnerActivity.this, TicketsActivity.class));

    }

    private void GoToChatRoomActivity() {

        startActivity(new Intent(HomePartnerActivity.this, RoomChatActivity.class));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * GO To Wallet Activity
     */
    private void GoToWalletActivity() {

        startActivity(new Intent(HomePartnerActivity.this, TransactionsActivity.class));


    }

    /**
     * Started without a result, unlike the profile and about pages that use request code 208.
     */
    private void GoToProfileListFragment() {
        Intent intentUser = new Intent(HomePartnerActivity.this, UserActionActivity.class);
        intentUser.putExtra("actionIntent", getResources().getString(R.string.ProfileListSetting));
        startActivity(intentUser);
    }

    private void GoToPrivacyActivity() {
        Intent intent = new Intent(HomePartnerActivity.this, UserActionActivity.class);
        intent.putExtra("actionIntent", getResources().getString(R.string.PrivacyPolicy));
        startActivity(intent);
    }

    private void GoToinfoActivity() {
        Intent intent = new Intent(HomePartnerActivity.this, UserActionActivity.class);
        intent.putExtra("actionIntent", getResources().getString(R.string.Termsofuse));
        startActivity(intent);
    }

    /**
     * LogOut User
     */
    public void logOut() {

        // A logged-in user gets a confirmation dialog; confirming calls the server logout and, on
        // response, overwrites "userJson" with "0" and restarts at SplashActivity with a cleared
        // task. The second listener has an empty body. A visitor is sent straight to
        // SplashActivity and this activity is not finished.
        if (user != null) {

            DialogManager.showSuccessDialog(HomePartnerActivity.this, getString(R.string.logout), getString(R.string.do_you_want_logout),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            connectionManager.logout(new CallbackConncation() {
                                @Override
                                public void onResponse(Response response) {
                                    AppPreferences.saveString(HomePartnerActivity.this, "userJson", "0");
                                    Intent intent = new Intent(HomePartnerActivity.this, SplashActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();


                                }
                            });

                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    });


        } else {
            startActivity(new Intent(HomePartnerActivity.this, SplashActivity.class));
        }


    }

    @Override
    protected void onRestart() {
        // Re-registers the FCM receiver that onStop unregisters. The same action string is used
        // in onCreate.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("app.brarizo_FCM-MESSAGE"));

        // If the banner is still visible on return, for example after editing the profile, the
        // user is reloaded and the banner hidden once the profile is complete.
        if (layout_is_complete.getVisibility() == View.VISIBLE) {
            user = PreferenceUser.User(this);
            if (user != null) {

                if (user.getProfile_completed()) {

                    layout_is_complete.setVisibility(View.GONE);
                }
            }

        }
        super.onRestart();

    }

    /**
     * Shows each message one second after it arrives as a top dialog with a bell sound. When the
     * dialog reports a status, a system-wide "app.brarizo_NOTIFICATIONS" broadcast is sent, the
     * stored notification count goes up by one (3 becomes 4), the user JSON is saved, the badge is
     * redrawn, and RootManager handles the click with that status and the original intent.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String title = intent.getStringExtra("title");
            final String body = intent.getStringExtra("body");


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    DialogManager.showCustomErrorDialogTop(HomePartnerActivity.this, title, body, new InstallCallback() {
                        @Override
                        public void onStatusDone(String status) {

                            // sendBroadcast is a regular broadcast, unlike the
                            // LocalBroadcastManager channel this receiver listens on.
                            Intent mIntent = new Intent("app.brarizo_NOTIFICATIONS");
                            mIntent.putExtra("key", "value");
                            sendBroadcast(mIntent);

                            user = PreferenceUser.User(HomePartnerActivity.this);
                            if (user != null) {
                                int countN = user.getNotification_count();
                                if (user.getNotification_count() + "" != null) {
                                    user.setNotification_count(countN + 1);

                                }
                                AppPreferences.saveString(HomePartnerActivity.this, "userJson", new Gson().toJson(user));
                                RefreshNotification();

                                if (user != null) {
                                    RootManager.GotoNotificationClick(status, HomePartnerActivity.this, intent);
                                }

                            }


                        }
                    });


                    soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);
                }
            }, 1000L);
        }
    };

    @Override
    protected void onStop() {
        // Pairs with the registration in onCreate or onRestart; while the activity is stopped no
        // message dialogs or sounds are triggered from here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onStop();
    }
}
