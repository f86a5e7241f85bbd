/*
 * Runs the partner sign-up screen. It collects name, email, mobile, password, privacy consent,
 * city and account type, and checks them in a fixed order. When every check passes, it builds a
 * User and sends it through ConnectionManager.createRegistration. The city and type dialogs fill
 * the City_id, Country_id and Type_id fields, and submit treats -1 in any of them as "not chosen".
 * A Firebase messaging token is fetched into newToken at setup, and the server reply decides
 * whether the user JSON is saved and the main screen opened. A location branch goes from the
 * permission check to getLocation, then to MapsActivity with request code 2, and onActivityResult
 * stores the coordinates it returns.
 */
package app.brarizo.Ui.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.brarizo.CallBack.CallbackConncation;
import app.brarizo.CallBack.InstallCallback;
import app.brarizo.CallBack.OnItemClickTagListener;
import app.brarizo.Hellper.InstallPreference;
import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.AppLanguage;
import app.brarizo.Manager.AppPreferences;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.DialogManager;
import app.brarizo.Manager.RootManager;
import app.brarizo.Models.Install.Category;
import app.brarizo.Models.Install.City;
import app.brarizo.Models.Install.Country;
import app.brarizo.Models.Install.InstallClass;
import app.brarizo.Models.Install.User;
import app.brarizo.R;
import app.brarizo.Ui.Activities.MapsActivity;
import app.brarizo.Ui.Activities.UserActionActivity;
import app.brarizo.Ui.Adapters.AdapterList;
import app.brarizo.WebService.model.response.LoginResponse;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;

import retrofit2.Response;

