/*
 * Lets a student ask for a meeting with a department, or view an earlier request read-only when
 * the arguments carry one. In new-request mode, getData loads the department lookups into
 * departsArr, the popup sets departId, the user may attach one file from the gallery, the camera
 * or a file picker and record a voice note, and sendDate posts everything as plain or multipart
 * data. filePart is the shared upload list: onActivityResult fills slot 0 with the file and
 * sendDate fills slot 1 with the voice. The recorder, the elapsed-time display, the player and the
 * seek bar poll share mRecorder, mPlayer, voiceName, isPlaying and lastProgress, and are shut down
 * through stopRecording and stopPlaying.
 */
package app.welnotra.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.welnotra.Activities.MainActivity;
import app.welnotra.CustomLayouts.CustomButton;
import app.welnotra.CustomLayouts.CustomEditText;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.ImageHandle.FileOperations;
import app.welnotra.Models.DepartmentsModel;
import app.welnotra.Models.MainResponse;
import app.welnotra.Models.PreviousDatesModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.Utils.TwoButtonsListener;
import app.welnotra.WebServices.Api;
import app.welnotra.WebServices.Webservice;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One listener serves every clickable view; onClick tells them apart by comparing the clicked view
 * against the stored fields.
 */
public class OrderDate extends Fragment implements View.OnClickListener {

    View rootView;
    CustomTextView tvFileName, tvAttachedFileName, tvDeparts, tvReplayMessage;
    CustomButton btnSend;
    CustomEditText etMessage;
    ImageView ivGif;
    private LinearLayout llFile, llDeparts, llAttachedFile;

    private ImageView imageViewPlay;
    private ImageView imageViewStop;
    private LinearLayout linearLayoutPlay;
    /**
     * Non-null only while a recording runs; startRecording creates it and stopRecording releases
     * and clears it.
     */
    private MediaRecorder mRecorder;
    /**
     * Non-null only while a clip is loaded for playback; each play builds a new one and
     * stopPlaying releases it.
     */
    private MediaPlayer mPlayer;
    /**
     * Null until a recording starts, and set back to null when the recorder fails to start or stop
     * throws, so a tap on play then only resets the player.
     */
    private String voiceName = null;
    public static final int PICK_FROM_CAMERA = 1280;
    private Chronometer chronometer;
    private ImageView imageViewRecord;
    private LinearLayout linearLayoutRecorder;

