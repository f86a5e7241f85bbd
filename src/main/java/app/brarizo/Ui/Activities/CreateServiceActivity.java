/*
 * Lets a provider fill in a form that creates a new service or product listing, or edits or
 * deletes one passed in as JSON in the "str_service" extra. initSetUp reads the cached categories,
 * drops company-only ones for personal providers, and preselects the first category, its first
 * subcategory and a type. When a product is passed in, SetValueToView then overwrites those
 * choices. Typed values, the chosen category, subcategory and type ids, and the shared imageList
 * flow from CreateNewService into the ConnectionManager create, update and delete calls. Each
 * successful create, update or delete closes the screen with result code 202 and an "IsUpdate"
 * extra, as does a back press after a server image was deleted.
 */
package app.brarizo.Ui.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brarizo.CallBack.CallbackConncation;
import app.brarizo.CallBack.InstallCallback;
import app.brarizo.CallBack.OnItemClickTagListener;
import app.brarizo.Hellper.FilePath;
import app.brarizo.Hellper.InstallPreference;
import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.AppLanguage;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.DialogManager;
import app.brarizo.Manager.RootManager;
import app.brarizo.Manager.SoundNotificationManager;
import app.brarizo.Models.ImagesUp;
import app.brarizo.Models.Install.Category;
import app.brarizo.Models.Install.InstallClass;
import app.brarizo.Models.Install.User;
import app.brarizo.Models.Product;
import app.brarizo.R;
import app.brarizo.Ui.Adapters.AdapterList;
import app.brarizo.Ui.Adapters.ImageAdapter;
import app.brarizo.WebService.model.response.RootResponse;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;

import retrofit2.Response;

/**
 * Serves as the click listener for every form control and as the refresh listener of the
 * pull-to-refresh layout; onClick routes each tap by switching on the view id.
 */
public class CreateServiceActivity extends AppCompatActivity implements View.OnClickListener, RecyclerRefreshLayout.OnRefreshListener {
    /**
     * Backs both the horizontal image strip and every upload. Entries that carry a server id came
     * from the edited product, and entries that carry a file came from the gallery. The adapter is
     * notified after each change so the strip matches the list.
     */
    private List<ImagesUp> imageList = new ArrayList<>();
    private SoundNotificationManager soundNotificationManager;
    private View layout;
    /**
     * Categories from the cached install data, with company-only entries removed for personal
     * providers. It stays an empty list when no install data is cached, and both category pickers
     * read from it.
     */
    private List<Category> categoryList = null;
    private ConnectionManager connectionManager;

    private RecyclerRefreshLayout swipeRefreshLayout;
    private ImageView imageViewUpdateFile;
    private TextView textSelectCategory, textSelectSubCategory, textSelectType;
    private Button btn_action, btn_delete;
    private TextView toolbarNameTxt;

    /**
     * Three list dialogs built once in initSetUp and reused; each is dismissed before it is shown
     * again. DialogSelectSubCategory replaces the subcategory one with a fresh, unstyled dialog
     * every time it opens.
     */
    AlertDialog alertDialogBuilderCateogry, alertDialogBuilderSubCateogry, alertDialogBuilderType;
    private ImageAdapter imageAdapter;

    /**
     * Request code that ties openGalleryFile to the check in onActivityResult; results that carry
     * any other code are ignored.
     */
    private static final int GALLERY_REQUEST_CODE_SCHEMA = 50;
    private EditText editTextName, editTextPrice, editTextDescription;
    private LinearLayout layout_select_type;
    /**
     * -1 means nothing is chosen. CreateNewService blocks submitting while either this id or
     * Sub_Category_id is -1.
     */
    private int Category_id = -1;
    private int Sub_Category_id = -1;

