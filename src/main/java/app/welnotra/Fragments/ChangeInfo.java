/*
 * Shows one cached student's details in an editable form and posts the edited values to the web
 * service. onCreateView inflates the layout, and initializeDesign binds the views, fills them
 * through setData, wires the click listeners and then starts the lookup request. setData also
 * starts the class request, so two requests run at once and both share the static loading dialog.
 * Each picker turns the chosen menu index into a server id and stores it as a string field. A
 * change of type, stage, year or kind fetches the class list again. A picked image comes back
 * through onActivityResult as a multipart part, and changeInfo sends every field, with or without
 * that part.
 */
package app.welnotra.Fragments;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Activities.Students;
import app.welnotra.CustomLayouts.CustomButton;
import app.welnotra.CustomLayouts.CustomEditText;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.ImageHandle.CompressObject;
import app.welnotra.ImageHandle.FileOperations;
import app.welnotra.ImageHandle.ImageCompression;
import app.welnotra.Models.ClassesModel;
import app.welnotra.Models.MainResponse;
import app.welnotra.Models.StudentsModel;
import app.welnotra.Models.StudentsSpecificationsModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.WebServices.Api;
import app.welnotra.WebServices.Webservice;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form state is held in fields shared by listeners and network callbacks: id strings, label
 * arrays, the lookup model and the pending image part.
 */
