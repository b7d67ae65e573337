/*
 * Loads lookup lists of countries, providers and registration types from the web service, shows
 * them in popup menus, and then sends a registration request built from the user's choices and
 * typed mobile number. Each choice is kept as an id field that starts at -1, and validate() reads
 * -1 as "not chosen". The name arrays stay null until the lookup response arrives, and every popup
 * click is ignored while its array is null. The service-code popup opens only after a provider has
 * been picked, because the provider handler is what fills codesArray. A successful registration
 * saves the returned students and replaces this screen with Verification. Startup also asks for
 * any runtime permissions that are not yet granted.
 */
package app.welnotra.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.welnotra.CustomLayouts.CustomButton;
import app.welnotra.CustomLayouts.CustomEditText;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.CountriesModel;
import app.welnotra.Models.StudentsModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.WebServices.Webservice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Registeration extends AppCompatActivity {
    /**
     * -1 means nothing has been chosen yet. setArrays can set activeId before any click when the
     * server returns exactly one registration type.
     */
    int providerId = -1, countryId = -1, activeId = -1;
    LinearLayout llCountries, llSerivceCode, llProviders, llActiveType;
    CustomTextView tvCountries, tvProviders, tvActiveType, tvProviderCode, tvMobile, tvCountryCode;
    CustomEditText etMobile;
    CustomButton btnRegister;
    Dialog dialog;
    /**
     * Position i in each name array matches position i in the model list it came from, so a menu
     * item id can index straight back into the model.
     */
    CountriesModel countriesModel; //Whole response model
    String[] countriesNamesArr, providersNamesArr, codesArray, activeArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The device's system language is passed to MyTools both as the language to apply and as
        // the stored current language. After super.onCreate it is applied again from the stored
        // value, before the layout is inflated.
        MyTools.changeLanguage(Resources.getSystem().getConfiguration().locale.getLanguage(), Registeration.this);
        MyTools.setCurrentLanguage(this, Resources.getSystem().getConfiguration().locale.getLanguage());
        super.onCreate(savedInstanceState);
        MyTools.changeLanguage(MyTools.getCurrentLanguage(Registeration.this), Registeration.this);
        setContentView(R.layout.activity_registeration);
        MyTools.setHeaderFooterColor(this);
        initializeDesign();
    }

    //Hide keyboard
    public void hideSoftKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    //Design initialization
    private void initializeDesign() {
        llCountries = findViewById(R.id.ll_registeration_country);
        llSerivceCode = findViewById(R.id.ll_registeration_service_code);
        tvCountries = findViewById(R.id.tv_registeration_country);
        llProviders = findViewById(R.id.ll_registeration_service_provider);
        tvProviders = findViewById(R.id.tv_registeration_service_provider);
        llActiveType = findViewById(R.id.ll_registeration_acivation_type);
        tvActiveType = findViewById(R.id.tv_registeration_acivation_type);
        tvProviderCode = findViewById(R.id.tv_registeration_service_code);
        tvMobile = findViewById(R.id.tv_registeration_mobile);
        tvCountryCode = findViewById(R.id.tv_registeration_country_code);
        etMobile = findViewById(R.id.et_registeration_mobile_number);
        btnRegister = findViewById(R.id.btn_registration_register);
        // One loading dialog serves both requests; it is shown before each call and dismissed in
        // both the response and the failure callbacks.
        dialog = MyTools.createLoadingBar(this);
        hideSoftKeyboard();
        clickListeners();
        // Listeners are attached before the lookups arrive; the null checks on the arrays keep the
        // popups inert until then.
        getCountries();
        checkPermissions();
    }

    private void clickListeners() {
        llCountries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Countries anchor on the row layout, the other popups on their text views; the
                // last argument (0 to 3) picks the branch in showPopup's handler.
                if (countriesNamesArr != null) showPopup(llCountries, countriesNamesArr, 0);
            }
        });
        llProviders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (providersNamesArr != null) showPopup(tvProviders, providersNamesArr, 1);
            }
        });
        llActiveType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activeArr != null) showPopup(tvActiveType, activeArr, 2);
            }
        });
        llSerivceCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (codesArray != null) showPopup(tvProviderCode, codesArray, 3);
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });
    }

    //Data request from Web service
    private void getCountries() {
        dialog.show();
        // LinkedHashMap keeps the parameters in the order they are put.
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp.registration_lookups");
        params.put("@lang", MyTools.getLang(this));
        Webservice
                .getInstance(this)
                .getApi()
                .getCountries(params)
                .enqueue(new Callback<CountriesModel>() {
                    @Override
                    public void onResponse(Call<CountriesModel> call, Response<CountriesModel> response) {

                        Log.e("TimlOG", String.valueOf(response.body()) + "");
                        // A missing body leaves the arrays null, so the popups stay inert; the
                        // dialog is still dismissed.
                        if (response.body() != null) {
                            countriesModel = response.body();
                            setArrays(countriesModel); //Data arrangement method
                            // The countries list is also saved under the key "countries" for later
                            // reads.
                            MyTools.storeArayList(Registeration.this, countriesModel.countries, "countries");
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<CountriesModel> call, Throwable t) {
                        dialog.dismiss();
                        // Retrofit reports network problems as IOException; any other failure,
                        // such as a parse error, gets the generic message.
                        if (t instanceof IOException) {
                            Toast.makeText(Registeration.this, getResources().getString(R.string.no_internet) + "", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Registeration.this, getResources().getString(R.string.error_occurred) + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Each menu item's id is its array index. Picking the third country gives id 2, so countryId
     * becomes countries.get(2).id and that country's code is shown in tvCountryCode.
     */
    private void showPopup(View view, final String[] arr, final int type) {
        PopupMenu popup = new PopupMenu(this, view, Gravity.BOTTOM);
        for (int i = 0; i < arr.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, arr[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (type == 0) {
                    countryId = countriesModel.countries.get(item.getItemId()).id;
                    tvCountries.setText(item.getTitle() + "");
                    tvCountryCode.setText(countriesModel.countries.get(item.getItemId()).code + "");
                } else if (type == 1) {
                    providerId = countriesModel.providers.get(item.getItemId()).id;
                    tvProviders.setText(item.getTitle() + "");
                    // codesArray is rebuilt from every provider, not just the chosen one, so the
                    // service-code popup lists all provider codes in the same order as the
                    // provider names.
                    codesArray=new String[countriesModel.providers.size()];
                    for (int i = 0; i < countriesModel.providers.size(); i++) {
                        codesArray[i] = countriesModel.providers.get(i).code;
                    }
                } else if (type == 2) {
                    activeId = countriesModel.regType.get(item.getItemId()).id;
                    tvActiveType.setText(item.getTitle() + "");
                }else if (type==3){
                    tvProviderCode.setText(codesArray[item.getItemId()]+"");
                    // The prefix is the country code followed by the service code; for example,
                    // "+12" and "34" show as "+1234". Picking a country after this does not
                    // refresh the prefix.
                    tvMobile.setText(tvCountryCode.getText().toString()+tvProviderCode.getText().toString());
                }
                return false;
            }
        });
        popup.show();
    }

    //Popup menu arrays method
    private void setArrays(CountriesModel countriesModel) {
        // An empty list gives a zero-length array rather than null, so its popup still opens, just
        // with no items.
        countriesNamesArr = new String[countriesModel.countries.size()];
        providersNamesArr = new String[countriesModel.providers.size()];
        activeArr = new String[countriesModel.regType.size()];
        if (countriesModel.countries.size() != 0) {
            for (int i = 0; i < countriesNamesArr.length; i++) {
                countriesNamesArr[i] = countriesModel.countries.get(i).name;
            }
        }
        if (countriesModel.providers.size() != 0) {
            for (int i = 0; i < providersNamesArr.length; i++) {
                providersNamesArr[i] = countriesModel.providers.get(i).name;
            }
        }
        if (countriesModel.regType.size()!=0){
            // A single registration type is chosen automatically: activeId is set, the label is
            // shown, and the row is disabled so its popup cannot open. The loop below still fills
            // activeArr.
            if (countriesModel.regType.size()==1){
                activeId=countriesModel.regType.get(0).id;
                if (MyTools.getCurrentLanguage(this).equals("en")){
                    tvActiveType.setText(countriesModel.regType.get(0).en);

                }else tvActiveType.setText(countriesModel.regType.get(0).ar);
                llActiveType.setEnabled(false);
            }
            for (int i = 0; i < activeArr.length; i++) {
                // "en" uses the English label; every other language falls back to the Arabic
                // field.
                if (MyTools.getCurrentLanguage(this).equals("en")){
                    activeArr[i] = countriesModel.regType.get(i).en;
                }else {
                    activeArr[i] = countriesModel.regType.get(i).ar;
                }
            }
        }
    }

    //Methods for register request to open verification activity
    public void signUp() {
        // validate() runs every check before returning, so all missing fields get an error marker
        // at once.
        if (!validate()) {
            Toast.makeText(this, getResources().getString(R.string.fill_data) + "", Toast.LENGTH_SHORT)
                    .show();


        } else {
            register();
        }
    }

    //Fields validation method
    public boolean validate() {
        // Each check either sets or clears its error, so a field fixed since the last attempt
        // loses its stale marker.
        boolean valid = true;
        if (activeId == -1) {
            tvActiveType.setError(getResources().getString(R.string.invaild_input) + "");
            valid = false;
        } else {
            tvActiveType.setError(null);
        }
        if (countryId == -1) {
            tvCountries.setError(getResources().getString(R.string.invaild_input) + "");
            tvCountryCode.setError(getResources().getString(R.string.invaild_input) + "");
            valid = false;
        } else {
            tvCountries.setError(null);
            tvCountryCode.setError(null);
        }
        // The service code has no check of its own; its marker follows providerId.
        if (providerId == -1) {
            tvProviders.setError(getResources().getString(R.string.invaild_input) + "");
            tvProviderCode.setError(getResources().getString(R.string.invaild_input) + "");
            valid = false;
        } else {
            tvProviders.setError(null);
            tvProviderCode.setError(null);
        }
        // The number is only checked for being non-empty.
        if (etMobile.getText().toString().isEmpty()) {
            etMobile.setError(getResources().getString(R.string.invaild_input) + "");
            valid = false;
        } else {
            etMobile.setError(null);
        }

        return valid;
    }

    //Go to verification activity
    private void register() {
        dialog.show();
        final HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp.UserRegisteration");
        params.put("@countryID", String.valueOf(countryId));
        // The server receives the displayed service code text under @ProviderID, not providerId.
        params.put("@ProviderID", tvProviderCode.getText().toString());
        // Every "+" is removed: the prefix "+1234" with the typed "5678" is sent as "12345678".
        // The value below keeps the "+" ("+12345678") for display on the next screen.
        params.put("@mobile", (tvMobile.getText().toString()+ etMobile.getText().toString()).replace("+", ""));
        params.put("@active_way", String.valueOf(activeId));
        final String mobile=tvCountryCode.getText().toString()+ tvProviderCode.getText().toString()+etMobile.getText().toString();
        //Registration request
        Webservice
                .getInstance(this)
                .getApi()
                .registerUser(params)
                .enqueue(new Callback<StudentsModel>() {
                    @Override
                    public void onResponse(Call<StudentsModel> call, Response<StudentsModel> response) {
                        if (response.body() != null) {
                            // Only the first state entry is read. "success" opens Verification,
                            // "fail" shows a message, and any other value only dismisses the
                            // dialog.
                            if (response.body().state.get(0).state.equals("success")) {
                                MyTools.storeArayList(Registeration.this, response.body().students, "StudentsModel");
                                Intent intent = new Intent(Registeration.this, Verification.class);
                                intent.putExtra("code", response.body().codeSentToMobile.get(0).column1);
                                intent.putExtra("mobile", mobile);
                                // The request map is passed along, so Verification receives the
                                // same fields that were sent here.
                                intent.putExtra("params", params);
                                // Finishing first keeps this screen out of the back stack, so Back
                                // from Verification does not return here.
                                finish();
                                startActivity(intent);
                            } else if (response.body().state.get(0).state.equals("fail")) {
                                Toast.makeText(Registeration.this, getResources().getString(R.string.wrong_data) + "", Toast.LENGTH_SHORT).show();
                            }
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<StudentsModel> call, Throwable t) {
                        dialog.dismiss();
                        if (t instanceof IOException) {
                            Toast.makeText(Registeration.this, getResources().getString(R.string.check_internet) + "", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Registeration.this, getResources().getString(R.string.error_occurred) + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The request code that onRequestPermissionsResult matches to recognise this batch.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * All five are checked together at startup; only those not yet granted are requested.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.RECORD_AUDIO
    };

    //Permission for app functionality
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            // false means a request was sent. Both callers ignore the return value.
            return false;
        }
        return true;
    }

    //Check permission granted
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                // Asks again for a refused permission only while Android still shows the request;
                // one refused with "don't ask again" would be answered at once, without end.
                boolean askAgain = false;
                // For example, if the camera is refused while a rationale can still be shown,
                // askAgain becomes true and every still-missing permission is requested again.
                for (int i = 0; i < grantResults.length; i++)
                    askAgain |= grantResults[i] != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                if (!askAgain) {
                    // permissions granted, or refused for good.
                } else {
                    checkPermissions();
                }
            }
        }
    }

    // Life cycle callbacks
    @Override
    protected void onRestart() {
        // These lifecycle overrides only pass through to the superclass.
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Default Back closes this screen. Splash finishes itself before opening it, so Splash is
        // not shown again.
        super.onBackPressed();


    }
}