    /**
     * categorySubList holds the subcategories shown by the subcategory picker. typeServiceList
     * holds the two fixed entries, services and products, and each entry's id is the type value
     * sent to the server.
     */
    private List<Category> categorySubList = null, typeServiceList = null;
    /**
     * Starts as the service type. Whenever the category flags hide the type row, the code forces
     * this value to product or service from the category's has_product and has_service flags.
     */
    private int Type_id = RootManager.Type_Service;
    /**
     * Null while creating. When editing it is filled from the intent JSON, and its id is what the
     * update and delete requests send.
     */
    private Product product = null;
    /**
     * Set once a server image has been deleted, so that leaving with back still reports a change
     * to the calling screen.
     */
    private boolean IsUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved app language before setContentView inflates the layout.
        AppLanguage.setContentLang(this);
        // This receiver is unregistered in onStop and registered again in onRestart, so those
        // three calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("app.brarizo_FCM-MESSAGE"));
        setContentView(R.layout.activity_create_service);
        // Must run after setContentView, because it looks up every view by id.
        initSetUp();

    }

    /**
     * Binds the views and listeners, builds the type list, preselects from the first allowed
     * category, and only then switches to edit mode when a product was passed in. That order
     * matters because SetValueToView reads categoryList and fills the adapter's list, so both must
     * already exist.
     */
    private void initSetUp() {
        connectionManager = new ConnectionManager(CreateServiceActivity.this);
        layout = findViewById(R.id.layout);
        layout.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);

        toolbarNameTxt.setText("" + getResources().getString(R.string.addService));
        toolbarNameTxt.setVisibility(View.VISIBLE);


        alertDialogBuilderCateogry = new AlertDialog.Builder(CreateServiceActivity.this, R.style.BottomLLDialog).create();

        alertDialogBuilderSubCateogry = new AlertDialog.Builder(CreateServiceActivity.this, R.style.BottomLLDialog).create();
        alertDialogBuilderType = new AlertDialog.Builder(CreateServiceActivity.this, R.style.BottomLLDialog).create();


        imageViewUpdateFile = findViewById(R.id.imageViewUpdateFile);
        imageViewUpdateFile.setOnClickListener(this::onClick);
        textSelectCategory = findViewById(R.id.textSelectCategory);
        textSelectSubCategory = findViewById(R.id.textSelectSubCategory);
        textSelectType = findViewById(R.id.textSelectType);

        textSelectCategory.setOnClickListener(this::onClick);
        textSelectSubCategory.setOnClickListener(this::onClick);
        textSelectType.setOnClickListener(this::onClick);
        btn_action = findViewById(R.id.btn_action);
        btn_action.setOnClickListener(this::onClick);
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this::onClick);
        // The delete button starts hidden and only edit mode shows it; the type row starts hidden
        // and the category flags decide whether it appears.
        btn_delete.setVisibility(View.GONE);
        layout_select_type = findViewById(R.id.layout_select_type);
        layout_select_type.setVisibility(View.GONE);

        editTextName = findViewById(R.id.editTextName);
        editTextPrice = findViewById(R.id.editTextPrice);
        editTextDescription = findViewById(R.id.editTextDescription);

        RecyclerView recycleView_image = findViewById(R.id.recycleView_image);
        // Only the "delete" tag is handled. An image with a server id goes through a confirm
        // dialog and a server call. A newly picked image has no id, so it is just dropped from the
        // list and no request is made.
        imageAdapter = new ImageAdapter(CreateServiceActivity.this, imageList, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, final int pos, String tag) throws JSONException, FileNotFoundException {
                if (TextUtils.equals("delete", tag)) {
                    if (imageList.get(pos).getId() != null) {
                        DeleteImageByid(imageList.get(pos).getId(), pos);
                    } else {
                        imageList.remove(pos);
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        recycleView_image.setLayoutManager(new LinearLayoutManager(CreateServiceActivity.this, RecyclerView.HORIZONTAL, false));
        recycleView_image.setItemAnimator(new DefaultItemAnimator());
        recycleView_image.setNestedScrollingEnabled(false);
        recycleView_image.setAdapter(imageAdapter);


        // The type entries reuse the Category model: its id carries RootManager.Type_Service or
        // Type_Product, which DialogSelectTypeService copies into Type_id.
        typeServiceList = new ArrayList<>();


        typeServiceList.add(new Category(RootManager.Type_Service, getResources().getString(R.string.Services)));
        typeServiceList.add(new Category(RootManager.Type_Product, getResources().getString(R.string.products)));


        // Set before the categories are read, so the type label is not blank even when no install
        // data is cached.
        textSelectType.setText("" + getResources().getString(R.string.Services));
        Type_id = RootManager.Type_Service;


        categoryList = new ArrayList<>();
        // With no cached install data there is no preselection: Category_id stays -1, and
        // submitting shows the required error on the category field.
        InstallClass installClass = InstallPreference.GetInstall(this);
        if (installClass != null) {
            // categoryList takes the cached list here, so it becomes null when the cached data has
            // no categories. In that case the whole preselection below is skipped.
            if ((categoryList = installClass.getCategories()) != null) {

                User userObject = PreferenceUser.User(this);
                if (userObject != null) {
                    Log.e("userType", userObject.getType() + " $$");
                    // Personal providers lose the company categories. The provider type is
                    // compared as text, so the int constant is turned into a string first.
                    if (TextUtils.equals(userObject.getProvider_type(), "" + RootManager.Type_Personal)) {
                        if (categoryList.size() > 0) {
                            for (int x = 0; x < (categoryList.size()); x++) {
                                Log.e("userType", categoryList.get(x).getUser_type() + "==" + RootManager.Type_Company);
                                if (categoryList.get(x).getUser_type() == RootManager.Type_Company) {
                                    // After a removal the next item shifts down into index x, so
                                    // x-- makes the loop check that slot again. For example, with
                                    // [company A, company B, C], x=0 removes A, and the loop then
                                    // checks B at index 0 before moving on to C.
                                    categoryList.remove(x);
                                    x--;
                                }

                            }
                        }

                    }

                }


                // Preselection always uses the first category left after the filter.
                if (categoryList != null && categoryList.size() > 0) {

                    Category_id = categoryList.get(0).getId();

                    // When a category allows both kinds, the type row is shown and defaults to
                    // services. Otherwise the row is hidden and the type is forced: the product
                    // flag alone gives product, and the service flag alone or neither flag gives
                    // service.
                    if (categoryList.get(0).getHas_product() == RootManager.has_product
                            && categoryList.get(0).getHas_service() == RootManager.has_service) {
                        layout_select_type.setVisibility(View.VISIBLE);
                        textSelectType.setText("" + getResources().getString(R.string.Services));
                    } else {
                        layout_select_type.setVisibility(View.GONE);
                        if (categoryList.get(0).getHas_product() == RootManager.has_product) {
                            Type_id = RootManager.Type_Product;
                            textSelectType.setText("" + getResources().getString(R.string.products));
                        } else if (categoryList.get(0).getHas_service() == RootManager.has_service) {
                            Type_id = RootManager.Type_Service;
                            textSelectType.setText("" + getResources().getString(R.string.Services));
                        } else {
                            Type_id = RootManager.Type_Service;
                            textSelectType.setText("" + getResources().getString(R.string.Services));
                        }


                    }


                    textSelectCategory.setText("" + categoryList.get(0).getName());

                    // The first subcategory is preselected when one exists. Otherwise
                    // Sub_Category_id is -1, which blocks submitting until the user picks a
                    // category that has subcategories.
                    if (categoryList.get(0).getSubCategory() != null && categoryList.get(0).getSubCategory().size() > 0) {
                        categorySubList = categoryList.get(0).getSubCategory();

                        textSelectSubCategory.setText(categorySubList.get(0).getName());
                        Sub_Category_id = categorySubList.get(0).getId();
                    } else {
                        Sub_Category_id = -1;
                        textSelectSubCategory.setText("");
                    }

                }

            }
        }


        // A non-empty "str_service" extra switches the screen to edit mode, and Gson fills a
        // Product from the JSON.
        String str_service = getIntent().getStringExtra("str_service");

        if (!TextUtils.isEmpty(str_service)) {
            Gson gson = new Gson();
            product = gson.fromJson(str_service, Product.class);
            SetValueToView(product);
        }
        ImageView image_toolbar_start = findViewById(R.id.image_toolbar_start);
        // The toolbar back arrow goes through onBackPressed, so the IsUpdate result path applies
        // there as well.
        image_toolbar_start.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    /**
     * Refuses when the strip holds a single image, and new unsent images count toward that total.
     * For example, one server image plus one new image gives a size of 2, so the deletion is
     * allowed. The server call is made only when the confirm dialog reports "yes".
     */
    private void DeleteImageByid(String id, int position) {
        if (imageList.size() > 1) {
            DialogManager.showTwoActionDialog(CreateServiceActivity.this,
                    getResources().getString(R.string.Delete),
                    getResources().getString(R.string.AreYouSureDeleteImage),
                    getResources().getString(R.string.Delete)
                    , new InstallCallback() {
                        @Override
                        public void onStatusDone(String status) {
                            if (TextUtils.equals("yes", status)) {

                                DeleteMediaByIdWebService(id, position);

                            }
                        }
                    });
        } else {
            DialogManager.showCustomErrorDialog(CreateServiceActivity.this,
                    getResources().getString(R.string.info),
                    getResources().getString(R.string.last_image_cannot_deleted));
        }
    }

    /**
     * Makes no call for an empty id. The id is parsed to an int because SetValueToView stored it
     * as the media id turned to text. Only a response whose status is "success" changes anything
     * here.
     */
    private void DeleteMediaByIdWebService(String id, int position) {
        if (!TextUtils.isEmpty(id)) {


            int id_int = Integer.parseInt(id);
            connectionManager.DeleteMediaById(id_int, new CallbackConncation() {
                @Override
                public void onResponse(Response res) {
                    if (res != null && res.body() != null) {

                        if (((RootResponse) res.body()).getStatus().getStatus() != null) {
                            if (TextUtils.equals("success", ((RootResponse) res.body()).getStatus().getStatus())) {
                                // Set as soon as the server reports success, before the user
                                // closes the dialog, so a later back press still returns the
                                // change result.
                                IsUpdate = true;

                                String myMessage = ((RootResponse) res.body()).getStatus().getMessageList();
                                DialogManager.showCustomErrorDialogNotCancel(CreateServiceActivity.this, getResources().getString(R.string.info), myMessage,
                                        new InstallCallback() {
                                            @Override
                                            public void onStatusDone(String status) {

                                                // The stored position is checked against the current
                                                // size before removal. With 3 images, position 2
                                                // passes because 3 >= 3, while position 3 would be
                                                // skipped.
                                                if (imageList.size() > 0 && imageList.size() >= (position + 1)) {
                                                    imageList.remove(position);
                                                    imageAdapter.notifyDataSetChanged();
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
     * Switches the screen to edit mode: the title changes, the button text becomes Save (the label
     * CreateNewService checks to choose update), and the delete button appears. The category and
     * subcategory ids are taken from the product only when categories are loaded.
     */
    private void SetValueToView(Product product) {
        toolbarNameTxt.setText("" + getResources().getString(R.string.EditService));
        btn_action.setText("" + getResources().getString(R.string.Save));
        btn_delete.setVisibility(View.VISIBLE);
        if (categoryList != null && categoryList.size() > 0) {
            Category_id = product.getCategory_id();
            Sub_Category_id = product.getSub_category_id();
            for (int x = 0; x < (categoryList.size()); x++) {
                // On the matching category the type row follows its flags. When both kinds are
                // allowed, the product's own type is kept, and any type other than product is
                // shown as service.
                if (Category_id == (categoryList.get(x).getId())) {

                    if (categoryList.get(x).getHas_product() == RootManager.has_product
                            && categoryList.get(x).getHas_service() == RootManager.has_service) {
                        layout_select_type.setVisibility(View.VISIBLE);
                        Type_id = product.getType() == RootManager.Type_Product ? RootManager.Type_Product : RootManager.Type_Service;
                        textSelectType.setText("" + getResources().getString(Type_id == RootManager.Type_Product ? R.string.products : R.string.Services));
                    } else {
                        layout_select_type.setVisibility(View.GONE);
                        if (categoryList.get(x).getHas_product() == RootManager.has_product) {
                            Type_id = RootManager.Type_Product;
                            textSelectType.setText("" + getResources().getString(R.string.products));
                        } else if (categoryList.get(x).getHas_service() == RootManager.has_service) {
                            Type_id = RootManager.Type_Service;
                            textSelectType.setText("" + getResources().getString(R.string.Services));
                        } else {
                            Type_id = RootManager.Type_Service;
                            textSelectType.setText("" + getResources().getString(R.string.Services));
                        }


                    }


                    textSelectCategory.setText("" + categoryList.get(x).getName());


                    // Looks up the product's subcategory by id only to set its label. When no
                    // entry matches, the id from the product is kept and the label keeps the text
                    // that initSetUp preselected.
                    if (categoryList.get(x).getSubCategory() != null) {
                        categorySubList = categoryList.get(x).getSubCategory();
                        for (int x1 = 0; x1 < (categorySubList.size()); x1++) {
                            if (Sub_Category_id == (categorySubList.get(x1).getId())) {

                                textSelectSubCategory.setText(categorySubList.get(x1).getName());
                                Sub_Category_id = categorySubList.get(x1).getId();
                            }

                        }
                    } else {
                        // When the matched category has no subcategory list, the id is reset to
                        // -1, so a new subcategory must be chosen before saving.
                        Sub_Category_id = -1;
                        textSelectSubCategory.setText("");
                    }

                }

            }


        }
        // Empty-string concatenation turns the numeric price and the other fields into text for
        // the inputs.
        editTextPrice.setText("" + product.getPrice());
        editTextDescription.setText("" + product.getDescription());
        editTextName.setText("" + product.getName());
        // Each product media becomes an entry that holds its server id as text and its file.
        // Because it has an id, deleting it from the strip goes through the server path.
        for (int X = 0; X < (product.getMedia().size()); X++) {
            imageList.add(new ImagesUp((product.getMedia().get(X).getId()) + "", product.getMedia().get(X).getFile()));
        }
        if (imageList.size() > 0) {
            imageAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imageViewUpdateFile:

                // Only read storage is checked here. When it is missing, this tap asks for the
                // permissions instead of opening the gallery.
                if (getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    openGalleryFile();
                } else {
                    checkAndRequestPermissions();
                }
                break;


            case R.id.textSelectCategory:
                DialogSelectCateogry();
                break;
            case R.id.textSelectSubCategory:

                // Passes the current Category_id, so the picker lists only that category's
                // subcategories.
                DialogSelectSubCategory(Category_id);
                break;
            case R.id.textSelectType:
                DialogSelectTypeService();
                break;
            case R.id.btn_action:

                CreateNewService();
                break;
            case R.id.btn_delete:

                // Does nothing while creating, because product is null. The service is deleted on
                // the server only after the confirm dialog reports "yes".
                if (product != null) {

                    DialogManager.showTwoActionDialog(CreateServiceActivity.this,
                            getResources().getString(R.string.Delete),
                            getResources().getString(R.string.AreYouSureDeleteService),
                            getResources().getString(R.string.Delete)
                            , new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    if (TextUtils.equals("yes", status)) {

                                        DeleteServiceByIdWebService();

                                    }

                                }
                            });

                }
                break;
        }

    }


    private void CreateNewService() {


        String name = editTextName.getText().toString().trim();
        // A decimal comma is read as a dot, the form that the price is parsed and sent in.
        String price = editTextPrice.getText().toString().trim().replace(',', '.');
        String description = editTextDescription.getText().toString().trim();


        // Clears earlier errors and focus on every field first, so only this pass's error can
        // remain.
        editTextName.clearFocus();
        editTextName.setError(null);

        editTextPrice.clearFocus();
        editTextPrice.setError(null);

        editTextDescription.clearFocus();
        editTextDescription.setError(null);

        textSelectCategory.clearFocus();
        textSelectCategory.setError(null);

        textSelectSubCategory.clearFocus();
        textSelectSubCategory.setError(null);

        textSelectType.clearFocus();
        textSelectType.setError(null);
        // Checks run in the order name, price (empty, or no number such as a lone "."),
        // description, category, subcategory. Only the first failing field gets an error and
        // focus; later fields are not checked on this pass. Type is not validated because it
        // always holds a value.
        if (TextUtils.isEmpty(name)) {
            editTextName.setError(getString(R.string.required_field));
            editTextName.requestFocus();
        } else if (!price.matches("\\d+\\.?\\d*|\\.\\d+")) {
            editTextPrice.setError(getString(R.string.required_field));
            editTextPrice.requestFocus();

        } else if (TextUtils.isEmpty(description)) {
            editTextDescription.setError(getString(R.string.required_field));
            editTextDescription.requestFocus();

        } else if (Category_id == -1) {
            textSelectCategory.setError(getString(R.string.required_field));
            textSelectCategory.requestFocus();
        } else if (Sub_Category_id == -1) {
            textSelectSubCategory.setError(getString(R.string.required_field));
            textSelectSubCategory.requestFocus();
        } else {

            // The mode is chosen by the button label, which only SetValueToView sets to the Save
            // text. No image count is checked on this path, but the update call sends nothing when
            // the list is empty.
            if (TextUtils.equals(getResources().getString(R.string.Save), btn_action.getText().toString())) {

                UpdateServiceByIdWebService(name, price, description, Category_id, Sub_Category_id,
                        Type_id, imageList);

            } else {
                // Creating requires at least one image in the strip; otherwise an info dialog
                // appears and no request is made.
                if (imageList.size() == 0) {
                    DialogManager.showCustomErrorDialog(CreateServiceActivity.this,
                            getResources().getString(R.string.info),
                            getResources().getString(R.string.Select_image_service_please));
                } else {

                    CreateNewServiceWebService(name, price, description, Category_id, Sub_Category_id
                            , Type_id, imageList);

                }
            }


        }


    }

    /**
     * The images argument is only checked for emptiness; the file parts are built by
     * ListImagesPart from the imageList field. The text fields come from GetMapData, and both go
     * to ConnectionManager.CreateNewService.
     */
    private void CreateNewServiceWebService(String name, String price, String desciption,
                                            int category_id, int sub_category_id, int type_id, List<ImagesUp> images) {
        if (!images.isEmpty()) {


            List<MultipartBody.Part> list = ListImagesPart();
            HashMap<String, RequestBody> map = GetMapData(name, desciption, category_id, sub_category_id,
                    Double.parseDouble(price), type_id);
            connectionManager.CreateNewService(map, list, new CallbackConncation() {
                @SuppressLint("NewApi")
                @Override
                public void onResponse(Response res) {
                    // Reacts only to a body whose status is "success". An empty server message
                    // falls back to the Update_successfully text. Any other outcome shows nothing
                    // and leaves the screen open.
                    if (res != null) {
                        if (res != null && res.body() != null && ((RootResponse) res.body()).getStatus() != null) {

                            String myMessage = ((RootResponse) res.body()).getStatus().getMessageList();
                            if (TextUtils.isEmpty(myMessage)) {
                                myMessage = getResources().getString(R.string.Update_successfully);
                            }
                            if (((RootResponse) res.body()).getStatus().getStatus() != null) {
                                if (TextUtils.equals("success", ((RootResponse) res.body()).getStatus().getStatus())) {
                                    DialogManager.showCustomErrorDialogNotCancel(CreateServiceActivity.this,
                                            getResources().getString(R.string.info), myMessage, new InstallCallback() {
                                                @Override
                                                public void onStatusDone(String status) {
                                                    // After the user closes the success dialog, the
                                                    // screen returns result code 202 with IsUpdate true,
                                                    // the same result as every other success path, and
                                                    // then finishes.
                                                    Intent myIntent = new Intent();
                                                    myIntent.putExtra("IsUpdate", true);
                                                    setResult(202, myIntent);
                                                    finish();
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

    /**
     * Sends the product id and each field as separate arguments to
     * ConnectionManager.UpdateServiceById, with the new images as file parts. No request is made
     * when the image list is empty or no product is loaded.
     */
    private void UpdateServiceByIdWebService(String name, String price, String desciption,
                                             int category_id, int sub_category_id, int type_id, List<ImagesUp> images) {
        if (!images.isEmpty()) {


            List<MultipartBody.Part> list = ListImagesPart();

            // The pattern check in CreateNewService ensures this parse succeeds; for example,
            // "7,5" was already turned into "7.5" there.
            Double price_double = Double.parseDouble(price);

            if (product != null) {
                connectionManager.UpdateServiceById(product.getId(),
                        name, desciption, category_id, sub_category_id, price_double, type_id, list,
                        new CallbackConncation() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onResponse(Response res) {
                                if (res != null) {
                                    if (res != null && res.body() != null && ((RootResponse) res.body()).getStatus() != null) {

                                        String myMessage = ((RootResponse) res.body()).getStatus().getMessageList();
                                        if (TextUtils.isEmpty(myMessage)) {
                                            myMessage = getResources().getString(R.string.Update_successfully);
                                        }
                                        if (((RootResponse) res.body()).getStatus().getStatus() != null) {
                                            if (TextUtils.equals("success", ((RootResponse) res.body()).getStatus().getStatus())) {
                                                DialogManager.showCustomErrorDialogNotCancel(CreateServiceActivity.this,
                                                        getResources().getString(R.string.info), myMessage, new InstallCallback() {
                                                            @Override
                                                            public void onStatusDone(String status) {
                                                                Intent myIntent = new Intent();
                                                                myIntent.putExtra("IsUpdate", true);
                                                                setResult(202, myIntent);
                                                                finish();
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
    }

    /**
     * Builds the text parts for the create request. Name and description are left out when empty.
     * The four numbers pass their checks because a number turned to text is never empty, and they
     * are sent as decimal text. A Double prints with a fraction, so a typed "12" is sent as
     * "12.0".
     */
    private HashMap<String, RequestBody> GetMapData(String name, String desciption,
                                                    int category_id, int sub_category_id, Double price_double, int type_id) {
        HashMap<String, RequestBody> map = new HashMap<>();
        if (!TextUtils.isEmpty(name)) {
            map.put("name", RequestBody.create(MultipartBody.FORM, name));
        }
        if (!TextUtils.isEmpty(desciption)) {
            map.put("description", RequestBody.create(MultipartBody.FORM, desciption));
        }
        if (!TextUtils.isEmpty(category_id + "")) {
            map.put("category_id", RequestBody.create(MultipartBody.FORM, category_id + ""));
        }

        if (!TextUtils.isEmpty(sub_category_id + "")) {
            map.put("sub_category_id", RequestBody.create(MultipartBody.FORM, sub_category_id + ""));
        }
        if (!TextUtils.isEmpty(price_double + "")) {
            map.put("price", RequestBody.create(MultipartBody.FORM, price_double + ""));
        } else {
            return map;
        }
        if (!TextUtils.isEmpty(type_id + "")) {
            map.put("type", RequestBody.create(MultipartBody.FORM, type_id + ""));
        }

        return map;
    }


    /**
     * Does nothing when no product is loaded. On "success" it shows the server message, or the
     * fallback text, and then closes the screen with the 202 result.
     */
    private void DeleteServiceByIdWebService() {

        if (product != null) {
            connectionManager.DeleteServiceById(product.getId(), new CallbackConncation() {
                @SuppressLint("NewApi")
                @Override
                public void onResponse(Response res) {
                    if (res != null) {
                        if (res != null && res.body() != null && ((RootResponse) res.body()).getStatus() != null) {

                            String myMessage = ((RootResponse) res.body()).getStatus().getMessageList();
                            if (TextUtils.isEmpty(myMessage)) {
                                myMessage = getResources().getString(R.string.Update_successfully);
                            }
                            if (((RootResponse) res.body()).getStatus().getStatus() != null) {
                                if (TextUtils.equals("success", ((RootResponse) res.body()).getStatus().getStatus())) {
                                    DialogManager.showCustomErrorDialogNotCancel(CreateServiceActivity.this,
                                            getResources().getString(R.string.info), myMessage, new InstallCallback() {
                                                @Override
                                                public void onStatusDone(String status) {
                                                    Intent myIntent = new Intent();
                                                    myIntent.putExtra("IsUpdate", true);
                                                    setResult(202, myIntent);
                                                    finish();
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


    /**
     * Choosing a category that has subcategories sets the type from its flags, stores the
     * category, and preselects its first subcategory. Choosing one without subcategories shows an
     * error and leaves the earlier selection as it was.
     */
    private void DialogSelectCateogry() {

        alertDialogBuilderCateogry.dismiss();
        AdapterList adapterList = new AdapterList(CreateServiceActivity.this, categoryList, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, final int pos, String tag) throws JSONException, FileNotFoundException {
                if (categoryList.get(pos).getSubCategory() != null && categoryList.get(pos).getSubCategory().size() > 0) {
                    // When both kinds are allowed, the type resets to services even if products
                    // had been chosen before.
                    if (categoryList.get(pos).getHas_product() == RootManager.has_product
                            && categoryList.get(pos).getHas_service() == RootManager.has_service) {
                        layout_select_type.setVisibility(View.VISIBLE);
                        textSelectType.setText("" + getResources().getString(R.string.Services));
                        Type_id = RootManager.Type_Service;
                    } else {
                        layout_select_type.setVisibility(View.GONE);
                        if (categoryList.get(pos).getHas_product() == RootManager.has_product) {
                            textSelectType.setText("" + getResources().getString(R.string.products));
                            Type_id = RootManager.Type_Product;
                        } else if (categoryList.get(pos).getHas_service() == RootManager.has_service) {
                            textSelectType.setText("" + getResources().getString(R.string.Services));
                            Type_id = RootManager.Type_Service;
                        } else {
                            textSelectType.setText("" + getResources().getString(R.string.Services));
                            Type_id = RootManager.Type_Service;
                        }


                    }

                    Category_id = categoryList.get(pos).getId();
                    textSelectCategory.setText(categoryList.get(pos).getName());
                    textSelectSubCategory.setText("" + categoryList.get(pos).getSubCategory().get(0).getName());
                    Sub_Category_id = categoryList.get(pos).getSubCategory().get(0).getId();
                    alertDialogBuilderCateogry.dismiss();
                } else {
                    DialogManager.showCustomErrorDialog(CreateServiceActivity.this,
                            getResources().getString(R.string.info),
                            getResources().getString(R.string.this_cat_dont_have_subcategory));
                    alertDialogBuilderCateogry.dismiss();
                }


            }
        });
        DialogManager.showListDialog(CreateServiceActivity.this,
                alertDialogBuilderCateogry,
                getString(R.string.SelectCateogry),
                adapterList, new InstallCallback() {
                    @Override
                    public void onStatusDone(String status) {
                        alertDialogBuilderCateogry.dismiss();
                    }
                });
    }


    /**
     * Rebuilds categorySubList from the category whose id matches. When that category has no
     * subcategories, an error is shown and the method returns. When no category matches, as with
     * -1, the list stays empty and no dialog opens.
     */
    private void DialogSelectSubCategory(int Category_id) {
        categorySubList = new ArrayList<>();
        categorySubList.clear();
        for (int i = 0; i < categoryList.size(); i++) {
            Log.e("categoryid", categoryList.get(i).getId() + " !! " + Category_id + "");
            if (categoryList.get(i).getId() == Category_id) {
                Log.e("categoryid", categoryList.get(i).getId() + " == " + Category_id + "");
                if (categoryList.get(i).getSubCategory() != null && categoryList.get(i).getSubCategory().size() > 0) {
                    categorySubList = categoryList.get(i).getSubCategory();
                    Log.e("categoryid", categorySubList.size() + " Size ");
                } else {
                    DialogManager.showCustomErrorDialog(CreateServiceActivity.this,
                            getResources().getString(R.string.info),
                            getResources().getString(R.string.this_cat_dont_have_subcategory));
                    alertDialogBuilderSubCateogry.dismiss();
                    return;
                }
            }
        }

        // A new dialog is created on every call, after the early return, so the earlier instance
        // is the one dismissed on the error path.
        alertDialogBuilderSubCateogry = new AlertDialog.Builder(CreateServiceActivity.this).create();

        if (categorySubList.size() > 0) {

            AdapterList adapterList = new AdapterList(CreateServiceActivity.this, categorySubList, new OnItemClickTagListener() {
                @Override
                public void onItemClick(View view, final int pos, String tag) throws JSONException, FileNotFoundException {

                    // Picking a subcategory changes only its id and label; the category and type
                    // stay as they were.
                    Sub_Category_id = categorySubList.get(pos).getId();
                    textSelectSubCategory.setText(categorySubList.get(pos).getName());

                    alertDialogBuilderSubCateogry.dismiss();
                }
            });
            DialogManager.showListDialog(CreateServiceActivity.this,
                    alertDialogBuilderSubCateogry,
                    getString(R.string.SelectSubCateogry),
                    adapterList, new InstallCallback() {
                        @Override
                        public void onStatusDone(String status) {
                            alertDialogBuilderSubCateogry.dismiss();
                        }
                    });


        }

    }

    private void DialogSelectTypeService() {

        alertDialogBuilderType.dismiss();
        // The list holds the two fixed type entries built in initSetUp, and the picked entry's id
        // becomes Type_id directly.
        AdapterList adapterList = new AdapterList(CreateServiceActivity.this, typeServiceList, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, final int pos, String tag) throws JSONException, FileNotFoundException {

                Type_id = typeServiceList.get(pos).getId();
                textSelectType.setText(typeServiceList.get(pos).getName());
                alertDialogBuilderType.dismiss();

            }
        });
        DialogManager.showListDialog(CreateServiceActivity.this,
                alertDialogBuilderType,
                getString(R.string.SelectTypeServie),
                adapterList, new InstallCallback() {
                    @Override
                    public void onStatusDone(String status) {
                        alertDialogBuilderType.dismiss();
                    }
                });

    }

    /**
     * Reloads nothing; it only stops the refresh spinner 2000 ms after the pull.
     */
    @Override
    public void onRefresh() {


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                swipeRefreshLayout.setRefreshing(false);


            }
        }, 2000);
    }

    /**
     * Asks any content provider for images and allows picking several on KitKat and later. The
     * pick comes back to onActivityResult under GALLERY_REQUEST_CODE_SCHEMA.
     */
    private void openGalleryFile() {
        Intent intent = new Intent();
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, GALLERY_REQUEST_CODE_SCHEMA);
    }

    /**
     * Makes a part under the "media[]" field only for entries that carry a file, so server images
     * are not sent again. Each file name is "media", then a random number from 0 to 9934, then
     * "65"; a draw of 12 gives "media1265".
     */
    private List<MultipartBody.Part> ListImagesPart() {
        List<MultipartBody.Part> multipartBodyPartList = new ArrayList<>();
        if (!imageList.isEmpty()) {
            for (int k = 0; k < imageList.size(); k++) {
                if (imageList.get(k).getImageFile() != null) {
                    File imageFile = imageList.get(k).getImageFile();
                    if (imageFile != null) {
                        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), imageFile);
                        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("media[]", "media" + new Random().nextInt(9935) + "65", requestBody);
                        multipartBodyPartList.add(fileToUpload);


                    }
                }
            }
        }
        return multipartBodyPartList;
    }


    /**
     * Requests only the permissions not yet granted, with request code 1. When all three are
     * already held, no prompt appears.
     */
    private void checkAndRequestPermissions() {
        String[] permissionWeNeed = {Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_EXTERNAL_STORAGE
        };
        List<String> allNeededPermissions = new ArrayList<>();
        for (String aPermissionWeNeed : permissionWeNeed) {
            if (ContextCompat.checkSelfPermission(this, aPermissionWeNeed) !=
                    PackageManager.PERMISSION_GRANTED) {
                allNeededPermissions.add(aPermissionWeNeed);
            }
        }
        if (!allNeededPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    allNeededPermissions.toArray(new String[allNeededPermissions.size()]), 1);

        }
    }


    @Override
    public void onBackPressed() {
        // IsUpdate is set only by a successful image delete. In that case back returns the same
        // 202 result as the other success paths instead of the default finish.
        if (IsUpdate) {
            Intent myIntent = new Intent();
            myIntent.putExtra("IsUpdate", true);
            setResult(202, myIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick arrives without RESULT_OK, so the list stays unchanged.
        if (requestCode == GALLERY_REQUEST_CODE_SCHEMA && resultCode == Activity.RESULT_OK) {

            getImageFromGalleryFile(data);
        }
    }


    /**
     * A multi-select pick arrives as ClipData and a single pick as getData. Each picked image is
     * decoded to a bitmap and written to a file through FilePath, so ListImagesPart can upload it
     * later.
     */
    private void getImageFromGalleryFile(Intent data) {

        if (data == null)
            return;

        if (data.getClipData() != null) {
            int count = data.getClipData().getItemCount();
            // More than 3 images in one pick rejects the whole pick, and nothing is added. The
            // limit applies to each pick, not to the list: 2 existing images plus a pick of 3
            // gives 5 entries.
            if (count > 3) {
                DialogManager.showErrorDialog(this, getString(R.string.you_should_least_3_images));
            } else {
                for (int i = 0; i < count; i++) {
                    Uri imageUri = data.getClipData().getItemAt(i).getUri();

                    // Images from the external storage provider are saved under the fixed name
                    // "avatar", while images from other providers get a random suffix. An
                    // IOException skips only that image, and the loop goes on to the next one.
                    if (imageUri.getAuthority().startsWith("com.android.externalstorage")) {
                        Log.e("imageup", imageUri.toString() + " external");

                        try {

                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                            File avatar = FilePath.converBitmaptoFile(bitmap, "avatar", CreateServiceActivity.this);
                            ImagesUp imagesUp = new ImagesUp(imageUri, avatar);
                            imageList.add(imagesUp);
                            imageAdapter.notifyDataSetChanged();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {

                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                            File avatar = FilePath.converBitmaptoFile(bitmap, "avatar" + new Random().nextInt(9935) + "65", CreateServiceActivity.this);
                            ImagesUp imagesUp = new ImagesUp(imageUri, avatar);
                            imageList.add(imagesUp);
                            imageAdapter.notifyDataSetChanged();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }


        } else if (data.getData() != null) {
            Uri imageUri = data.getData();
            Log.e("image", imageUri + "");


            String selectedImagePath = imageUri.toString();
            // Takes the text after the last dot, so a URI ending in photo.png gives "png". When
            // there is no dot, lastIndexOf returns -1, and the whole URI string becomes the
            // extension.
            String extension_name = selectedImagePath.substring(selectedImagePath.lastIndexOf(".") + 1);

            Log.e("extension", extension_name);


            try {

                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                File avatar = FilePath.converBitmaptoFile(bitmap, "avatar" + new Random().nextInt(9935) + "65", CreateServiceActivity.this);

                // This constructor also stores the extension found above; images from multi-select
                // are built without one.
                ImagesUp imagesUp = new ImagesUp(imageUri, avatar, extension_name);
                imageList.add(imagesUp);
                imageAdapter.notifyDataSetChanged();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Handles in-app messages sent under the action registered in onCreate. It reads the title and
     * body, then after 1000 ms shows a top dialog and plays the bell sound. A tap on the dialog is
     * passed, with the original intent, to RootManager.GotoNotificationClick only when a user is
     * stored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @SuppressLint("LongLogTag")
        @Override
        public void onReceive(Context context, Intent intent) {
            final String title = intent.getStringExtra("title");
            final String body = intent.getStringExtra("body");
            // Each message creates a new sound manager and overwrites the field, and the delayed
            // task plays the sound with it.
            soundNotificationManager = new SoundNotificationManager(CreateServiceActivity.this);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    DialogManager.showCustomErrorDialogTop(CreateServiceActivity.this,
                            title, body, new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    if (PreferenceUser.User(CreateServiceActivity.this) != null) {
                                        RootManager.GotoNotificationClick(status, CreateServiceActivity.this, intent);
                                    }
                                }
                            });
                    soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);

                }
            }, 1000);
        }
    };


    @Override
    protected void onRestart() {
        // Registers the receiver again because onStop removed it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("app.brarizo_FCM-MESSAGE"));
        super.onRestart();
    }


    @Override
    protected void onStop() {
        // Stops in-app notification dialogs while the screen is not visible.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onStop();
    }

}
