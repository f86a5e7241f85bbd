/*
 * Lets a partner edit their profile, portfolio and profile images from one screen. initSetUp binds
 * the views, fills them from the stored user and loads the portfolio list. Picker dialogs set the
 * shared ids Type_id, Gender_id, City_id and Country_id, which UpdateUserProfile reads when it
 * validates and sends the text fields. A picked image returns through onActivityResult to
 * getImageFromGalleryFile, which uploads it at once, either as a profile field or as a new
 * portfolio item. Profile responses are saved as JSON under "userJson", and imageList backs the
 * adapter that every portfolio add and delete updates.
 */
package app.brarizo.Ui.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brarizo.CallBack.CallbackConncation;
import app.brarizo.CallBack.InstallCallback;
import app.brarizo.CallBack.InstallTwoStringCallback;
import app.brarizo.CallBack.OnItemClickTagListener;
import app.brarizo.Hellper.FilePath;
import app.brarizo.Hellper.InstallPreference;
import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.AppLanguage;
import app.brarizo.Manager.AppPreferences;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.DialogManager;
import app.brarizo.Manager.RootManager;
import app.brarizo.Models.ImagesUp;
import app.brarizo.Models.Install.Category;
import app.brarizo.Models.Install.City;
import app.brarizo.Models.Install.Country;
import app.brarizo.Models.Install.InstallClass;
import app.brarizo.Models.Install.User;
import app.brarizo.Models.Portfolio;
import app.brarizo.R;
import app.brarizo.Ui.Activities.UserActionActivity;
import app.brarizo.Ui.Adapters.AdapterList;
import app.brarizo.Ui.Adapters.ImageAdapter;
import app.brarizo.WebService.model.response.LoginResponse;
import app.brarizo.WebService.model.response.PortfolioResponse;
import app.brarizo.WebService.model.response.PortfoliosResponse;
import app.brarizo.WebService.model.response.RootResponse;

import com.bumptech.glide.Glide;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;

import retrofit2.Response;

/**
 * Acts as the click listener for its own views: each clickable view forwards to onClick, which
 * dispatches by view id. As the refresh listener it only stops the spinner.
 */
