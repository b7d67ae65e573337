package app.welnotra.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import app.welnotra.CustomLayouts.CustomButton;
import app.welnotra.CustomLayouts.CustomEditText;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.StudentsModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.WebServices.Webservice;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Confirms the registered phone with the code the server sent. Started by Registeration with the
 * extras "code", "mobile" ("+" kept) and "params" (the registration request, sent again to resend).
 */
public class Verification extends AppCompatActivity {
    CustomTextView tvMobile, tvResend;
    CustomEditText etCode;
    CustomButton btnVerify;
    Dialog dialog;
    String code, mobile;
    HashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.changeLanguage(MyTools.getCurrentLanguage(Verification.this), Verification.this);
        setContentView(R.layout.activity_verification);
        MyTools.setHeaderFooterColor(this);
        code = getIntent().getStringExtra("code");
        mobile = getIntent().getStringExtra("mobile");
        params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
        initializeDesign();
    }

    //Design initialization
    private void initializeDesign() {
        tvMobile = (CustomTextView) findViewById(R.id.tv_verification_mobile);
        etCode = (CustomEditText) findViewById(R.id.et_verification_code);
        btnVerify = (CustomButton) findViewById(R.id.btn_verification_verify);
        tvResend = (CustomTextView) findViewById(R.id.tv_verification_resend);
        dialog = MyTools.createLoadingBar(this);
        tvMobile.setText(mobile + "");
        clickListeners();
    }

    private void clickListeners() {
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verify();
            }
        });
        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendCode();
            }
        });
    }

    //The typed code must equal the one the server sent; then Splash routes as on a verified launch
    private void verify() {
        String typed = etCode.getText().toString();
        if (!typed.isEmpty() && typed.equals(code)) {
            etCode.setError(null);
            MyTools.setShared(Verification.this, "verified", "1");
            MyTools.setShared(Verification.this, "userMobile", mobile);
            Intent intent = new Intent(Verification.this, Splash.class);
            finish();
            startActivity(intent);
        } else {
            etCode.setError(getResources().getString(R.string.wrong_code) + "");
        }
    }

    //Sends the registration request again; the server answers with a new code
    private void resendCode() {
        dialog.show();
        Webservice
                .getInstance(this)
                .getApi()
                .registerUser(params)
                .enqueue(new Callback<StudentsModel>() {
                    @Override
                    public void onResponse(Call<StudentsModel> call, Response<StudentsModel> response) {
                        if (response.body() != null) {
                            if (response.body().state.get(0).state.equals("success")) {
                                code = response.body().codeSentToMobile.get(0).column1;
                                Toast.makeText(Verification.this, getResources().getString(R.string.message_sent) + "", Toast.LENGTH_SHORT).show();
                            } else if (response.body().state.get(0).state.equals("fail")) {
                                Toast.makeText(Verification.this, getResources().getString(R.string.wrong_data) + "", Toast.LENGTH_SHORT).show();
                            }
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<StudentsModel> call, Throwable t) {
                        dialog.dismiss();
                        if (t instanceof IOException) {
                            Toast.makeText(Verification.this, getResources().getString(R.string.check_internet) + "", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Verification.this, getResources().getString(R.string.error_occurred) + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