public class ChangeInfo extends Fragment {
    View rootView;
    CustomEditText etName, etId, etAddress, etEmail, etMobile, etEmergencyNumber, etMotherName,
            etMotherJob, etMotherMobile, etFatherJob, etFatherMobile;
    CustomTextView tvReligion, tvEductionType, tvEducationYear, tvEductionLevel, tvEducationKind,
            tvGender, tvClass, tvNationality, tvBusLine, tvBusDirection, tvBirthdate,
            tvMotherJob, tvFatherJob;
    LinearLayout llReligion, llEductionType, llEducationYear, llEductionLevel, llEducationKind,
            llGender, llClass, llNationality, llBusLine, llBusDirection, llMotherJob,
            llFatherJob;
    CustomButton btnSend;
    RelativeLayout rltImage;
    ImageView ivStudent;
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult. They
     * only need to differ from each other.
     */
    public static final int PICK_FROM_CAMERA = 1280;
    public static final int PICK_FROM_GALLERY = 5412;
    /**
     * Server ids kept as text. setData seeds them from the stored student and the pickers
     * overwrite them. changeInfo sends whatever they hold, so a field the user never touches goes
     * back with its original id.
     */
    String gender = "", religion = "", nationality = "", classId = "", busLine = "", busDesination = "",
            educationKind = "", educationType = "", educationLevel = "", educationYear = "",
            imagePath = "", motherJob = "", fatherJob = "", motherJobOther = "", fatherJobOther = "";
    /**
     * Stays null until an image is picked. changeInfo uses that null to choose the request without
     * a file.
     */
    MultipartBody.Part part;
    /**
     * Label arrays stay null until their data arrives, and the click listeners test for null, so
     * an early tap does nothing. Index i of each array matches index i of the model list it came
     * from, and showPopup depends on that to map a choice back to an id.
     */
    String[] genderArr, religionArr, nationalityArr, classesArr, busLineArr, busDesinationArr,
            educationKindArr, educationTypeArr, educationLevelArr, educationYearArr, jobsArr;
    List<ClassesModel.Table> classesModel;
    StudentsSpecificationsModel studentsSpecificationsModel;
    StudentsModel.Student studentInfoModel;
    /**
     * Position in this array matters: changeInfo reads the edit texts by index rather than by
     * field.
     */
    CustomEditText[] etArr;
    CustomTextView[] tvArr;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_change_info, container, false);
        initializeDesign();
        return rootView;
    }

    private void initializeDesign() {
        rltImage = rootView.findViewById(R.id.rlt_image);
        ivStudent = rootView.findViewById(R.id.image_change_info_pic);
        etName = rootView.findViewById(R.id.et_change_info_name);
        tvBirthdate = rootView.findViewById(R.id.tv_change_info_birthdate);
        llGender = rootView.findViewById(R.id.ll_change_info_gender);
        tvGender = rootView.findViewById(R.id.tv_change_info_gender);
        llReligion = rootView.findViewById(R.id.ll_change_info_religion);
        llBusLine = rootView.findViewById(R.id.ll_change_info_bus_line);
        tvBusLine = rootView.findViewById(R.id.tv_change_info_bus_line);
        tvReligion = rootView.findViewById(R.id.tv_change_info_religion);
        llNationality = rootView.findViewById(R.id.ll_change_info_nationality);
        tvNationality = rootView.findViewById(R.id.tv_change_info_nationality);
        llMotherJob = rootView.findViewById(R.id.ll_change_info_mother_job);
        tvMotherJob = rootView.findViewById(R.id.tv_change_info_mother_job);
        llFatherJob = rootView.findViewById(R.id.ll_change_info_father_job);
        tvFatherJob = rootView.findViewById(R.id.tv_change_info_father_job);
        llEducationKind = rootView.findViewById(R.id.ll_change_info_education_kind);
        tvEducationKind = rootView.findViewById(R.id.tv_change_info_education_kind);
        etId = rootView.findViewById(R.id.et_change_info_id);
        etAddress = rootView.findViewById(R.id.et_change_info_address);
        etMobile = rootView.findViewById(R.id.et_change_info_mobile);
        etEmergencyNumber = rootView.findViewById(R.id.et_change_info_emergency_number);
        etEmail = rootView.findViewById(R.id.et_change_info_email);
        llEductionType = rootView.findViewById(R.id.ll_change_info_education_type);
        tvEductionType = rootView.findViewById(R.id.tv_change_info_education_type);
        llEductionLevel = rootView.findViewById(R.id.ll_change_info_education_level);
        tvEductionLevel = rootView.findViewById(R.id.tv_change_info_education_level);
        llEducationYear = rootView.findViewById(R.id.ll_change_info_education_year);
        tvEducationYear = rootView.findViewById(R.id.tv_change_info_education_year);
        tvClass = rootView.findViewById(R.id.tv_change_info_class);
        llClass = rootView.findViewById(R.id.ll_change_info_class);
        llBusDirection = rootView.findViewById(R.id.ll_change_info_bus_direction);
        tvBusDirection = rootView.findViewById(R.id.tv_change_info_bus_direction);
        etMotherName = rootView.findViewById(R.id.et_change_info_mother_name);
        etMotherJob = rootView.findViewById(R.id.et_change_info_mother_job);
        etMotherMobile = rootView.findViewById(R.id.et_change_info_mother_mobile);
        etFatherJob = rootView.findViewById(R.id.et_change_info_father_job);
        etFatherMobile = rootView.findViewById(R.id.et_change_info_father_mobile);
        btnSend = rootView.findViewById(R.id.btn_change_info_send);
        // Order here fixes the indexes changeInfo uses: 0 name, 1 id number, 2 address, 3 mobile,
        // 4 emergency number, 5 email, 6 mother name, 7 mother job, 8 mother mobile, 9 father job,
        // 10 father mobile.
        etArr = new CustomEditText[]{etName, etId, etAddress, etMobile, etEmergencyNumber, etEmail,
                etMotherName, etMotherJob, etMotherMobile, etFatherJob, etFatherMobile};
        tvArr = new CustomTextView[]{tvGender, tvReligion, tvNationality, tvEductionType, tvEductionLevel,
                tvEducationYear, tvBusDirection, tvBirthdate};


        // setData must run first: it seeds the id strings that getClasses, started inside it,
        // sends as filters.
        setData();
        clickListeners();

        // Lookups are requested last. Until they arrive, the label arrays are null and the pickers
        // ignore taps.
        getDataSpecification();
    }

    private void setData() {
        // The anonymous TypeToken subclass keeps the generic List<StudentsModel.Student> type at
        // runtime, so Gson can rebuild the list stored in shared preferences.
        Type type = new TypeToken<List<StudentsModel.Student>>() {
        }.getType();
        List<StudentsModel.Student> students = MyTools.getObjList(getActivity(), "StudentsModel", type);

        // The selected student's position is stored as a string. It must parse as an int and fall
        // inside the cached list, or parseInt or get throws here.
        this.studentInfoModel = students.get(Integer.parseInt(MyTools.getShared(getActivity(), "studentIndex")));
        // String.valueOf turns each numeric id into the text the API expects, for example 3
        // becomes "3".
        religion = String.valueOf(this.studentInfoModel.fkReligionid);
        nationality = String.valueOf(this.studentInfoModel.nationalityid);
        educationType = String.valueOf(this.studentInfoModel.fkEdutypeid);
        educationKind = String.valueOf(this.studentInfoModel.fkEdukindid);
        busDesination = String.valueOf(this.studentInfoModel.busdirection);
        educationLevel = String.valueOf(this.studentInfoModel.fkStageid);
        motherJob = String.valueOf(this.studentInfoModel.fkMotherjobid);
        fatherJob = String.valueOf(this.studentInfoModel.fkFatherjobid);
        gender = String.valueOf(this.studentInfoModel.fkGenderid);
        busLine = String.valueOf(this.studentInfoModel.busline);
        educationYear = String.valueOf(this.studentInfoModel.grade);
        classId = String.valueOf(this.studentInfoModel.pkClassid);


        // Only the "en" language picks the English name; every other language shows nameAr.
        etName.setText(MyTools.getCurrentLanguage(getActivity()).equals("en") ?
                this.studentInfoModel.name : this.studentInfoModel.nameAr);
        tvBirthdate.setText("" + convertDate(this.studentInfoModel.birthdate));
        etId.setText("" + this.studentInfoModel.govstudentid);
        etAddress.setText("" + this.studentInfoModel.address);
        etMobile.setText("" + this.studentInfoModel.parentmobile);
        etEmergencyNumber.setText("" + this.studentInfoModel.parentlandline);
        etEmail.setText("" + this.studentInfoModel.parentmail);
        etMotherName.setText("" + this.studentInfoModel.mothername);
        tvClass.setText("" + this.studentInfoModel.classname);
        tvEductionType.setText("" + this.studentInfoModel.eduType);
        tvEducationKind.setText("" + this.studentInfoModel.eduKind);
        tvEducationYear.setText("" + this.studentInfoModel.grade);
        // A stored direction of 1 shows the home label and any other value shows go. This matches
        // the picker, where go is item 0 and home is item 1 and the item index is saved directly.
        tvBusDirection.setText("" + ((this.studentInfoModel.busdirection == 1) ? (getResources().getString(R.string.home) + "") : (getResources().getString(R.string.go) + "")));
        etMotherMobile.setText("" + this.studentInfoModel.parentlandline);
        etFatherMobile.setText("" + this.studentInfoModel.parentmobile);
        // A stored gender of 1 shows male and any other value shows female. The picker saves index
        // + 1, so male stays "1" and female becomes "2".
        tvGender.setText("" + ((this.studentInfoModel.fkGenderid == 1) ? getResources().getString(R.string.male) : getResources().getString(R.string.fmale)));
        // Glide loads the picture URL in the background and ties the request to this fragment's
        // lifecycle.
        Glide.with(this).load(this.studentInfoModel.picpath).into(ivStudent);

        // Lookup labels use the Arabic fields only for "ar"; any other language falls back to the
        // English fields.
        if (MyTools.getCurrentLanguage(getActivity()).equals("ar")) {
            tvNationality.setText(this.studentInfoModel.nationalityAr);
            tvReligion.setText(this.studentInfoModel.relgnar);
            tvEductionLevel.setText(this.studentInfoModel.stagear);
            tvMotherJob.setText("" + this.studentInfoModel.motherJobar);
            tvFatherJob.setText("" + this.studentInfoModel.fatherJobar);
            tvBusLine.setText("" + this.studentInfoModel.busnameAr);
        } else {
            tvReligion.setText(this.studentInfoModel.relgn);
            tvNationality.setText(this.studentInfoModel.nationality);
            tvEductionLevel.setText(this.studentInfoModel.stage);
            tvMotherJob.setText("" + this.studentInfoModel.motherJobEn);
            tvFatherJob.setText("" + this.studentInfoModel.fatherJobEn);
            tvBusLine.setText("" + this.studentInfoModel.busnameEn);
        }

        // Fetches the classes for the ids seeded above, so the class picker starts with the list
        // that fits the student's current type, kind, stage and grade.
        getClasses();

    }

    private void clickListeners() {

        // Sending reads the current form and id strings; it does not wait for any pending lookup
        // or class request.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeInfo();
            }
        });
        // Tapping the picture area offers gallery or camera; the result returns in
        // onActivityResult.
        rltImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        // The date picker overwrites the birthdate label, and changeInfo sends that text.
        tvBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicer();
            }
        });
        // Each row opens the shared popup with its own type code, and showPopup branches on that
        // code to decide which id and label to update.
        llGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (genderArr != null)
                    showPopup(tvGender, genderArr, 0);
            }
        });
        llReligion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (religionArr != null)
                    showPopup(tvReligion, religionArr, 1);
            }
        });
        llNationality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nationalityArr != null)
                    showPopup(tvNationality, nationalityArr, 2);
            }
        });
        llBusDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busDesinationArr != null)
                    showPopup(tvBusDirection, busDesinationArr, 3);
            }
        });
        llEductionType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (educationTypeArr != null)
                    showPopup(tvEductionType, educationTypeArr, 4);
            }
        });
        llEductionLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (educationLevelArr != null)
                    showPopup(tvEductionLevel, educationLevelArr, 5);
            }
        });
        llEducationYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (educationYearArr != null)
                    showPopup(tvEducationYear, educationYearArr, 6);
            }
        });
        llEducationKind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (educationKindArr != null)
                    showPopup(tvEducationKind, educationKindArr, 7);
            }
        });
        llMotherJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (educationKindArr != null)
                    showPopup(tvMotherJob, jobsArr, 8);
            }
        });
        llFatherJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (educationKindArr != null)
                    showPopup(tvFatherJob, jobsArr, 9);
            }
        });
        llClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classesArr != null)
                    showPopup(tvClass, classesArr, 10);
            }
        });
        // Bus lines come from the lookup model and use type code 11 in showPopup.
        llBusLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busLineArr != null)
                    showPopup(tvBusLine, busLineArr, 11);
            }
        });

    }

    /**
     * Dialog item 0 is the gallery and item 1 is the camera. On Android M and later, each option
     * first checks the runtime permission and, when it is not granted, only shows a toast without
     * launching anything.
     */
    public void selectImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(new CharSequence[]
                        {getResources().getString(R.string.gallery),
                                getResources().getString(R.string.camera)},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        // ACTION_GET_CONTENT with an image MIME type lets any
                                        // content provider supply an image, and the chosen image
                                        // returns as a uri in the result intent.
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        startActivityForResult(intent, PICK_FROM_GALLERY);
                                    } else
                                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.accepet_permissions), Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(intent, PICK_FROM_GALLERY);
                                }
                                break;
                            case 1:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                        // No EXTRA_OUTPUT is given, so the camera returns a small
                                        // bitmap in the extras under "data" instead of a uri.
                                        // onActivityResult handles that case.
                                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
                                    } else
                                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.accepet_permissions), Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
                                }
                                break;

                        }
                    }
                });
        builder.show();
    }

    /**
     * Fetches every lookup list the pickers need for this student. The LinkedHashMap keeps
     * parameters in insertion order, with the procedure name first.
     */
    private void getDataSpecification() {
        MainActivity.loadingDialog.show();
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("SPname", "Mobapp.update_user_lookups");
        map.put("@lang", MyTools.getLang(getActivity()));
        map.put("@studentid", MyTools.getShared(getActivity(), "studentId"));

        Webservice.getInstance(getActivity()).getApi().studentSpecifications(map)
                .enqueue(new Callback<StudentsSpecificationsModel>() {
                    @Override
                    public void onResponse(Call<StudentsSpecificationsModel> call, Response<StudentsSpecificationsModel> response) {
                        // A null body, as for an unsuccessful HTTP status, leaves the arrays null
                        // and the pickers inactive. isAdded guards setArrays because it calls
                        // getResources, which throws once the fragment is detached.
                        if (response.body() != null) {
                            studentsSpecificationsModel = response.body();
                            if (isAdded())
                                setArrays(studentsSpecificationsModel);
                        }
                        // The dialog is dismissed whether or not the body was usable, so it never
                        // stays up after a response.
                        MainActivity.loadingDialog.dismiss();
                        // Passes the first lastupdate timestamp, so the response needs at least
                        // one lastupdate entry.
                        if (isAdded() && response.body() != null)
                            MainActivity.handleConnection(getActivity(), response.body().lastupdate.get(0).datetime);
                    }

                    @Override
                    public void onFailure(Call<StudentsSpecificationsModel> call, Throwable t) {
                        MainActivity.loadingDialog.dismiss();
                        // An IOException means the request never completed at the transport level
                        // and shows the no-internet message; any other throwable, such as a parse
                        // failure, shows the generic error.
                        if (t instanceof IOException) {
                            if (isAdded())
                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        } else {
                            if (isAdded())
                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * This fetches the classes that match the current type, kind, stage and grade. An empty result
     * clears classesArr, so the picker offers no class of an earlier list.
     */
    private void getClasses() {
        // Called from setData and from several picker choices, so calls may overlap. Each call
        // dismisses the shared dialog only in its own callback.
        MainActivity.loadingDialog.show();

        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("SPname", "dbo.DrpDwn_Classes");
        map.put("@fk_schoolID", MyTools.getLang(getActivity()));
        map.put("@fk_typeID", educationType);
        map.put("@fk_kindid", educationKind);
        map.put("@UserID", MyTools.getShared(getActivity(), "studentId"));
        map.put("@FK_stageID", educationLevel);
        map.put("@grade", educationYear);

        Webservice.getInstance(getActivity()).getApi().getClasses(map)
                .enqueue(new Callback<ClassesModel>() {
                    @Override
                    public void onResponse(Call<ClassesModel> call, Response<ClassesModel> response) {
                        if (response.body() != null) {
                            // The class list is kept together with the labels, because the class
                            // picker maps a chosen index back to pkClassid through it.
                            classesModel = response.body().table;
                            // classesArr is null while the last list is empty, so the class picker
                            // ignores taps.
                            if (classesModel.size() != 0) {
                                classesArr = new String[classesModel.size()];
                                for (int i = 0; i < classesArr.length; i++) {
                                    classesArr[i] = classesModel.get(i).classname;
                                }
                            } else
                                classesArr = null;
                        }
                        MainActivity.loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<ClassesModel> call, Throwable t) {
                        // On failure the earlier classesArr and classesModel stay as they were.
                        MainActivity.loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Menu item ids are the array indexes, so item.getItemId() points back into the same model
     * list the labels were built from. For example, choosing the third religion gives id 2 and
     * stores relgion.get(2).pkRelgnid.
     */
    private void showPopup(View view, String[] labels, final int type) {
        PopupMenu popup = new PopupMenu(getActivity(), view, Gravity.BOTTOM);

        for (int i = 0; i < labels.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, labels[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (type == 0) {
                    // Item 0 male becomes "1" and item 1 female becomes "2", the same encoding
                    // setData reads.
                    gender = item.getItemId() + 1 + "";
                    tvGender.setText(item.getTitle() + "");
                } else if (type == 1) {
                    religion = studentsSpecificationsModel.relgion.get(item.getItemId()).pkRelgnid + "";
                    tvReligion.setText(item.getTitle() + "");
                } else if (type == 2) {
                    nationality = studentsSpecificationsModel.nationalities.get(item.getItemId()).id + "";
                    tvNationality.setText(item.getTitle() + "");
                } else if (type == 3) {
                    // Direction is stored as the raw index: go is "0" and home is "1".
                    busDesination = item.getItemId() + "";
                    tvBusDirection.setText(item.getTitle() + "");
                } else if (type == 4) {
                    educationType = studentsSpecificationsModel.educationTypes.get(item.getItemId()).id + "";
                    tvEductionType.setText(item.getTitle() + "");
                    // A new type changes the class filter, so the class list is fetched again. The
                    // earlier classId stays in place until another class is picked.
                    getClasses();
                } else if (type == 5) {
                    educationLevel = studentsSpecificationsModel.stages.get(item.getItemId()).id + "";
                    tvEductionLevel.setText(item.getTitle() + "");
                    getClasses();
                } else if (type == 6) {
                    educationYear = studentsSpecificationsModel.years.get(item.getItemId()).id + "";
                    tvEducationYear.setText(item.getTitle() + "");
                    getClasses();

                } else if (type == 7) {
                    educationKind = studentsSpecificationsModel.educationKinds.get(item.getItemId()).id + "";
                    getClasses();
                    tvEducationKind.setText(item.getTitle() + "");
                } else if (type == 8) {
                    // the last entry is "other": switch to a free-text field
                    if (item.getItemId() == jobsArr.length - 1) {
                        jobHandle(llMotherJob, etMotherJob, motherJob, false);
                    } else {
                        motherJob = studentsSpecificationsModel.parentjobs.get(item.getItemId()).pkJobid + "";
                        tvMotherJob.setText(item.getTitle() + "");
                    }
                } else if (type == 9) {
                    if (item.getItemId() == jobsArr.length - 1) {
                        jobHandle(llFatherJob, etFatherJob, fatherJob, true);
                    } else {
                        fatherJob = studentsSpecificationsModel.parentjobs.get(item.getItemId()).pkJobid + "";
                        tvFatherJob.setText(item.getTitle() + "");
                    }
                } else if (type == 10) {
                    // Uses the class list from the most recent getClasses response, which built
                    // the labels shown in this popup.
                    classId = classesModel.get(item.getItemId()).pkClassid + "";
                    tvClass.setText(item.getTitle() + "");
                } else if (type == 11) {
                    busLine = studentsSpecificationsModel.busname.get(item.getItemId()).busid + "";
                    tvBusLine.setText(item.getTitle() + "");
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * Hides the job picker row, shows the free-text field, focuses it and forces the soft keyboard
     * open. Each call adds another TextWatcher, and from then on every edit copies the full text
     * into motherJobOther or fatherJobOther.
     */
    private void jobHandle(LinearLayout llLayout, CustomEditText customEditText, String job, final boolean father) {
        llLayout.setVisibility(View.GONE);
        customEditText.setVisibility(View.VISIBLE);
        customEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        customEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The father flag decides which of the two other-job strings this field fills.
                if (father)
                    fatherJobOther = s.toString();
                else
                    motherJobOther = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The dialog opens at today's date rather than the stored birthdate.
     */
    private void datePicer() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                android.app.AlertDialog.THEME_HOLO_DARK, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based, hence the + 1. Parts are not zero-padded, so 5
                // March 2010 becomes "2010-3-5", while setData shows "2010-03-05". Either form is
                // sent as @birthdate.
                tvBirthdate.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        }, year, month, day);
        dpd.show();
    }

    /**
     * Builds the picker labels from the lookup response. Gender and bus direction are fixed
     * two-item arrays from resources, and every other array is sized to its list so indexes line
     * up with the models.
     */
    private void setArrays(StudentsSpecificationsModel studentsSpecificationsModel) {

        genderArr = new String[]{getResources().getString(R.string.male),
                getResources().getString(R.string.fmale)};
        busDesinationArr = new String[]{getResources().getString(R.string.go),
                getResources().getString(R.string.home),};
        // An empty list gives a zero-length array that is not null, so its picker still opens,
        // with no items.
        religionArr = new String[studentsSpecificationsModel.relgion.size()];
        educationLevelArr = new String[studentsSpecificationsModel.stages.size()];
        educationTypeArr = new String[studentsSpecificationsModel.educationTypes.size()];
        educationKindArr = new String[studentsSpecificationsModel.educationKinds.size()];
        educationYearArr = new String[studentsSpecificationsModel.years.size()];
        nationalityArr = new String[studentsSpecificationsModel.nationalities.size()];
        busLineArr = new String[studentsSpecificationsModel.busname.size()];
        // The extra last slot holds the "other" choice that switches to free text.
        jobsArr = new String[studentsSpecificationsModel.parentjobs.size() + 1];

        if (studentsSpecificationsModel.relgion.size() != 0) {
            for (int i = 0; i < religionArr.length; i++) {
                religionArr[i] = String.valueOf(studentsSpecificationsModel.relgion.get(i).relgion);
            }
        }
        if (studentsSpecificationsModel.stages.size() != 0) {
            for (int i = 0; i < busLineArr.length; i++) {
                busLineArr[i] = String.valueOf(studentsSpecificationsModel.busname.get(i).bus);
            }
        }
        if (studentsSpecificationsModel.stages.size() != 0) {
            for (int i = 0; i < educationYearArr.length; i++) {
                educationYearArr[i] = String.valueOf(studentsSpecificationsModel.years.get(i).name);
            }
        }
        if (studentsSpecificationsModel.educationKinds.size() != 0) {
            for (int i = 0; i < educationTypeArr.length; i++) {
                educationTypeArr[i] = String.valueOf(studentsSpecificationsModel.educationTypes.get(i).name);
            }
        }
        if (studentsSpecificationsModel.years.size() != 0) {
            for (int i = 0; i < educationLevelArr.length; i++) {
                educationLevelArr[i] = studentsSpecificationsModel.stages.get(i).name;
            }
        }
        if (studentsSpecificationsModel.nationalities.size() != 0) {
            for (int i = 0; i < nationalityArr.length; i++) {
                nationalityArr[i] = studentsSpecificationsModel.nationalities.get(i).name;
            }
        }
        if (studentsSpecificationsModel.educationKinds.size() != 0) {
            for (int i = 0; i < educationKindArr.length; i++) {
                educationKindArr[i] = studentsSpecificationsModel.educationKinds.get(i).name;
            }
        }
        if (studentsSpecificationsModel.parentjobs.size() != 0) {
            for (int i = 0; i < jobsArr.length; i++) {
                // The last slot always gets the "other" label. The others take the Arabic job name
                // for "ar" and the English one otherwise.
                if (i == jobsArr.length - 1) {
                    jobsArr[i] = getResources().getString(R.string.other);
                } else {
                    if (MyTools.getCurrentLanguage(getActivity()).equals("ar"))
                        jobsArr[i] = studentsSpecificationsModel.parentjobs.get(i).jobAr;
                    else
                        jobsArr[i] = studentsSpecificationsModel.parentjobs.get(i).jobEn;
                }
            }
        }
    }

    /**
     * Builds the update request from the edit texts, by etArr index, and from the id strings,
     * whether seeded by setData or changed by a picker.
     */
    private void changeInfo() {
        MainActivity.loadingDialog.show();
        HashMap<String, String> map = new LinkedHashMap<>();

        map.put("SPname", "MobApp.update_student_details");
        map.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        map.put("@name", etArr[0].getText().toString());
        map.put("@type_id", gender);
        map.put("@religion_id", religion);
        map.put("@nationality_id", nationality);
        map.put("@ssn", etArr[1].getText().toString());
        map.put("@address", etArr[2].getText().toString());
        map.put("@mobile_number", etArr[3].getText().toString());
        map.put("@hot_number", etArr[4].getText().toString());
        map.put("@email", etArr[5].getText().toString());
        map.put("@education_type_id", educationType);
        map.put("@class", classId);
        map.put("@buss_Line", busLine);
        map.put("@buss_direction", busDesination);
        map.put("@mother_Name", etArr[6].getText().toString());
        // Index 8 is the mother mobile field in etArr.
        map.put("@mother_mobile", etArr[8].getText().toString());
        map.put("@mother_job", motherJob);
        map.put("@father_job", fatherJob);
        map.put("@FatherJobOther", fatherJobOther);
        map.put("@MotherJobOther", motherJobOther);
        map.put("@year", educationYear);
        map.put("@stageid", educationLevel);
        map.put("@education_kind_id", educationKind);
        map.put("@birthdate", tvBirthdate.getText().toString());
        // Map keys are unique, so these puts replace the job ids set above. With motherJobOther
        // "Nurse", the request carries @mother_job "0" and @MotherJobOther "Nurse".
        if (!motherJobOther.isEmpty())
            map.put("@mother_job", "0");
        if (!fatherJobOther.isEmpty())
            map.put("@father_job", "0");

        Call<MainResponse> call;
        Api api = Webservice.getInstance(getActivity()).getApi();
        // With no picked image, "-1" is sent as the picture name on the call without a file.
        // Otherwise the generated upload name goes as @PicName, and the same name is the part's
        // filename.
        if (part == null) {
            map.put("@PicName", "-1");
            call = api.updateInfo(map);
        } else {
            map.put("@PicName", imagePath);
            call = api.updateInfo(part, map);
        }
        call.enqueue(new Callback<MainResponse>() {
            @Override
            public void onResponse(Call<MainResponse> call, Response<MainResponse> response) {
                if (response.body() != null && isAdded()) {
                    // Success is read only from the first state entry's text. Any other value
                    // shows the generic error.
                    if (response.body().state.get(0).state.equals("success")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.student_data_changed), Toast.LENGTH_LONG).show();
                        Toast.makeText(getActivity(), getResources().getString(R.string.student_data_changed), Toast.LENGTH_LONG).show();
                        // getActivity() is still usable right after finish(), because the activity
                        // is only destroyed later, so the next line can still start the student
                        // list screen.
                        getActivity().finish();
                        MyTools.startActivity(getActivity(), Students.class, null);
                    } else {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                    }
                } else if (isAdded()) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                }

                // Dismissed on every response path, including after the fragment is detached.
                MainActivity.loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MainResponse> call, Throwable t) {
                // Same split as the lookup request: an IOException means no connection, anything
                // else is a generic error.
                MainActivity.loadingDialog.dismiss();
                if (t instanceof IOException) {
                    if (isAdded())
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    if (isAdded())
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * This converts the stored "dd/MM/yyyy" birthdate to "yyyy-MM-dd". For example, "05/03/2010"
     * becomes "2010-03-05". A parse failure is logged, and formatting the null date then throws.
     */
    private String convertDate(String date) {
        // A fixed English locale keeps digit parsing and output in ASCII even when the device uses
        // Arabic.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date newDate = null;
        try {
            newDate = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);


        return outputFormat.format(newDate);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two image request codes with a non-null intent are handled. A cancelled pick
        // usually returns no intent and is ignored.
        if ((requestCode == PICK_FROM_CAMERA || requestCode == PICK_FROM_GALLERY) && data != null) {
            Uri uri = data.getData();
            if (uri == null || data == null) {
                // camera results carry a thumbnail bitmap instead of a uri
                Bitmap photo;
                // A camera result has no uri, so its thumbnail bitmap is saved to the cache and
                // the resulting uri is put back into the intent. The steps below then read the
                // image the same way for both sources.
                if (data.getExtras() != null) {
                    photo = (Bitmap) data.getExtras().get("data");
                    uri = MyTools.saveBitmapToCache(getActivity(), photo);
                } else
                    uri = data.getData();
                data.setData(uri);
            }
            // Resolves the content uri to a file path, which the compression step, the upload body
            // and the extension lookup all use.
            imagePath = new FileOperations().getPath(getActivity(), data.getData());
            File file = new File(imagePath);
            // The preview shows the bitmap returned by compression, while the request body on the
            // next line is built from the file at the resolved path.
            CompressObject compressObject = new ImageCompression(getActivity()).compressImage(imagePath, file.getName());
            ivStudent.setImageBitmap(compressObject.getImage());
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The extension comes from the file path, for example "photo.jpg" gives "jpg".
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(imagePath)).toString());
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            // Replaces the local path with the upload name: student id, then seconds since the
            // epoch, then the extension. With id "42", 1700000000 seconds and "jpg", the name is
            // "421700000000.jpg".
            imagePath = MyTools.getShared(getActivity(), "studentId") + timeStamp + "." + extension;
            // The part's form field is "@file_path" and its filename is the generated name.
            // changeInfo sends that name again as @PicName and uses this part's presence to choose
            // the multipart call.
            part = MultipartBody.Part.createFormData("@file_path", imagePath, requestFile);
        }
    }
}