public class EditProfilePartnerFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ImageView imageViewUpdateFile, img_uplode_id, img_avatar,
            img_uplode_commercial_maroof, img_close_maroof;
    private RecyclerView recyclerView;
    private TextView toolbarNameTxt, textSelectCity, textSelectGender, textSelectType, textImageOther;
    private EditText editTextUserName, editTextEmail, editTextMobile,
            editTextUserIban, editTextUserBiography, editTextUserNameCompany;
    private RecyclerRefreshLayout swipeRefreshLayout;
    private View layout_maroof_msg;
    private LinearLayout layout_name_company;
    private int page = 1, per_page = 20;
    /**
     * Messaging token, filled asynchronously by the task started in initSetUp. It stays empty
     * until that task succeeds, and a save sends whatever value it holds at that moment.
     */
    private String newToken = "";
    private ConnectionManager connectionManager;
    private Button btn_action;
    /**
     * Loaded from PreferenceUser in initSetUp. It is replaced by the server's user after a profile
     * image upload, so later certificate previews in DialogSelectType read the returned URLs.
     */
    private User user = null;
    private ImageAdapter imageAdapter;
    /**
     * Image file made by getImageFromGalleryFile from the latest pick; each pick overwrites it.
     */
    private File fileSchema;
    private List<Category> typeGenderList = new ArrayList<>();
    private List<Category> typePortfolioList = new ArrayList<>();
    /**
     * -1 means nothing is chosen. UpdateUserProfile refuses to send while Type_id, City_id or
     * Country_id is -1, but it does not check Gender_id, so -1 can be sent for gender.
     */
    private int Gender_id = -1, Country_id = -1, City_id = -1;
    /**
     * Created once in initSetUp and reused. The gender and portfolio selectors dismiss their
     * dialog before showing it again.
     */
    AlertDialog alertDialogBuilderGender, alertDialogBuilderCity, alertDialogBuilderPortfolio;
    /**
     * Both start at 0.0. UpdateUserProfile adds lat and lng to the request only when both differ
     * from 0.0.
     */
    private Double latitude = 0.0, longitude = latitude;
    /**
     * Backing list of imageAdapter, and every change to it is followed by notifyDataSetChanged.
     * Entries whose id is null are removed locally without a request.
     */
    private List<ImagesUp> imageList = new ArrayList<>();
    private List<City> cityList = null;
    private List<Category> userTypeList = null;
    private int Type_id = -1;
    /**
     * Request codes given to startActivityForResult. onActivityResult matches them to decide which
     * field the picked image fills or whether it becomes a portfolio item.
     */
    public static final int REQUEST_IMAGE_AVATER = 100;
    public static final int REQUEST_IMAGE_ID = 101;
    public static final int REQUEST_IMAGE_PORTFOLIO = 102;
    public static final int REQUEST_IMAGE_MOARF = 103;

    @Nullable
    @Override

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view. initSetUp must run before returning, since it binds every view field.
        View root = inflater.inflate(R.layout.fragment_edit_profile_partner, container, false);
        initSetUp(root);
        return root;
    }

    private void initSetUp(View root) {
        // The host must be a UserActionActivity, because getActivity() is cast to it. The toolbar
        // title and refresh layout are looked up in the activity's views, not in root.
        connectionManager = new ConnectionManager(getActivity());

        ((UserActionActivity) getActivity()).SetStyleWhite(false);
        user = PreferenceUser.User(getActivity());
        alertDialogBuilderGender = new AlertDialog.Builder(getActivity(), R.style.BottomLLDialog).create();
        alertDialogBuilderCity = new AlertDialog.Builder(getActivity(), R.style.BottomLLDialog).create();
        alertDialogBuilderPortfolio = new AlertDialog.Builder(getActivity(), R.style.BottomLLDialog).create();
        ((UserActionActivity) getActivity()).setFragmentToBack(new ProfileParnterFragment());
        editTextUserName = root.findViewById(R.id.editTextUserName);
        editTextMobile = root.findViewById(R.id.editTextMobile);
        editTextEmail = root.findViewById(R.id.editTextEmail);
        editTextUserIban = root.findViewById(R.id.editTextUserIban);
        editTextUserBiography = root.findViewById(R.id.editTextUserBiography);
        textSelectCity = root.findViewById(R.id.textSelectCity);
        textSelectGender = root.findViewById(R.id.textSelectGender);
        textSelectCity.setOnClickListener((View view) -> onClick(view));
        textSelectGender.setOnClickListener((View view) -> onClick(view));
        img_uplode_commercial_maroof = root.findViewById(R.id.img_uplode_commercial_maroof);
        textImageOther = root.findViewById(R.id.textImageOther);
        img_uplode_commercial_maroof.setOnClickListener((View view) -> onClick(view));
        layout_maroof_msg = root.findViewById(R.id.layout_maroof_msg);
        img_close_maroof = root.findViewById(R.id.img_close_maroof);
        // The certificate message and company name row start hidden. SetDataToView or a type
        // choice later shows them to match the account type.
        layout_maroof_msg.setVisibility(View.GONE);
        img_close_maroof.setOnClickListener(view -> layout_maroof_msg.setVisibility(View.GONE));
        layout_name_company = root.findViewById(R.id.layout_name_company);
        editTextUserNameCompany = root.findViewById(R.id.editTextCompanyName);
        layout_name_company.setVisibility(View.GONE);
        textSelectType = root.findViewById(R.id.textSelectType);
        textSelectType.setOnClickListener((View view) -> onClick(view));

        img_avatar = root.findViewById(R.id.img_avatar);
        img_uplode_id = root.findViewById(R.id.img_uplode_id);
        img_avatar.setOnClickListener((View view) -> onClick(view));
        img_uplode_id.setOnClickListener((View view) -> onClick(view));
        imageViewUpdateFile = root.findViewById(R.id.imageViewUpdateFile);
        imageViewUpdateFile.setOnClickListener((View view) -> onClick(view));
        recyclerView = root.findViewById(R.id.recyclerView);
        btn_action = root.findViewById(R.id.btn_action);
        btn_action.setOnClickListener((View view) -> onClick(view));
        toolbarNameTxt = getActivity().findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setText("" + getResources().getString(R.string.EditProfile));

        // Ids 1 and 2 match the values SetDataToView reads from user.getGender().
        typeGenderList = new ArrayList<>();
        typeGenderList.add(new Category(1, getResources().getString(R.string.Male)));
        typeGenderList.add(new Category(2, getResources().getString(R.string.Female)));

        // DialogSelectPortfolio branches on list position, not id, so index 0 must stay Photo and
        // index 1 Video.
        typePortfolioList = new ArrayList<>();
        typePortfolioList.add(new Category(1, getResources().getString(R.string.Photo)));
        typePortfolioList.add(new Category(2, getResources().getString(R.string.Video)));

        swipeRefreshLayout = getActivity().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        // The adapter reports taps with a tag, and only "delete" is handled. An item that has a
        // server id goes through a confirm dialog and a delete request. An item without one is
        // dropped from the list at once.
        imageAdapter = new ImageAdapter(getActivity(), imageList, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {
                if (TextUtils.equals("delete", tag)) {
                    if (imageList.get(position).getId()!=null){
                        DeleteImageByid(imageList.get(position).getId(),position);
                   }else {
                        imageList.remove(position);
                        imageAdapter.notifyDataSetChanged();
                    }

                }


            }
        });
        // Lays the portfolio out as one horizontal row. Nested scrolling is off so the row does
        // not take part in the parent's scrolling.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(imageAdapter);

        // Ids come from RootManager, so the type chosen here is compared directly with
        // Type_Personal and Type_Company elsewhere.
        userTypeList = new ArrayList<>();
        userTypeList.add(new Category(RootManager.Type_Personal, getResources().getString(R.string.Personal)));
        userTypeList.add(new Category(RootManager.Type_Company, getResources().getString(R.string.Company)));
        // With no stored user the form stays empty and no portfolio request is made.
        if (user != null) {
            SetDataToView(user);
            GetPortfoliosList();
        }
        // The listener is registered against the activity, so it is dropped if the activity stops
        // before the token arrives.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(getActivity(), new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                newToken = token;
            }
        });
    }

    private void DeleteImageByid(String id,int position) {
        // Only the status "yes" from the confirm dialog starts the request. The list position is
        // passed along so the success callback removes the same row.
        DialogManager.showTwoActionDialog(getActivity(), getResources().getString(R.string.Delete), getResources().getString(R.string.AreYouSureDeleteImage), getResources().getString(R.string.Delete), new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                if (TextUtils.equals("yes",status)){
                    DeletePortfoliosWebService(id,position);
                }
            }
        });

    }

    /**
     * Reads the user from PreferenceUser again instead of using the argument. Each text field is
     * filled only when its value is non-empty, and the shared ids are derived from the same
     * object.
     */
    private void SetDataToView(User user) {
        user = PreferenceUser.User(getActivity());
        if (!TextUtils.isEmpty(user.getName())) {
            editTextUserName.setText("" + user.getName());
        }
        if (!TextUtils.isEmpty(user.getMobile())) {
            editTextMobile.setText("" + user.getMobile());
        }
        if (!TextUtils.isEmpty(user.getEmail())) {
            editTextEmail.setText("" + user.getEmail());
        }
        if (!TextUtils.isEmpty(user.getIban_number())) {
            editTextUserIban.setText("" + user.getIban_number());
        }
        if (!TextUtils.isEmpty(user.getBio())) {
            editTextUserBiography.setText("" + user.getBio());
        }
        if (!TextUtils.isEmpty(user.getCompany_name())) {
            editTextUserNameCompany.setText("" + user.getCompany_name());
        }
        // City and country ids are taken only when a city object exists. Otherwise both stay -1,
        // and saving is blocked until a city is picked.
        if (user.getCity() != null) {
            City_id = user.getCity_id();
            Country_id = user.getCountry_id();
            textSelectCity.setText("" + user.getCity().getName());
        }
        if ((user.getProvider_type() != null) && (!TextUtils.isEmpty(user.getProvider_type()))) {
            // Provider type "1" maps to Type_Personal and "2" to Type_Company. Any other value
            // leaves Type_id at -1 and the type text unset.
            if (TextUtils.equals(user.getProvider_type(), "1")) {
                textSelectType.setText(getResources().getText(R.string.Personal));
                Type_id = RootManager.Type_Personal;
                layout_name_company.setVisibility(View.GONE);
                textImageOther.setText(""+getResources().getString(R.string.maroof_cert_Image));
                layout_maroof_msg.setVisibility(View.VISIBLE);

            } else if (TextUtils.equals(user.getProvider_type(), "2")) {
                textSelectType.setText(getResources().getText(R.string.Company));
                Type_id = RootManager.Type_Company;
                layout_name_company.setVisibility(View.VISIBLE);
                textImageOther.setText(""+getResources().getString(R.string.commercial_cert_Image));
                layout_maroof_msg.setVisibility(View.GONE);

            }
        }
        if (!TextUtils.isEmpty(user.getAvatar())) {
            Glide.with(this).load(user.getAvatar()).into(img_avatar);
        }
        if (!TextUtils.isEmpty(user.getIdentity_image())) {
            Glide.with(this).load(user.getIdentity_image()).into(img_uplode_id);
        }
        // This runs after Type_id is set above, so the certificate preview matches the account
        // type. A personal account with no maroof certificate shows the message panel. A company
        // account with no commercial certificate keeps an empty preview.
        if (Type_id == RootManager.Type_Personal) {
            if (user.getMaroof_cert() != null) {
                layout_maroof_msg.setVisibility(View.GONE);
                Log.e("dasdds",user.getMaroof_cert()+"");
                Glide.with(this).load(user.getMaroof_cert()).into(img_uplode_commercial_maroof);
            }else {
                layout_maroof_msg.setVisibility(View.VISIBLE);
            }

        } else if (Type_id == RootManager.Type_Company) {
            if (user.getCommercial_cert() != null) {
                Glide.with(this).load(user.getCommercial_cert()).into(img_uplode_commercial_maroof);

            }}

        if ((user.getGender() + "") != null) {
            // Gender 1 shows Male and 2 shows Female. Any other value blanks the text and leaves
            // Gender_id unchanged.
            if (1 == user.getGender()) {
                Gender_id = 1;
                textSelectGender.setText("" + getResources().getString(R.string.Male));
            } else if (2 == user.getGender()) {
                textSelectGender.setText("" + getResources().getString(R.string.Female));
                Gender_id = 2;
            } else {
                textSelectGender.setText("");
            }
        }

    }
    /**
     * Refreshes only the images after an upload, from the user the server returned. It uses the
     * current Type_id rather than the user's provider type to choose which certificate to show.
     */
    private void SetDataToViewPhotos(User user) {

        if (!TextUtils.isEmpty(user.getAvatar())) {
            Glide.with(this).load(user.getAvatar()).into(img_avatar);
        }
        if (!TextUtils.isEmpty(user.getIdentity_image())) {
            Glide.with(this).load(user.getIdentity_image()).into(img_uplode_id);
        }
        if (Type_id == RootManager.Type_Personal) {
            if (user.getMaroof_cert() != null) {
                Glide.with(this).load(user.getMaroof_cert()).into(img_uplode_commercial_maroof);
                layout_maroof_msg.setVisibility(View.GONE);
            }else {
                layout_maroof_msg.setVisibility(View.VISIBLE);
            }

        } else if (Type_id == RootManager.Type_Company) {
            if (user.getCommercial_cert() != null) {
                Glide.with(this).load(user.getCommercial_cert()).into(img_uplode_commercial_maroof);

            }}

    }

    @Override
    public void onRefresh() {
        // Nothing is reloaded: the refresh spinner is simply hidden after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Dispatches on resource ids. The lint warning about ids that are not constant is
        // suppressed for this switch.
        switch (view.getId()) {
            case R.id.btn_action:
                UpdateUserProfile();
                break;
            case R.id.imageViewUpdateFile:
               // The portfolio button opens the Photo/Video choice instead of the gallery
               // directly.
               DialogSelectPortfolio();

                break;
            case R.id.img_avatar:
                // Each image view launches the gallery with its own request code, so
                // onActivityResult knows which field to fill.
                launchGalleryIntent(REQUEST_IMAGE_AVATER);
                break;
            case R.id.img_uplode_commercial_maroof:
                launchGalleryIntent(REQUEST_IMAGE_MOARF);

                break;
            case R.id.img_uplode_id:
                launchGalleryIntent(REQUEST_IMAGE_ID);
                break;

            case R.id.textSelectCity:
                DialogSelectCity();
                break;

            case R.id.textSelectGender:
                DialogSelectGender();
                break;
            case R.id.textSelectType:
                DialogSelectType();
                break;
        }
    }


    private void UpdateUserProfile() {

        // Values are trimmed, so input made only of spaces counts as empty in the checks below.
        String user_name = editTextUserName.getText().toString().trim();
        String company_name = editTextUserNameCompany.getText().toString().trim();
        String email = editTextEmail.getText().toString().trim();
        String phone = editTextMobile.getText().toString().trim();
        String user_iban = editTextUserIban.getText().toString().trim();
        String user_bio = editTextUserBiography.getText().toString().trim();

        // Clears previous errors so that only the first failing field of this attempt is marked.
        editTextUserName.clearFocus();
        editTextUserName.setError(null);
        editTextUserNameCompany.clearFocus();
        editTextUserNameCompany.setError(null);
        editTextEmail.clearFocus();
        editTextEmail.setError(null);
        editTextMobile.clearFocus();
        editTextMobile.setError(null);
        editTextUserIban.clearFocus();
        editTextUserIban.setError(null);
        textSelectGender.clearFocus();
        textSelectGender.setError(null);
        editTextUserBiography.clearFocus();
        editTextUserBiography.setError(null);
        textSelectCity.clearFocus();
        textSelectCity.setError(null);

        // Checks run in a fixed order and stop at the first failure. Nothing is sent until every
        // check passes.
        if (TextUtils.isEmpty(user_name)) {
            editTextUserName.setError(getString(R.string.required_field));
            editTextUserName.requestFocus();
        } else if (TextUtils.isEmpty(company_name) && Type_id == RootManager.Type_Company) {
            editTextUserNameCompany.setError(getString(R.string.required_field));
            editTextUserNameCompany.requestFocus();
        } else if (TextUtils.isEmpty(email)) {
            editTextEmail.setError(getString(R.string.required_field));
            editTextEmail.requestFocus();
        } else if (!RootManager.isEmailValid(email)) {
            editTextEmail.setError(getString(R.string.valid_email_address));
            editTextEmail.requestFocus();
        } else if (TextUtils.isEmpty(phone)) {
            editTextMobile.setError(getString(R.string.required_field));
            editTextMobile.requestFocus();
        } else if (phone.length() == 10 && !phone.startsWith("05")) {
            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.mobilenumberdigits));
        } else if (phone.length() > 9 && phone.length() != 10) {
            if (phone.startsWith("00966")) {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.Dont_put_countrycode_mobile) + "\n00966");
            } else if (phone.startsWith("966")) {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.Dont_put_countrycode_mobile) + "\n966");
            } else if (phone.startsWith("+966")) {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.Dont_put_countrycode_mobile) + "\n+966");
            } else {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.mobilenumberdigits));
            }
            editTextMobile.setError(getResources().getString(R.string.required_field));
            editTextMobile.requestFocus();
        } else if (phone.length() < 9) {
            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), "" + getResources().getString(R.string.mobilenumberdigits));
            editTextMobile.setError(getResources().getString(R.string.required_field));
            editTextMobile.requestFocus();
        } else if (RootManager.CheckIBAB(getActivity(), user_iban, editTextUserIban)) {

            if (TextUtils.isEmpty(user_bio)) {
                editTextUserBiography.setError(getString(R.string.required_field));
                editTextUserBiography.requestFocus();
            } else if (Type_id == -1) {
                textSelectType.requestFocus();
                textSelectType.setError("" + getString(R.string.SelectType));
            } else if (City_id == -1) {
                textSelectCity.requestFocus();
                textSelectCity.setError("" + getString(R.string.SelectCity));
            } else if (Country_id == -1) {
                textSelectCity.requestFocus();
                textSelectCity.setError("" + getString(R.string.SelectCountry));
            } else {
                // Drop the local leading zero and prefix the country code
                if (phone.length() == 10 && phone.startsWith("05")) {
                    phone = phone.substring(1);
                }
                // Example: "0512345678" becomes "512345678" and then "966512345678". A 9-digit
                // "512345678" only gets the prefix.
                phone = "966" + phone;
                // The callback fills newToken for later saves. The User below is built now, with
                // the value newToken holds at this moment.
                if (TextUtils.isEmpty(newToken)) {
                    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(getActivity(), new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String token) {
                            newToken = token;

                        }
                    });
                }
                String lang = AppLanguage.getLanguage(getActivity());
                User u = new User(user_name, phone, email, lang, newToken);

                u.setGender(Gender_id);
                u.setDevice_token("" + newToken);
                u.setApp_locale("" + lang);
                u.setCity_id(City_id);
                u.setCountry_id(Country_id);
                // String.replace changes every "sa", not just the first. For example, "sa12sa34"
                // becomes "SA12SA34". An IBAN that does not start with lowercase "sa" is sent
                // unchanged.
                if (user_iban.startsWith("sa")) {
                    user_iban = user_iban.replace("sa", "SA");
                }
                u.setIban_number(user_iban);
                // The provider type is sent as the decimal text of Type_id.
                u.setProvider_type(""+Type_id);
                if (!TextUtils.isEmpty(user_bio)) {
                    u.setBio(user_bio);
                }
                // Bio is always non-empty at this point because of the check above. The company
                // name may be empty for a personal account, in which case it is left unset.
                if (!TextUtils.isEmpty(company_name)) {
                    u.setCompany_name(company_name);
                }
                if (latitude != 0.0 && longitude != 0.0) {
                    u.setLat(latitude.toString());
                    u.setLng(longitude.toString());
                }


                // The body is cast to LoginResponse. The returned user is stored as JSON under
                // "userJson", and a dialog that cannot be cancelled shows the server message.
                // Closing that dialog goes back through the activity.
                connectionManager.editProfile(u, new CallbackConncation() {
                    @Override
                    public void onResponse(Response res) {
                        User user = ((LoginResponse) res.body()).getUser();
                        String userJson = new Gson().toJson(user);
                        AppPreferences.saveString(getActivity(), "userJson", userJson);
                        if (!userJson.isEmpty()) {
                            DialogManager.showCustomErrorDialogNotCancel(getActivity(), getResources().getString(R.string.info), ((LoginResponse) res.body()).getStatus().getMessageList(), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    ((UserActionActivity) getActivity()).onBackPressed();
                                }
                            });
                        }

                    }
                });
            }
        }
    }

    private void launchGalleryIntent(int REQUEST_IMAGE) {
        // Checks only the read-storage permission. If it is missing, permissions are requested and
        // the picker is not opened in this path, so the user has to tap again.
        int permissionResult = (getActivity())
                .getPackageManager().checkPermission(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        (getActivity()).getPackageName());
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            openGalleryFile(REQUEST_IMAGE);
        } else {
            checkAndRequestPermissions();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK proceeds, so a cancelled pick does nothing. Each known request code is
        // passed on unchanged to getImageFromGalleryFile.
        super.onActivityResult(requestCode, resultCode, data);

        // Result code is RESULT_OK only if the user selects an Image
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case REQUEST_IMAGE_AVATER:
                    getImageFromGalleryFile(data, REQUEST_IMAGE_AVATER);

                    break;
                case REQUEST_IMAGE_ID:
                    getImageFromGalleryFile(data, REQUEST_IMAGE_ID);

                    break;
                case REQUEST_IMAGE_PORTFOLIO:
                    getImageFromGalleryFile(data, REQUEST_IMAGE_PORTFOLIO);

                    break;
                case REQUEST_IMAGE_MOARF:
                    getImageFromGalleryFile(data, REQUEST_IMAGE_MOARF);

                    break;
                default:
                    break;
            }
    }

    private void getImageFromGalleryFile(@Nullable Intent data, int Type_file) {
        // A successful result with no data intent is ignored.
        if (data == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            // Decodes the picked image and writes it to a file with a random name. nextInt(9935)
            // gives 0 to 9934, so a draw of 42 names it "avatar4265". Failures here throw
            // IOException, which is handled below.
            fileSchema = FilePath.converBitmaptoFile(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri), "avatar" + new Random().nextInt(9935) + "65", getActivity());
            if (fileSchema != null) {
                // Default part name. The identity and certificate branches below replace it with
                // their own field name.
                MultipartBody.Part finalImage_File = FilePath.GetFilePartFromFile(fileSchema, "avatar");

                // For a portfolio image, a separate part named "media" is built. The upload waits
                // for the description dialog, and the status string it returns becomes the
                // description.
                if (Type_file==REQUEST_IMAGE_PORTFOLIO){
                    MultipartBody.Part mediaImage_File = FilePath.GetFilePartFromFile(fileSchema, "media");
                    DialogManager.showUploadImageDialog(getActivity(), new InstallCallback() {
                        @Override
                        public void onStatusDone(String status) {
                            CreateNewPortfolioWebService(mediaImage_File,status);
                        }
                    });
                }else {
                    if (Type_file == REQUEST_IMAGE_AVATER) {
                        // The preview is shown from the picked URI right away, before the server
                        // confirms the upload.
                        Glide.with(this)
                                .load(uri)
                                .into(img_avatar);
                        finalImage_File = FilePath.GetFilePartFromFile(fileSchema, "avatar");

                    } else if (Type_file == REQUEST_IMAGE_ID) {
                        Glide.with(this)
                                .load(uri)
                                .into(img_uplode_id);
                        finalImage_File = FilePath.GetFilePartFromFile(fileSchema, "identity_image");

                    } else if (Type_file == REQUEST_IMAGE_MOARF && Type_id == -1) {
                        // With no type chosen there is no certificate field to send it under.
                        textSelectType.requestFocus();
                        textSelectType.setError("" + getString(R.string.SelectType));
                        return;
                    } else if (Type_file == REQUEST_IMAGE_MOARF) {
                        Glide.with(this)
                                .load(uri)
                                .into(img_uplode_commercial_maroof);
                        // The certificate field depends on Type_id at the moment the picture
                        // returns: Type_Personal sends "maroof_cert" and Type_Company sends
                        // "commercial_cert".
                        if (Type_id == RootManager.Type_Personal) {
                            finalImage_File = FilePath.GetFilePartFromFile(fileSchema, "maroof_cert");


                        } else if (Type_id == RootManager.Type_Company) {
                            finalImage_File = FilePath.GetFilePartFromFile(fileSchema, "commercial_cert");


                        }
                    }
                    // Sends only the one image part. The other profile fields are not part of this
                    // request.
                    connectionManager.editProfile(finalImage_File, new CallbackConncation() {
                        @Override
                        public void onResponse(Response res) {
                            // On a "success" status the returned user replaces the field and is
                            // saved as JSON under "userJson". Once the dialog is closed, the
                            // images are redrawn from that user. For any other status nothing is
                            // shown.
                            if (res != null) {
                                if (res != null && res.body()!=null) {
                                    user = ((LoginResponse) res.body()).getUser();
                                    String userJson = new Gson().toJson(user);
                                    AppPreferences.saveString(getActivity(), "userJson", userJson);
                                    if (((LoginResponse) res.body()).getStatus()!=null){
                                        String dialog_message =  ((LoginResponse) res.body()).getStatus().getMessageList();
                                        if (TextUtils.equals("success",((LoginResponse) res.body()).getStatus().getStatus())){
                                            DialogManager.showCustomErrorDialogNotCancel(getActivity(), getResources().getString(R.string.info),dialog_message, new InstallCallback() {
                                                @Override
                                                public void onStatusDone(String status) {
                                                    SetDataToViewPhotos(user);

                                                }
                                            });
                                        }
                                     }


                                }
                            }
                        }
                    });
                }


            }

        } catch (IOException e) {
            // Reached when decoding the image or writing the file fails. The exception message is
            // shown in an error dialog.
            e.printStackTrace();
            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.error), "" + e.getMessage());
        }

    }

    private void openGalleryFile(int REQUEST_IMAGE) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_IMAGE);

    }

    private void checkAndRequestPermissions() {
        // Asks only for the permissions among these three that are not yet granted, using request
        // code 1. The request goes through the activity, so the result is delivered to the
        // activity.
        String[] permissionsRequest = {android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> permissionsNeeded = new ArrayList<>();

        for (String aPermissionsRequest : permissionsRequest) {
            int result = ContextCompat.checkSelfPermission(getActivity(), aPermissionsRequest);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(aPermissionsRequest);
            }
        }

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1);
        }

    }

    /**
     * Ids are 1 for Male and 2 for Female, taken from typeGenderList.
     */
    private void DialogSelectGender() {
        // The dialog object is shared, so any open instance is dismissed before it is shown again.
        alertDialogBuilderGender.dismiss();
        AdapterList adapterList = new AdapterList(getActivity(), typeGenderList, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {
                // Stores the chosen id and label, then closes the list.
                Gender_id = typeGenderList.get(position).getId();
                textSelectGender.setText(typeGenderList.get(position).getName());
                alertDialogBuilderGender.dismiss();
            }
        });
        DialogManager.showListDialog(getActivity(), alertDialogBuilderGender, getString(R.string.SelectGender), adapterList, new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                alertDialogBuilderGender.dismiss();

            }
        });
    }

    private void DialogSelectPortfolio() {
        alertDialogBuilderPortfolio.dismiss();
        AdapterList adapterList = new AdapterList(getActivity(), typePortfolioList, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {
                // Position 0 (Photo) opens the gallery with the portfolio request code. Position 1
                // (Video) asks for a link and a description, and it uploads only when both are
                // non-empty.
                if (position==0){
                    launchGalleryIntent(REQUEST_IMAGE_PORTFOLIO);
                }else if (position==1){
                    DialogManager.showUploadVideoDialog(getActivity(), new InstallTwoStringCallback() {
                        @Override
                        public void onStatusDone(String link, String desc) {
                            if (!TextUtils.isEmpty(link)&&!TextUtils.isEmpty(desc)){
                                UplodeVideoPortfolioWebService(link,desc);

                            }
                        }
                    });
                }
                // The list closes after either choice, while the gallery or video dialog goes on.
                alertDialogBuilderPortfolio.dismiss();

            }
        });
        DialogManager.showListDialog(getActivity(), alertDialogBuilderPortfolio, getString(R.string.Update_Photo_Video), adapterList, new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                alertDialogBuilderPortfolio.dismiss();

            }
        });
    }



    private void DialogSelectCity() {
        // Only the first country in the stored install data is used, and picking a city also sets
        // Country_id to that country. Without install data or countries, no dialog appears. If the
        // first country has no city list, an empty list is shown.
        cityList = new ArrayList<>();
        InstallClass ic = InstallPreference.GetInstall(getActivity());
        if (ic != null) {
            List<Country> country = ic.getCountries();
            if ((country != null) && (country.size() > 0)) {
                if (country.get(0).getCities() != null) {
                    cityList = country.get(0).getCities();
                }

                AdapterList adapterList = new AdapterList(getActivity(), cityList, new OnItemClickTagListener() {
                    @Override
                    public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {
                        City_id = cityList.get(position).getId();
                        Country_id = country.get(0).getId();
                        textSelectCity.setText(cityList.get(position).getName());
                        alertDialogBuilderCity.dismiss();
                    }
                });
                // The closing callback does nothing, so the dialog closes only through a city pick
                // or the dialog's own handling.
                DialogManager.showListDialog(getActivity(), alertDialogBuilderCity, getString(R.string.SelectCity), adapterList, new InstallCallback() {
                    @Override
                    public void onStatusDone(String status) {

                    }
                });
            }
        }

    }

    /**
     * Builds form fields for a portfolio upload. The description is added only when non-empty,
     * while type is always added because its text form is never empty. For example, ("nice", 1)
     * gives description "nice" and type "1", and ("", 1) gives only type "1".
     */
    private HashMap<String, RequestBody> GetMapData(String user_text_val, int type) {
        HashMap<String, RequestBody> userMap = new HashMap<>();
        if (!TextUtils.isEmpty(user_text_val)) {
            userMap.put("description", RequestBody.create(MultipartBody.FORM, user_text_val));
        }
        if (!TextUtils.isEmpty(type + "")) {
            userMap.put("type", RequestBody.create(MultipartBody.FORM, type + ""));
        }
        return userMap;
    }

    private void CreateNewPortfolioWebService(MultipartBody.Part finalImage_File, String user_text_val) {
        // Type 1 matches the Photo id in typePortfolioList.
        HashMap<String, RequestBody> userMap = GetMapData(user_text_val, 1);
        connectionManager.CreatePortfolios(userMap, finalImage_File, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                if (res != null && res.body()!=null) {
                    if (((PortfolioResponse) res.body()).getStatus() != null) {
                        String dialog_message = ((PortfolioResponse) res.body()).getStatus().getMessageList();
                        if (TextUtils.equals("success", ((PortfolioResponse) res.body()).getStatus().getStatus())) {
                            DialogManager.showCustomErrorDialogNotCancel(getActivity(), getResources().getString(R.string.info), dialog_message, new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    // The new item goes in at index 0 so the latest upload appears
                                    // first. This happens only after the success dialog is closed.
                                    imageList.add(0,new ImagesUp(""+((PortfolioResponse) res.body()).getPortfolio().getId(), ((PortfolioResponse) res.body()).getPortfolio().getMedia()));
                                    imageAdapter.notifyDataSetChanged();

                                }
                            });
                        }
                    }

                }

            }
        });


    }

    private void UplodeVideoPortfolioWebService(String link, String desc) {
        // desc carries the description. A link that fails RootManager.isYoutubeUrl is refused
        // before any request.
        if (RootManager.isYoutubeUrl(link)){
            // Sent with type 2, which matches the Video id in typePortfolioList. The response is
            // handled the same way as a photo upload, adding the new item at the front.
            connectionManager.CreatePortfolios(desc, 2,link, new CallbackConncation() {
                @Override
                public void onResponse(Response res) {
                    if (res != null && res.body()!=null) {
                        if (((PortfolioResponse) res.body()).getStatus() != null) {
                            String dialog_message = ((PortfolioResponse) res.body()).getStatus().getMessageList();
                            if (TextUtils.equals("success", ((PortfolioResponse) res.body()).getStatus().getStatus())) {
                                DialogManager.showCustomErrorDialogNotCancel(getActivity(), getResources().getString(R.string.info), dialog_message, new InstallCallback() {
                                    @Override
                                    public void onStatusDone(String status) {
                                        imageList.add(0,new ImagesUp(""+((PortfolioResponse) res.body()).getPortfolio().getId(), ((PortfolioResponse) res.body()).getPortfolio().getMedia()));
                                        imageAdapter.notifyDataSetChanged();

                                    }
                                });
                            }
                         }

                    }

                }
            });
        }else {
            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.Check_video_link_youtube));
        }
    }


    private void GetPortfoliosList() {
        if (user != null) {
            // Requests page 1 with up to 50 items. The results are appended without clearing
            // imageList, so each call adds rows to whatever is already there.
            connectionManager.GetPortfoliosList(user.getId(), 1, 50, new CallbackConncation() {
                @Override
                public void onResponse(Response res) {
                    if (res != null && res.body()!=null) {
                        if (((PortfoliosResponse) res.body()).getStatus() != null) {
                            ((PortfoliosResponse) res.body()).getStatus().getMessageList();

                            // The server order is kept, while items added later in this session
                            // are inserted in front of these.
                            if (((PortfoliosResponse) res.body()).getPortfolios() != null) {
                                List<Portfolio> portfolios = ((PortfoliosResponse) res.body()).getPortfolios();
                                for (int i = 0; i < portfolios.size(); i++) {
                                    imageList.add(new ImagesUp("" + ((PortfoliosResponse) res.body()).getPortfolios().get(i).getId(), ((PortfoliosResponse) res.body()).getPortfolios().get(i).getMedia()));
                                }
                                imageAdapter.notifyDataSetChanged();
                            }


                        }

                    }

                }
            });
        }
    }

    private void DeletePortfoliosWebService(String id, int position) {
        // Integer.parseInt throws NumberFormatException if the id text is not a plain integer.
        int pr_id =Integer.parseInt(id);
        connectionManager.DeletePortfolios(pr_id, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                if (res != null && res.body()!=null) {
                    if (((RootResponse) res.body()).getStatus() != null) {
                        String dialog_message = ((RootResponse) res.body()).getStatus().getMessageList();
                      if (TextUtils.equals("success",((RootResponse) res.body()).getStatus().getStatus())){
                          DialogManager.showCustomErrorDialogNotCancel(getActivity(), getResources().getString(R.string.info), dialog_message, new InstallCallback() {
                              @Override
                              public void onStatusDone(String status) {
                                  // Removes by the position captured when the delete was tapped,
                                  // once the success dialog is closed.
                                  imageList.remove(position);
                                  imageAdapter.notifyDataSetChanged();
                              }
                          });

                      }

                    }

                }

            }
        });


    }

    private void DialogSelectType() {

        // Unlike the gender and city selectors, this one builds a new dialog on every call.
        AlertDialog alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.BottomLLDialog).create();

        AdapterList adapterList = new AdapterList(getActivity(), userTypeList, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {
                // initSetUp fills userTypeList with two entries, so the else branch runs only if
                // the list has been emptied.
                if (userTypeList.size() > 0) {
                    textSelectType.setText(userTypeList.get(position).getName());
                    Type_id = userTypeList.get(position).getId();
                    // Any id other than Type_Company is treated as personal here. Choosing a type
                    // swaps the company name row, the certificate label, the message panel and the
                    // preview, using the stored user's certificate for that type.
                    if (RootManager.Type_Company == Type_id) {
                        layout_name_company.setVisibility(View.VISIBLE);
                        textImageOther.setText(""+getResources().getString(R.string.commercial_cert_Image));
                        layout_maroof_msg.setVisibility(View.GONE);

                        if (user!=null){
                            if (user.getCommercial_cert() != null) {
                                Glide.with(getActivity()).load(user.getCommercial_cert()).into(img_uplode_commercial_maroof);
                            } else {
                                // With no commercial certificate stored, the preview is cleared so
                                // the image from the other type does not remain.
                                img_uplode_commercial_maroof.setImageDrawable(null);
                            }
                        }


                    } else {
                        layout_name_company.setVisibility(View.GONE);
                        textImageOther.setText(""+getResources().getString(R.string.maroof_cert_Image));
                        layout_maroof_msg.setVisibility(View.VISIBLE);

                        if (user!=null){
                            if (user.getMaroof_cert() != null) {
                                Glide.with(getActivity()).load(user.getMaroof_cert()).into(img_uplode_commercial_maroof);
                                // An existing maroof certificate hides the message panel that was
                                // shown just above.
                                layout_maroof_msg.setVisibility(View.GONE);
                            } else {
                                layout_maroof_msg.setVisibility(View.VISIBLE);
                                img_uplode_commercial_maroof.setImageDrawable(null);
                            }
                        }

                    }

                    alertDialogBuilder.dismiss();
                } else {
                    DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.this_cat_dont_have_subcategory));
                    alertDialogBuilder.dismiss();
                }
            }
        });

        DialogManager.showListDialog(getActivity(), alertDialogBuilder, getString(R.string.SelectType), adapterList, new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                alertDialogBuilder.dismiss();
            }
        });
    }
}