    private SeekBar seekBar;
    /**
     * Playback position in milliseconds, which is also the seek bar progress because the bar's max
     * is set to the clip's duration.
     */
    private int lastProgress = 0;
    private Handler mHandler = new Handler();
    private int RECORD_AUDIO_REQUEST_CODE = 123;
    private boolean isPlaying = false;
    /**
     * Becomes true only when sendDate gets a success reply.
     */
    private boolean requestSent=false;
    View viRecord;
    DepartmentsModel departmentsModel;
    /**
     * Empty until a department is picked from the popup; the send button refuses to send while it
     * stays empty.
     */
    String departId = "";
    /**
     * Stays null until the lookup call succeeds, which keeps the department popup from opening
     * before then.
     */
    String[] departsArr;
    public static final int PICK_FROM_GALLERY = 5412;
    public static final int ACTION_GET_CONTENT = 1265;
    /**
     * When non-null, the screen shows this earlier request read-only instead of a new form.
     */
    PreviousDatesModel.GetOldMeeting oldMeeting = null;
    /**
     * Null until a file is picked; after that it holds the upload name built from the student id
     * and the file name.
     */
    String imagePath = null;
    /**
     * Part list for the multipart call; it may hold null slots, which sendDate leaves out of its
     * count before it picks a request form.
     */
    List<MultipartBody.Part> filePart = new ArrayList<>();
    /**
     * Confirmation dialog for cancelling oldMeeting, built once in initializeDesign.
     */
    Dialog dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be set before initializeDesign, which looks up every view through it.
        rootView = inflater.inflate(R.layout.fragment_order_date, container, false);
        initializeDesign();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the screen frees the microphone, the timer, the player and the seek bar poll.
        if (mRecorder != null)
            stopRecording();
        if (mPlayer != null)
            stopPlaying();
    }

    private void initializeDesign() {


        // getArguments must return a Bundle here, or this line throws. With fromDates true, or
        // with no oldMeetings entry, oldMeeting stays null and the screen opens as a new request.
        if (!getArguments().getBoolean("fromDates", false)) {
            oldMeeting = (PreviousDatesModel.GetOldMeeting) getArguments().getSerializable("oldMeetings");
        }



        // Every view is looked up before getData or setPreviousData runs, since both write into
        // these views.
        ivGif                     = rootView.findViewById(R.id.iv_gif);
        llAttachedFile            = rootView.findViewById(R.id.ll_order_date_attached_file);
        tvFileName                = rootView.findViewById(R.id.tv_order_date_file_name);
        tvAttachedFileName        = rootView.findViewById(R.id.tv_new_poll_attached_file);



        viRecord                  = rootView.findViewById(R.id.view_order_date_record);
        btnSend                   = rootView.findViewById(R.id.btn_order_date_send);
        etMessage                 = rootView.findViewById(R.id.et_order_date_message);
        tvReplayMessage           = rootView.findViewById(R.id.tv_order_date_message_replay);
        llFile                    = rootView.findViewById(R.id.ll_order_date_upload_file);
        tvDeparts                 = rootView.findViewById(R.id.tv_order_date_mangment);
        llDeparts                 = rootView.findViewById(R.id.ll_order_date_mangment);

        linearLayoutRecorder      = (LinearLayout) rootView.findViewById(R.id.linearLayoutRecorder);
        chronometer               = (Chronometer) rootView.findViewById(R.id.chronometerTimer);
        imageViewRecord           = (ImageView) rootView.findViewById(R.id.imageViewRecord);
        imageViewStop             = (ImageView) rootView.findViewById(R.id.imageViewStop);
        imageViewPlay             = (ImageView) rootView.findViewById(R.id.imageViewPlay);
        linearLayoutPlay          = (LinearLayout) rootView.findViewById(R.id.linearLayoutPlay);
        seekBar                   = (SeekBar) rootView.findViewById(R.id.seekBar);

        // This one test chooses the mode: load the department list for a new request, or fill the
        // form from the earlier one.
        if (oldMeeting == null) {
            getData();
        } else
            setPreviousData();


        // Listeners are attached in both modes; onClick then checks oldMeeting to decide between
        // editing and opening the stored files.
        clickListeners();

        // Confirming this dialog cancels oldMeeting by id, so the send button shows it only once
        // requestSent is true and oldMeeting is set.
        dialog=MyTools.twoButtonDialog(getActivity(), getResources().getString(R.string.warning), getResources().getString(R.string.will_be_canceled), new TwoButtonsListener() {
            @Override
            public void yes() {
                // cancelDate dismisses this dialog itself once a reply arrives while the screen is
                // still attached.
                cancelDate();
            }

            @Override
            public void no() {
                dialog.dismiss();
            }
        });
    }

    private void setPreviousData() {
        // Fills the form from the earlier request and locks it. reply, responsefile, uservoicefile
        // and userfile are read with isEmpty or equals, so each must be non-null here.
        etMessage.setText("" + oldMeeting.name);
        tvDeparts.setText("" + oldMeeting.department);
        if(!oldMeeting.reply.isEmpty()) {
            tvReplayMessage.setText("" + oldMeeting.reply);
            tvReplayMessage.setMovementMethod(new ScrollingMovementMethod());
        }
        etMessage.setEnabled(false);
        tvReplayMessage.setEnabled(false);
        tvReplayMessage.setVisibility(View.VISIBLE);
        // Hiding the send button keeps a stored request from being sent again.
        btnSend.setVisibility(View.GONE);
        if (!oldMeeting.responsefile.equals("")) {

            llAttachedFile.setVisibility(View.VISIBLE);
            llAttachedFile.setOnClickListener(this);
            // Shows only the last path segment: a responsefile of a/b/reply.pdf splits into three
            // pieces and shows reply.pdf, while a value with no slash shows whole.
            String[] replyFile=oldMeeting.responsefile.split("/");
            tvAttachedFileName.setText(""+replyFile[replyFile.length-1]);

        }   else
            llAttachedFile.setVisibility(View.GONE);

        if (!oldMeeting.uservoicefile.equals("")) {
            // In this mode the record button turns into a play icon, and onClick opens
            // uservoicefile as a web page instead of recording.
            imageViewRecord.setVisibility(View.VISIBLE);
            imageViewRecord.setImageResource(R.mipmap.ic_play);
        } else {
            imageViewRecord.setVisibility(View.GONE);
        }

        if (!oldMeeting.userfile.equals("")) {
            // Tapping this row now opens userfile through onClick rather than the picker.
            llFile.setVisibility(View.VISIBLE);
            String[] name = oldMeeting.userfile.split("/");
            tvFileName.setText("" + name[name.length - 1]);
        } else {
            llFile.setVisibility(View.GONE);
        }

    }

    /**
     * llAttachedFile is left out here because setPreviousData registers it only when a reply file
     * exists.
     */
    private void clickListeners() {
        imageViewRecord.setOnClickListener(this);
        imageViewStop.setOnClickListener(this);
        imageViewPlay.setOnClickListener(this);
        llFile.setOnClickListener(this);
        llDeparts.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    /**
     * Asks the server for the department lookups by stored procedure name and hands a success
     * reply to setArrays. The loading dialog shown here is dismissed in both callbacks.
     */
    private void getData() {
        MainActivity.loadingDialog.show();
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp.ask_for_meeting_lookups");
        Webservice.getInstance(getActivity()).getApi()
                .getDeparts(params).enqueue(new Callback<DepartmentsModel>() {
            @Override
            public void onResponse(Call<DepartmentsModel> call, Response<DepartmentsModel> response) {
                // isAdded guards against a reply that arrives after the fragment has left its
                // activity, when getActivity and getResources can no longer be used.
                if (response.body() != null && isAdded()) {
                    // Anything but a first state of success leaves departsArr null, so the
                    // department row stays inert.
                    if (response.body().state.size() > 0 && response.body().state.get(0).state.equals("success")) {
                        departmentsModel = response.body();
                        setArrays(departmentsModel);
                    }
                }
                MainActivity.loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<DepartmentsModel> call, Throwable t) {
                MainActivity.loadingDialog.dismiss();
                // Only network errors get a message; any other failure just closes the loading
                // dialog.
                if (t instanceof IOException) {
                    if (isAdded())
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the request from the message, departId, the picked file and the recording, then posts
     * it with or without file parts.
     */
    private void sendDate() {
        MainActivity.loadingDialog.show();
         RequestBody requestFile;
         MultipartBody.Part body;
        // index 0 is reserved for the attached file, so the voice part goes to index 1
        if ( filePart.size()== 0)
            filePart.add(0, null);
        // voiceName keeps the recording's path on the device, for playing it and for a send again
        String voicePath = null;
        if (voiceName != null) {
            File file = new File(voiceName);
                requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The upload name puts the student id in front of the file name: student 42 and
                // file 123.mp3 give 42_meeting_123.mp3. The same name goes into the part and into
                // the @voice_path param.
                voicePath =  MyTools.getShared(getActivity(), "studentId") + "_meeting_" + file.getName();
                body = MultipartBody.Part.createFormData("@voice_path", voicePath, requestFile);
                // The voice part goes to index 1, after any attached file at index 0. A second
                // send replaces the one the earlier send put there.
                if (filePart.size() > 1)
                    filePart.set(1, body);
                else
                    filePart.add(1, body);
        }
        Call<MainResponse> call;
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp.ask_for_meeting");
        params.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        // With no file picked, imagePath is null and string concatenation sends the text null;
        // voicePath below behaves the same way when there is no recording.
        params.put("@file_path", "" + imagePath);
        params.put("@voice_path", "" + voicePath);
        // departId is non-empty here, because onClick calls sendDate only after checking it.
        params.put("@department_id", "" + departId);
        params.put("@message", etMessage.getText().toString());

        Api api = Webservice.getInstance(getActivity()).getApi();
        int selectedFilesCount = 0;
        // Counts the real parts among the slots: [null] gives 0, [null, voice] gives 1 and [file,
        // voice] gives 2.
        for (int i = 0; i < filePart.size(); i++) {
            if (filePart.get(i) != null)
                selectedFilesCount = selectedFilesCount + 1;
        }
        Log.d("sendDate: ", "" + selectedFilesCount);
        // A count of zero picks the plain overload; otherwise the multipart overload gets filePart
        // as it is.
        if (selectedFilesCount == 0)
             call = api.askForDate(params);
        else
            call = api.askForDate(filePart, params);

            call.enqueue(new Callback<MainResponse>() {
            @Override
            public void onResponse(Call<MainResponse> call, Response<MainResponse> response) {
                // A reply that finds the screen gone (the phone turned, say) only closes the dialog.
                if (response.body() != null && isAdded()) {
                    // A reply with an empty state list shows nothing and only closes the loading
                    // dialog.
                    if (response.body().state.size() > 0) {
                        if (response.body().state.get(0).state.equals("success")) {
                            requestSent=true;
                            // On success the Dates screen replaces this one, and the toast shows
                            // over it.
                            MyTools.replaceFragmentStack(getActivity(), new Dates(), null, R.id.frame_container);
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.message_sent), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                    }
                } else if (isAdded())
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_LONG).show();

                MainActivity.loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MainResponse> call, Throwable t) {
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
     * Assigned in countDown after each successful recording start; stopRecording cancels it.
     */
    CountDownTimer countDownTimer;

    /**
     * Cancels the earlier request by its id for the current student id, so oldMeeting must be
     * non-null when this runs.
     */
    private  void cancelDate(){
        MainActivity.loadingDialog.show();
        HashMap<String ,String> params=new LinkedHashMap<>();
        params.put("SPname","MobApp.cancel_metting");
        params.put("@student_id",MyTools.getShared(getActivity(),"studentId"));
        params.put("@metting_id",String.valueOf(oldMeeting.id));

        Webservice.getInstance(getActivity()).getApi()
                .cancelMeeting(params).enqueue(new Callback<MainResponse>() {
            @Override
            public void onResponse(Call<MainResponse> call, Response<MainResponse> response) {
                if (response.body() != null && isAdded()) {
                  // A missing state value is skipped before equals is called on it.
                  if (response.body().state.size() > 0 && response.body().state.get(0).state != null){
                      if (response.body().state.get(0).state.equals("success")){
                          Toast.makeText(getActivity(),""+getResources().getString(R.string.canceled_successfully),Toast.LENGTH_SHORT).show();
                      } else {
                          // A reply other than success shows the same check_internet text as a
                          // network error.
                          Toast.makeText(getActivity(),""+getResources().getString(R.string.check_internet),Toast.LENGTH_SHORT).show();
                      }
                  }
                  // The confirmation dialog closes only when the reply has a body and the screen
                  // is attached; otherwise only the loading dialog closes.
                  dialog.dismiss();
                }
                MainActivity.loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MainResponse> call, Throwable t) {
                MainActivity.loadingDialog.dismiss();
                if (t instanceof IOException){
                    if (isAdded())
                    Toast.makeText(getActivity(),""+getResources().getString(R.string.check_internet),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows one menu item per department name, anchored under the given view.
     */
    private void showPopup(View view, String[] stringArray) {

        PopupMenu popupMenu = new PopupMenu(getActivity(), view, Gravity.BOTTOM);

        for (int i = 0; i < stringArray.length; i++) {
            // The item id is the array index, which the listener below uses to find the department
            // in the model list; this works because setArrays filled departsArr in list order.
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, stringArray[i]);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Picking the third item gives id 2, so departId becomes the id of
                // deparemtns.get(2).
                departId = String.valueOf(departmentsModel.deparemtns.get(item.getItemId()).id);
                tvDeparts.setText("" + item.getTitle());

                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Builds the popup labels in list order, taking nameAr when the app language is ar and name
     * otherwise. An empty list yields an empty, non-null array.
     */
    private void setArrays(DepartmentsModel model) {
        departsArr = new String[model.deparemtns.size()];
        if(model.deparemtns.size() != 0){
            for (int i = 0; i < departsArr.length; i++) {
                if (MyTools.getCurrentLanguage(getActivity()).equals("ar"))
                    departsArr[i] = model.deparemtns.get(i).nameAr;
                else
                    departsArr[i] = model.deparemtns.get(i).name;
            }
        }
    }

    /**
     * requestCode is passed to startActivityForResult. onActivityResult tells the generic file picker apart by
     * ACTION_GET_CONTENT.
     */
    private void openFile(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        // Any MIME type is allowed, only openable items are listed, and EXTRA_LOCAL_ONLY asks for
        // content already on the device.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        startActivityForResult(intent, requestCode);
    }

    /**
     * Offers gallery, camera or file, whose list positions 0, 1 and 2 drive the switch below. Each
     * choice starts a picker with its own request code, which onActivityResult uses to pick a
     * branch.
     */
    public void selectImage() {

        AlertDialog.Builder builder =new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
        TextView title=new TextView(getActivity());
        title.setText(getResources().getString(R.string.files_dialog_title));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        title.setLayoutParams(params);
        title.setTextSize(16);
        title.setTypeface(null, Typeface.BOLD);
        builder.setCustomTitle(title);
        builder.setItems(new CharSequence[]{getResources().getString(R.string.gallery),
                getResources().getString(R.string.camera), getResources().getString(R.string.file)},
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                Intent takePictureIntent;
                switch (item) {
                    case 0:
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // From API level M on, the permission is only checked here, not
                            // requested; without it the user gets a toast and no picker opens.
                            // Older versions grant permissions at install, so they launch
                            // directly.
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intent, PICK_FROM_GALLERY);
                            } else {
                                Toast.makeText(getActivity(),""+getResources().getString(R.string.accepet_permissions),Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intent, PICK_FROM_GALLERY);
                        }
                        break;

                    case 1:
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                // With no output uri in the intent, the camera app returns its
                                // picture in the result extras, which onActivityResult reads.
                                takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult( takePictureIntent, PICK_FROM_CAMERA);
                            } else {
                                Toast.makeText(getActivity(),""+getResources().getString(R.string.accepet_permissions),Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult( takePictureIntent, PICK_FROM_CAMERA);

                        }
                        break;

                    case 2:
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                openFile(ACTION_GET_CONTENT);
                            }else {
                                Toast.makeText(getActivity(),""+getResources().getString(R.string.accepet_permissions),Toast.LENGTH_SHORT).show();
                            }
                        }else
                        openFile(ACTION_GET_CONTENT);
                        break;
                }
            }
        });

        builder.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FROM_CAMERA || requestCode == PICK_FROM_GALLERY) {
            if(data!=null) {
                Uri uri = data.getData();
                Bundle bundle = data.getExtras();
                Bitmap bitmap = null;
                // the camera returns a thumbnail bitmap instead of a uri
                if (uri == null || data == null) {
                    if (bundle != null) {
                        bitmap = (Bitmap) bundle.get("data");
                        // The cached bitmap's uri is stored back into data, so the path lookup
                        // below reads it the same way as a gallery uri.
                        uri=MyTools.saveBitmapToCache(getActivity(),bitmap);
                    }
                    data.setData(uri);
                }

                // Any failure while resolving the path or building the part is only logged. The
                // file name label, imagePath and filePart then stay as they were.
                try {
                    // FileOperations turns the content uri into a file path that the request body
                    // can read from.
                    File file = new File(new FileOperations().getPath(getActivity(), data.getData()));
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

                    tvFileName.setText(""+file.getName());
                    // imagePath holds the upload name. The @file_path param in sendDate carries it,
                    // not a device path.
                    imagePath =  MyTools.getShared(getActivity(), "studentId") + "_meeting_" + file.getName();
                    MultipartBody.Part body =
                            MultipartBody.Part.createFormData("@file_path", imagePath, requestFile);
                    // Index 0 holds the one picked file: picking a file a second time replaces the
                    // earlier one (or sendDate's null placeholder).
                    if (filePart.isEmpty())
                        filePart.add(null);
                    filePart.set(0, body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        else if (requestCode == ACTION_GET_CONTENT)
            if (resultCode == Activity.RESULT_OK) {

                FileOperations fileOperations=new FileOperations();
                Uri uri = data.getData();
                // imagePath briefly holds the device path and is then overwritten with the upload
                // name: a picked report.pdf for student 42 becomes 42_meeting_report.pdf.
                imagePath = fileOperations.getPath(getActivity(), uri);
                File file = new File(imagePath);
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                tvFileName.setText(""+file.getName());
                imagePath =  MyTools.getShared(getActivity(), "studentId") + "_meeting_" + file.getName();
                MultipartBody.Part body =
                        MultipartBody.Part.createFormData("@file_path", imagePath, requestFile);
                // The same rule as the camera and gallery branch: a repeated pick replaces index 0.
                if (filePart.isEmpty())
                    filePart.add(null);
                filePart.set(0, body);
            }
    }


    @Override
    public void onClick(View view) {
        // Each branch compares the clicked view by identity; views reach this method only through
        // clickListeners or setPreviousData.
        if (view == imageViewRecord) {
            if(oldMeeting==null) {
                // Recording starts only when validateMicAvailability reports the microphone free;
                // otherwise a toast appears.
                if (MyTools.validateMicAvailability()) {
                    // The stop controls are shown first; startRecording puts the record button
                    // back if the recorder fails to start.
                    prepareforRecording();
                    startRecording();
                } else {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.cannot_call), Toast.LENGTH_SHORT).show();
                }
            }else {
               MyTools.openWebPage(getActivity(),oldMeeting.uservoicefile);
            }
        } else if (view == imageViewStop) {
            // The buttons flip before the recorder stops, so the play row appears even when stop
            // discards the clip.
            prepareforStop();
            stopRecording();
        } else if (view == llFile) {
            if(oldMeeting==null)
                selectImage();
            else
                MyTools.openWebPage(getActivity(),oldMeeting.userfile);
        } else if (view == imageViewPlay) {
            // Play toggles: a tap while idle with a recording starts playback, and any other tap
            // stops it, including a tap with no recording at all.
            if (!isPlaying && voiceName != null) {
                isPlaying = true;
                startPlaying();
            } else {
                isPlaying = false;
                stopPlaying();
            }
        } else if (view == llDeparts) {
            // The popup opens only for a new request and only after the lookups have filled
            // departsArr.
            if (oldMeeting==null && departsArr != null) {
                showPopup(llDeparts, departsArr);
            }
        }else if (view == btnSend){
          // After a successful send, requestSent is true and the replacement fragment is shown. If
          // this button is still reached, it sends nothing again; cancelling needs the meeting's
          // id, which the reply to a send does not carry.
          if (requestSent) {
              if (oldMeeting != null)
                  dialog.show();
          } else if (!departId.equals("")) {
                    sendDate();
                }
            else
                Toast.makeText(getActivity(),""+getResources().getString(R.string.chooseـdepartment),Toast.LENGTH_SHORT).show();
        }else if (view == llAttachedFile ) {
            // This row has a listener only in read-only mode, so oldMeeting is set whenever this
            // branch runs.
            if (!oldMeeting.responsefile.isEmpty())
                MyTools.openWebPage(getActivity(), oldMeeting.responsefile);
        }
    }


    private void prepareforStop() {
        // The transition animates the visibility changes below inside the recorder row.
        TransitionManager.beginDelayedTransition(linearLayoutRecorder);
        imageViewRecord.setVisibility(View.VISIBLE);
        imageViewStop.setVisibility(View.GONE);
        linearLayoutPlay.setVisibility(View.VISIBLE);
        ivGif.setVisibility(View.GONE);
    }

    private void prepareforRecording() {
        // Same transition for the opposite switch: the record and play controls hide and stop
        // appears.
        TransitionManager.beginDelayedTransition(linearLayoutRecorder);
        imageViewRecord.setVisibility(View.GONE);
        imageViewStop.setVisibility(View.VISIBLE);
        linearLayoutPlay.setVisibility(View.GONE);

        // Glide plays the animated image while the recording runs.
        Glide.with(this).load(R.raw.pic).into(ivGif);
        ivGif.setVisibility(View.VISIBLE);
      }

    /**
     * release is wrapped in a try block because mPlayer may be null when nothing has played yet.
     * The play icon, the playing state and the seek bar poll are reset in every case.
     */
    private void stopPlaying() {
        try {
            mPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPlayer = null;
        isPlaying = false;
        mHandler.removeCallbacks(runnable);
        //showing the play button
        imageViewPlay.setImageResource(R.mipmap.ic_play);
    }

    private void startRecording() {
        // MediaRecorder takes its source before its format, and its format before the output file
        // and encoder, all before prepare; it throws IllegalStateException on calls out of that
        // order.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        File storageRoot = Environment.getExternalStorageDirectory();
        File audioDir = new File(storageRoot.getAbsolutePath() + "/ilinkSchool/Audios");
        // mkdirs creates the Audios folder along with any missing parent folder.
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }

        // The current time in milliseconds names each clip, so each recording gets its own file.
        String uniqueString = System.currentTimeMillis() + ".mp3";
        voiceName = storageRoot.getAbsolutePath() + "/ilinkSchool/Audios/" + uniqueString;

        mRecorder.setOutputFile(voiceName);

        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            mRecorder.prepare();
            mRecorder.start();

        } catch (Exception e) {
            e.printStackTrace();
            // Nothing is recorded: free the recorder, forget the file and show the record button.
            mRecorder.release();
            mRecorder = null;
            voiceName = null;
            prepareforStop();
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.cannot_call), Toast.LENGTH_SHORT).show();
            return;
        }

        // A new clip plays from zero, and stopPlaying frees any player still holding the previous
        // clip before the timer starts.
        lastProgress = 0;
        seekBar.setProgress(0);
        stopPlaying();
        // countDown only drives the elapsed-time display.
        countDown();
    }

    private void countDown() {
        chronometer.setVisibility(View.VISIBLE);
        // The timer runs 180000 ms and ticks once a second. onTick gets the time left, so 180000
        // minus it is the elapsed time: with 175000 left, 5000 has passed and 00:05 shows.
        countDownTimer = new CountDownTimer(180000, 1000) {
            @Override
            public void onTick(long millis) {
                chronometer.setText(fromatTime(180000 - millis));
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    /**
     * The millisecond count is formatted as a date in UTC so no local offset shifts it: 65000
     * prints 01:05. Minutes wrap after 59:59, well past the three-minute timer.
     */
    private String fromatTime(long milliSecond) {
        Date date = new Date(milliSecond);
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);

    }


    private void stopRecording() {
        //stopping recording
        try {
            // stop() throws when no audio was taken yet, right after start; the file then holds
            // no recording. Release and the timer cancel run either way.
            mRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            voiceName = null;
        } finally {
            mRecorder.release();
            countDownTimer.cancel();
        }
        // Clearing mRecorder keeps onDestroyView from stopping the same recorder a second time.
        mRecorder = null;
    }



    private void startPlaying() {
        // Each play builds a new player on voiceName; only IOException is caught while loading it.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(voiceName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e("LOG_TAG", "prepare() failed");
            // nothing to play: the player is released
            stopPlaying();
            return;
        }
        //making the imageview pause button
        imageViewPlay.setImageResource(R.mipmap.ic_pause);
        // Playback resumes from lastProgress, which is where the user last dragged the seek bar or
        // where the poller last read. A new recording or the end of playback resets it to 0.
        seekBar.setProgress(lastProgress);
        mPlayer.seekTo(lastProgress);
        // The seek bar's max is the clip length in milliseconds, so getCurrentPosition values fit
        // it directly.
        seekBar.setMax(mPlayer.getDuration());
        // Starts the 100 ms poll, which stopPlaying removes.
        seekUpdation();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                imageViewPlay.setImageResource(R.mipmap.ic_play);
                isPlaying = false;
                // the next play starts from the beginning, on a new player
                lastProgress = 0;
                stopPlaying();
            }
        });


        // The listener is set again on each play. fromUser keeps the poll's own setProgress calls
        // from seeking the player.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Drags while nothing plays are ignored, so lastProgress only moves during
                // playback.
                if (mPlayer != null && fromUser) {
                    mPlayer.seekTo(progress);
                    lastProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


    }

    /**
     * This polls every 100 ms to sync the seek bar. It reposts itself until stopPlaying removes
     * it, so one loop runs per playback.
     */
    private void seekUpdation() {
        if (mPlayer != null) {
            int mCurrentPosition = mPlayer.getCurrentPosition();
            seekBar.setProgress(mCurrentPosition);
            lastProgress = mCurrentPosition;
        }
        mHandler.postDelayed(runnable, 100);
    }
    /**
     * One shared instance, so removeCallbacks in stopPlaying can find and drop the pending post.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };
}
