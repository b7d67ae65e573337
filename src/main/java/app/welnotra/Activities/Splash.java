/*
 * Shows the launch screen for three seconds on a background thread, then routes the user. Users
 * not yet verified go to registration; otherwise the students for the stored mobile number are
 * fetched. A launch from a notification carries a system id and a page id in one of two extra
 * formats. These ids pick the matching student and are forwarded to MainActivity. The chosen
 * student's details are saved to shared preferences before MainActivity opens, and a failed
 * request leads to the no-connection screen.
 */
package app.welnotra.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.widget.Toast;

import app.welnotra.Models.StudentsModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.WebServices.SessionManager;
import app.welnotra.WebServices.Webservice;

import java.util.HashMap;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//Intro activity
public class Splash extends AppCompatActivity {
    SessionManager session;
    Animation animAccelerate = null, animAccelerate2 = null;
    boolean notification = false;
    /**
     * Both stay -1 unless a notification extra supplies them.
     */
    int systemId = -1, pageId = -1;

    //Initiate class
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.changeLanguage(MyTools.getCurrentLanguage(Splash.this), Splash.this);
        setContentView(R.layout.activity_splash_screen);
        MyTools.setHeaderFooterColor(this);
        // Extras arrive either as strings under "Fk_systemid"/"pageid", which are parsed to ints,
        // or as ints under "systemId"/"pageId", which default to -1.
        if (getIntent().hasExtra("Fk_systemid")){
            notification=true;
            systemId = Integer.parseInt(getIntent().getStringExtra("Fk_systemid"));
            pageId = Integer.parseInt(getIntent().getStringExtra("pageid"));
        }else if (getIntent().hasExtra("systemId")){
            notification=true;
            systemId = getIntent().getIntExtra("systemId",-1);
            pageId = getIntent().getIntExtra("pageId",-1);
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    // The wait runs off the main thread, so the splash layout stays responsive
                    // while it is shown.
                    sleep(3000);
                    // Back during the splash closed the app: open nothing
                    if (isFinishing()) return;

                    // Only the stored string "1" counts as verified; anything else goes to
                    // registration.
                    if (MyTools.getShared(Splash.this, "verified").equals("1")) {
                        getStudents(notification);
                    } else {
                        Intent intent = new Intent(Splash.this, Registeration.class);
                        finish();
                        startActivity(intent);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    //Data request from Web service
    private void getStudents(final boolean notification) {
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp.get_students");
        String mobile = MyTools.getShared(this, "userMobile");
        // The "+" is stripped, so "+12345678" is sent as "12345678", the same form the
        // registration request used.
        if (mobile.contains("+")) {
            mobile = mobile.replace("+", "");
        }
        params.put("@phone", mobile);
        Webservice.getInstance(this).getApi().getStudents(params).enqueue(new Callback<StudentsModel>() {
            @Override
            public void onResponse(Call<StudentsModel> call, Response<StudentsModel> response) {
                if (response.body() != null) {
                    if (response.body().state.get(0).state.equals("success")) {
                        MyTools.storeArayList(Splash.this, response.body().students, "StudentsModel");
                        if (notification)
                        {
                            // The first student whose id equals systemId opens with the
                            // notification extras, and the return stops the fallback below from
                            // running.
                            for (int i = 0; i < response.body().students.size(); i++) {
                                if (response.body().students.get(i).id== systemId){
                                    intentToMain(response.body().students.get(i),i,notification);
                                    return;
                                }
                            }
                        }
                        // A single student opens directly without notification extras; zero or
                        // several students lead to the Students picker.
                        if (response.body().students.size() == 1) {
                            intentToMain(response.body().students.get(0),0,false);
                        } else {
                            finish();
                            MyTools.startActivity(Splash.this, Students.class, null);
                        }
                    }else {
                        Toast.makeText(Splash.this, getResources().getString(R.string.wrong_phone)+"", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Splash.this, MainActivity.class);
                        finish();
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(Call<StudentsModel> call, Throwable t) {
                // The school server cannot be reached: NoConnection's Retry comes back here
                finish();
                startActivity(new Intent(Splash.this, NoConnection.class));
            }
        });
    }

    /**
     * The index records the student's position in the saved "StudentsModel" list. isAdmin is saved
     * as its string form.
     */
    private void intentToMain(StudentsModel.Student student,int index,boolean notification) {
        Intent intent = new Intent(this, MainActivity.class);
        if (notification){
            intent.putExtra("systemId",systemId);
            intent.putExtra("pageId",pageId);
        }
        MyTools.setShared(Splash.this, "studentId", student.id + "");
        MyTools.setShared(Splash.this, "studentName", student.name);
        MyTools.setShared(Splash.this,"studentImage",student.picpath);
        MyTools.setShared(Splash.this,"parentmobile",student.parentmobile);
        MyTools.setShared(Splash.this, "studentIndex", index + "");
        MyTools.setShared(Splash.this, "isAdmin", student.isadmin + "");
        finish();
        startActivity(intent);

    }
}
