package app.welnotra.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import app.welnotra.Adapters.StudentsAdapter;
import app.welnotra.Models.StudentsModel;
import app.welnotra.Models.SubscribersModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.Utils.RcvItemClickListener;
import app.welnotra.Utils.TwoButtonsListener;
import app.welnotra.WebServices.Webservice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the children of the stored phone, loaded from the server and stored as "StudentsModel"; a
 * tap opens MainActivity for that child. With the extra fromSimulation the list is loaded for the
 * admin's entry txtAsAdmin.
 */
public class Students extends AppCompatActivity implements RcvItemClickListener {
    RecyclerView rcvStudents;
    StudentsAdapter studentsAdapter;
    List<StudentsModel.Student> studentsList = new ArrayList<>();
    Dialog dialog, deleteDialog;
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.changeLanguage(MyTools.getCurrentLanguage(Students.this), Students.this);
        setContentView(R.layout.activity_students);
        MyTools.setHeaderFooterColor(this);
        initializeDesign();
    }

    //Design initialization
    private void initializeDesign() {
        rcvStudents = (RecyclerView) findViewById(R.id.rcv_students);
        rcvStudents.setLayoutManager(new LinearLayoutManager(this));
        dialog = MyTools.createLoadingBar(this);
        // This phone, without "+", as Splash sends it
        phone = MyTools.getShared(this, "userMobile").replace("+", "");
        // The children are asked for again, so details changed since Splash show
        getStudents(getIntent().getBooleanExtra("fromSimulation", false)
                ? getIntent().getStringExtra("txtAsAdmin") : phone);
    }

    private void setList() {
        studentsAdapter = new StudentsAdapter(studentsList, this, this);
        rcvStudents.setAdapter(studentsAdapter);
    }

    //Data request from Web service; a success replaces the stored list
    private void getStudents(String phoneOrId) {
        dialog.show();
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp.get_students");
        params.put("@phone", phoneOrId);
        Webservice.getInstance(this).getApi().getStudents(params).enqueue(new Callback<StudentsModel>() {
            @Override
            public void onResponse(Call<StudentsModel> call, Response<StudentsModel> response) {
                if (response.body() != null) {
                    if (response.body().state.get(0).state.equals("success")) {
                        MyTools.storeArayList(Students.this, response.body().students, "StudentsModel");
                        studentsList = response.body().students;
                    } else {
                        // The entry matches no child
                        Toast.makeText(Students.this, getResources().getString(R.string.wrong_phone) + "", Toast.LENGTH_LONG).show();
                        studentsList = new ArrayList<>();
                    }
                    setList();
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<StudentsModel> call, Throwable t) {
                dialog.dismiss();
                if (t instanceof IOException) {
                    Toast.makeText(Students.this, getResources().getString(R.string.no_internet) + "", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Students.this, getResources().getString(R.string.error_occurred) + "", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //This phone stops following the child; the list is then loaded again
    private void deleteStudent(StudentsModel.Student student) {
        dialog.show();
        HashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("spname", "MobApp.delete_follower");
        fields.put("@student_id", student.id + "");
        fields.put("@phonenumber", phone);
        Webservice.getInstance(this).getApi().addSubscribers(fields).enqueue(new Callback<SubscribersModel>() {
            @Override
            public void onResponse(Call<SubscribersModel> call, Response<SubscribersModel> response) {
                dialog.dismiss();
                if (response.body() != null && response.body().state.get(0).state.equals("success")) {
                    getStudents(phone);
                } else {
                    Toast.makeText(Students.this, getResources().getString(R.string.error_occurred) + "", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SubscribersModel> call, Throwable t) {
                dialog.dismiss();
                if (t instanceof IOException) {
                    Toast.makeText(Students.this, getResources().getString(R.string.no_internet) + "", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Students.this, getResources().getString(R.string.error_occurred) + "", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //Same shared values as Splash.intentToMain
    @Override
    public void rcvItemClickListener(View v, int position) {
        StudentsModel.Student student = studentsList.get(position);
        MyTools.setShared(Students.this, "studentId", student.id + "");
        MyTools.setShared(Students.this, "studentName", student.name);
        MyTools.setShared(Students.this, "studentImage", student.picpath);
        MyTools.setShared(Students.this, "parentmobile", student.parentmobile);
        MyTools.setShared(Students.this, "studentIndex", position + "");
        MyTools.setShared(Students.this, "isAdmin", student.isadmin + "");
        Intent intent = new Intent(Students.this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    @Override
    public void delete(View v, int position) {
        final StudentsModel.Student student = studentsList.get(position);
        deleteDialog = MyTools.twoButtonDialog(this, getResources().getString(R.string.confirm),
                getResources().getString(R.string.delete_number, phone, student.name),
                new TwoButtonsListener() {
                    @Override
                    public void yes() {
                        deleteStudent(student);
                        deleteDialog.dismiss();
                    }

                    @Override
                    public void no() {
                        deleteDialog.dismiss();
                    }
                });
        deleteDialog.show();
    }
}