public class RegisterFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays empty until the asynchronous Firebase token callback delivers a value, and stays empty
     * if that request fails.
     */
    private String newToken = "";
    private User user = null;
    private EditText editTextUserName, editTextEmail, editTextMobile, editTextPassword, editTextUserNameCompany;
    private TextView textSelectCity, textSelectLocation,textSelectType, text_privacy, title_text, text_password;
    private Button btnAction;
    /**
     * Replaced in initSetUp by RootManager.UserTypesPartner, and that value is sent as the account
     * type on submit.
     */
    private int UserType = 1;
    /**
     * Boxed values set to 0.0 in the constructor. They are the starting point handed to
     * MapsActivity and are overwritten by its result.
     */
    private  Double latitude,longitude;
    private LinearLayout layout_privacy,layout_name_company;
    private CheckBox checkBox_privacy;
    private ConnectionManager connectionManager;
    /**
     * -1 means no type picked yet. DialogSelectType sets it to the id of the tapped Category.
     */
    private int Type_id=-1;
    /**
     * Rebuilt from the stored install data each time the city dialog opens, so a tap indexes the
     * list shown in that dialog.
     */
    private List<City> cityList=null;
    private FrameLayout layout_loading;
    /**
     * Set from the first country in the install data when the city dialog opens with cities, so it
     * is set before any city can be tapped.
     */
    private int Country_id=-1;
    private int City_id=-1;
    private  List<Category> userTypeList=null;
    /**
     * Request code for the location permission prompt, matched in onRequestPermissionsResult.
     */
    static final  int  REQUST_CODE =1000;
    public RegisterFragment() {
        latitude=0.0;
        longitude=0.0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        // Views must be bound here, before the fragment returns its root, because every click
        // handler and the submit checks read these fields.
        initSetUp(view);
        return view;
    }

    private void initSetUp(View view) {
        connectionManager = new ConnectionManager(getActivity());
        UserType =RootManager.UserTypesPartner;
        editTextUserName = view.findViewById(R.id.editTextUserName);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        editTextMobile = view.findViewById(R.id.editTextMobile);
        editTextPassword = view.findViewById(R.id.editTextPassword);
        textSelectCity=view.findViewById(R.id.textSelectCity);
        // Every clickable view routes to the single onClick switch, which dispatches on the view
        // id.
        textSelectCity.setOnClickListener(this::onClick);

        layout_name_company=view.findViewById(R.id.layout_name_company);
        editTextUserNameCompany=view.findViewById(R.id.editTextCompanyName);
        // The company-name row stays hidden until the Company type is picked in DialogSelectType.
        layout_name_company.setVisibility(View.GONE);
        textSelectLocation=view.findViewById(R.id.textSelectLocation);
        textSelectLocation.setOnClickListener(this::onClick);
        // The location picker is hidden. Its click, permission and result handlers stay wired and
        // work again if it is made visible.
        textSelectLocation.setVisibility(View.GONE);

        textSelectType=view.findViewById(R.id.textSelectType);
        textSelectType.setOnClickListener(this::onClick);
        layout_privacy=view.findViewById(R.id.layout_privacy);
        checkBox_privacy=view.findViewById(R.id.checkBox_privacy);
        text_password=view.findViewById(R.id.text_password);
        btnAction=view.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(this::onClick);
        text_privacy=view.findViewById(R.id.text_privacy);
        layout_privacy.setOnClickListener(this::onClick);
        text_privacy.setOnClickListener(this::onClick);
        // Swallow clicks on the loading overlay
        layout_loading=getActivity().findViewById(R.id.layout_loading);
        // The overlay is looked up in the host activity, not in this fragment's layout, so that
        // layout must contain layout_loading or this call fails. An empty listener makes the
        // overlay consume taps so widgets under it cannot be pressed.
        layout_loading.setOnClickListener(v -> {
        });
        // Registering with the activity scopes the listener to its lifecycle. A token that arrives
        // after the activity stops is not written to newToken.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(getActivity(), new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                newToken = token;
            }
        });
    }

    /**
     * Passes the localized PrivacyPolicy string as the actionIntent extra for UserActionActivity
     * to read.
     */
    private void GoToPrivacyActivity() {
        Intent intent = new Intent(getActivity(), UserActionActivity.class);
        intent.putExtra("actionIntent", getResources().getString(R.string.PrivacyPolicy));
        startActivity(intent);

    }


    /**
     * Reads and trims every input, clears old errors, then walks an else-if chain in which only
     * the first failing check is flagged. The request is built only when all checks pass.
     */
    private void createAccountWebService() {
        String name = editTextUserName.getText().toString().trim();
        String email = editTextEmail.getText().toString().trim();
        String mobile= editTextMobile.getText().toString().trim();
        String password = editTextPassword.getText().toString().trim();
        String componyName = editTextUserNameCompany.getText().toString().trim();
        // Errors and focus from an earlier attempt are cleared first, so only the current first
        // failure is marked.
        editTextUserNameCompany.clearFocus();
        editTextUserNameCompany.setError(null);
        editTextUserName.clearFocus();
        editTextUserName.setError(null);
        editTextEmail.clearFocus();
        editTextEmail.setError(null);
        editTextMobile.clearFocus();
        editTextMobile.setError(null);
        editTextPassword.clearFocus();
        editTextPassword.setError(null);
        text_privacy.clearFocus();
        text_privacy.setError(null);
         textSelectLocation.clearFocus();
        textSelectLocation.setError(null);
        textSelectCity.clearFocus();
        textSelectCity.setError(null);
        if (TextUtils.isEmpty(name)) {
            editTextUserName.setError(getString(R.string.required_field));
            editTextUserName.requestFocus();
        }
        // Email Validation
        else if (TextUtils.isEmpty(email)) {
            editTextEmail.setError(getString(R.string.required_field));
            editTextEmail.requestFocus();
        } else if (!RootManager.isEmailValid(email)) {
            editTextEmail.setError(getString(R.string.valid_email_address));
            editTextEmail.requestFocus();
        }
        else if (TextUtils.isEmpty(mobile)) {
            editTextMobile.setError(getString(R.string.required_field));
            editTextMobile.requestFocus();
        }
         else if (mobile.length() == 10 && !mobile.startsWith("05")) {
            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.mobilenumberdigits));
        } else if (mobile.length() > 9 && mobile.length() !=10) {
            if (mobile.startsWith("00966")) {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.Dont_put_countrycode_mobile) + "\n" + "00966");
            } else if (mobile.startsWith("966")) {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.Dont_put_countrycode_mobile) + "\n" + "966");
            } else if (mobile.startsWith("+966")) {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.Dont_put_countrycode_mobile) + "\n" + "+966");
            } else {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.mobilenumberdigits));
            }
            editTextMobile.setError(getResources().getString(R.string.required_field));
            editTextMobile.requestFocus();
        } else if (mobile.length() < 9) {
            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), "" + getResources().getString(R.string.mobilenumberdigits));
            editTextMobile.setError(getResources().getString(R.string.required_field));
            editTextMobile.requestFocus();
        }
         else if (TextUtils.isEmpty(password)) {
            editTextPassword.setError(getString(R.string.required_field));
            editTextPassword.requestFocus();
        } else if (!checkBox_privacy.isChecked()) {
            text_privacy.requestFocus();
            // An empty error string still shows the error icon on the privacy text, while the
            // dialog carries the message.
            text_privacy.setError("");
            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info),
                    getResources().getString(R.string.agreePrivacyPolicy));

        }
        else  if (City_id==-1) {
            textSelectCity.requestFocus();
            textSelectCity.setError("" + getString(R.string.SelectCity));
        }
         else if (Type_id==-1) {
            textSelectType.requestFocus();
            textSelectType.setError("" + getString(R.string.SelectType));
        }
        else if (TextUtils.isEmpty(componyName) && (Type_id==RootManager.Type_Company)) {
            editTextUserNameCompany.setError(getString(R.string.required_field));
            editTextUserNameCompany.requestFocus();
        }
         else if (Country_id==-1) {
            // The country has no picker of its own and comes from the city dialog, so its error is
            // shown on the city field.
            textSelectCity.requestFocus();
            textSelectCity.setError("" + getString(R.string.SelectCountry));
        }
         else {
             // Normalises to the national number without the trunk zero. For example, 0512345678
             // becomes 512345678 and fullPhone becomes 966512345678, while a 9-digit 512345678
             // gives the same result unchanged.
             if (mobile.length() == 10 && mobile.startsWith("05")) {
                 mobile = mobile.substring(1);
             }
            String fullPhone = "966" +mobile;
             // The refetch is asynchronous, so the User built below still carries whatever
             // newToken holds now. A token that arrives later only reaches a later submit.
             if (TextUtils.isEmpty(newToken)) {
                 FirebaseMessaging.getInstance().getToken().addOnSuccessListener(getActivity(), new OnSuccessListener<String>() {
                     @Override
                     public void onSuccess(String token) {
                         newToken = token;
                     }
                 });
             }
            String lang= AppLanguage.getLanguage(getActivity());
            User user = new User(name,email, fullPhone, password,lang,newToken);
             user.setType(UserType);
             user.setCity_id(City_id);
             user.setCountry_id(Country_id);
             // Sent as text: the chosen Type_id converted to a string.
             user.setProvider_type(""+Type_id);
             // The company name is set only when typed. A Personal user who typed one before
             // switching type still sends it.
             if (!TextUtils.isEmpty(componyName)) {
                 user.setCompany_name(componyName);
                 Log.e("tyyy",user.getCompany_name()+"##########");
             }
             Log.e("tyyy",user.getProvider_type()+"##########");
             connectionManager.createRegistration(user,new CallbackConncation(){
                 @Override
                 public void onResponse(Response response) {
                     // Assumes the body is a LoginResponse with a user. A null body or user would
                     // fail at the casts and calls below.
                     LoginResponse loginResponse = (LoginResponse) response.body();
                     User user = loginResponse.getUser();
                     Gson gson = new Gson();
                     String json = gson.toJson(user);
                     // Only an account whose returned type is partner is stored under userJson and
                     // taken to the main screen.
                     if (user.getType() == RootManager.UserTypesPartner) {
                     AppPreferences.saveString(getActivity(), "userJson", json);
                         if (!json.isEmpty()) {
                             if (user != null) {
                                 PreferenceUser.GoToActivityMain(getActivity(), user);
                             } else {
                                 PreferenceUser.GoToActivityMain(getActivity(), null);
                             }
                         }
                     }
                     else{
                         // Any other account type overwrites userJson with "0" and stays on this
                         // screen, showing the use_app_user_to_login message.
                         AppPreferences.saveString(getActivity(), "userJson","0");
                         DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.use_app_user_to_login));

                     }
                 }
             });
        }
    }

    /**
     * Builds multipart form fields for a user and adds each field only when its value is
     * non-empty. device_type is added only together with a device_token.
     */
    private HashMap<String, RequestBody> GetMapData(User user) {
        HashMap<String, RequestBody> requestBodyMap = new HashMap<>();
        if (!TextUtils.isEmpty(user.getName())) {
            requestBodyMap.put("name", RequestBody.create(MultipartBody.FORM, user.getName()));
        }
        if (!TextUtils.isEmpty(user.getMobile())) {
            requestBodyMap.put("mobile", RequestBody.create(MultipartBody.FORM, user.getMobile()));
        }
        if (!TextUtils.isEmpty(user.getEmail())) {
            requestBodyMap.put("email", RequestBody.create(MultipartBody.FORM, user.getEmail()));
        }
        if (!TextUtils.isEmpty(user.getPassword())) {
            requestBodyMap.put("password", RequestBody.create(MultipartBody.FORM, user.getPassword()));
        }
        // String concatenation turns a null locale into the text "null", so this test passes for
        // null.
        if (!TextUtils.isEmpty(""+user.getApp_locale())) {
            requestBodyMap.put("app_locale", RequestBody.create(MultipartBody.FORM, user.getApp_locale()));
        }
        if (!TextUtils.isEmpty(user.getDevice_token())) {
            requestBodyMap.put("device_token", RequestBody.create(MultipartBody.FORM, user.getDevice_token()));
            if (!TextUtils.isEmpty(""+user.getDevice_type())) {
                requestBodyMap.put("device_type", RequestBody.create(MultipartBody.FORM,user.getDevice_type()));
            }
        }


        return requestBodyMap;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view ids, so any clickable view without a case here does nothing when
        // tapped.
        switch (view.getId()) {
            case R.id.btnAction:
                createAccountWebService();
                break;
             case R.id.textSelectCity:
                 DialogSelectCity();
                break;
            case R.id.textSelectLocation:
                 // Checks fine location for this package. When granted, it goes straight to the
                 // map; otherwise it asks for permissions first.
                 int result = getActivity().getPackageManager().checkPermission(Manifest.permission.
                          ACCESS_FINE_LOCATION, getActivity().getPackageName());
                  if (result == PackageManager.PERMISSION_GRANTED){
                      getLocation();
                 } else {
                      checkAndRequestPermissionsLocation();
                 }
                break;
             case R.id.textSelectType:
                 DialogSelectType();
                break;
        case R.id.text_privacy:
                GoToPrivacyActivity();
               break;
        }
    }

    /**
     * Opens the map picker only when the GPS or network provider is on. Otherwise it offers the
     * system location settings.
     */
    public void getLocation() {
        LocationManager lm;
        boolean gps_enabled = false, network_enabled = false;
        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            // An exception from a provider probe is swallowed and leaves that provider counted as
            // disabled.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled && !network_enabled) {
            DialogManager.showSuccessDialog(getActivity(), getResources().getString(R.string.gps_network_not_enabled), getResources().getString(R.string.open_location_settings), (dialog, which) -> {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                 dialog.dismiss();
            }, (dialog, which) -> dialog.dismiss());

        } else {
            Intent intent = new Intent(getActivity(), MapsActivity.class);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            // Request code 2 is the value onActivityResult matches to read the picked coordinates.
            startActivityForResult(intent, 2);

        }
    }

    /**
     * Requests only the fine and coarse permissions not yet granted. If both are already granted,
     * nothing is asked and the map is not opened from here.
     */
    private void checkAndRequestPermissionsLocation() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(getActivity(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUST_CODE) {
            // Only the first result is checked. If coarse was already granted, the request array
            // is just fine location, so this tests fine location.
            if (grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getActivity(), MapsActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                // Mirrors the launch in getLocation, using the same extras and request code 2, but
                // skips the provider check.
                startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Offers two fixed choices, Personal and Company, rebuilt each time the dialog opens.
     */
    private void DialogSelectType() {
        userTypeList=new ArrayList<>();
        userTypeList.add(new Category(RootManager.Type_Personal, getResources().getString(R.string.Personal)));
        userTypeList.add(new Category(RootManager.Type_Company, getResources().getString(R.string.Company)));
        AlertDialog alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.BottomLLDialog).create();
        AdapterList adapter = new AdapterList(getActivity(), userTypeList, new OnItemClickTagListener(){
            @Override
            public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {
                if (userTypeList.size() > 0) {
                    textSelectType.setText(userTypeList.get(position).getName());
                    Type_id=userTypeList.get(position).getId();
                    // The company-name row is shown only for Company and hidden again when the
                    // user switches back to Personal.
                    if (RootManager.Type_Company ==Type_id) {
                        layout_name_company.setVisibility(View.VISIBLE);
                    }
                    else{
                        layout_name_company.setVisibility(View.GONE);
                    }
                    alertDialogBuilder.dismiss();
                } else {
                    // Shown only if the type list is empty when an item is tapped, then the dialog
                    // closes.
                    DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.this_cat_dont_have_subcategory));
                    alertDialogBuilder.dismiss();
                }
            }
        });
        DialogManager.showListDialog(getActivity(), alertDialogBuilder, getString(R.string.SelectType), adapter,
                new InstallCallback() {
                    @Override
                    public void onStatusDone(String status) {
                        alertDialogBuilder.dismiss();
                    }
                });
    }

    /**
     * Uses only the first country in the stored install data. Nothing happens if that data or its
     * country list is missing, and a toast appears if that country has no city list.
     */
    private void DialogSelectCity() {
        cityList=new ArrayList<>();
        InstallClass installClass=InstallPreference.GetInstall(getActivity());
        if (installClass!=null) {
            List<Country> countryList=installClass.getCountries();
            if (countryList!=null && countryList.size()>0) {
                if (countryList.get(0).getCities()!=null) {
                    Country_id=countryList.get(0).getId();
                    cityList=countryList.get(0).getCities();
                    AlertDialog alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.BottomLLDialog).create();
                    AdapterList adapter = new AdapterList(getActivity(), cityList, new OnItemClickTagListener(){
                        @Override
                        public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {
                            // The id and label come from the same cityList entry at the tapped
                            // position, so the two stay in step.
                            City_id=cityList.get(position).getId();
                            textSelectCity.setText(cityList.get(position).getName());
                            alertDialogBuilder.dismiss();
                        }
                    });
                    DialogManager.showListDialog(getActivity(), alertDialogBuilder, getString(R.string.SelectCity), adapter,
                            new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {

                                }
                            });
                }
                else{
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.NotHaveData), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used for MapsActivity. resultCode is not tested, so any
        // returned intent with data replaces the coordinates, and missing extras become 0.0.
        if (requestCode == 2) {
            if (data!=null) {
                latitude = data.getDoubleExtra("latitude", 0.0);
                longitude = data.getDoubleExtra("longitude", 0.0);
                // The label changes to a success message rather than showing the coordinates.
                textSelectLocation.setText(R.string.Update_successfully);
            }
        }
    }


}
