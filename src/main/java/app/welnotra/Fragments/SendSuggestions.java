/*
 * Lets a student write a complaint or suggestion to a department, optionally with an image or file
 * and a voice recording, and send it; or, when the arguments carry an earlier record, shows that
 * record read-only with its reply and links. initializeDesign picks the mode: compose mode loads
 * the department lookup (getData, then setArrays) that feeds the popups, and read-only mode fills
 * the views through setPreviousData. The popups, onActivityResult and the recorder fill shared
 * fields (departId, typeId, imagePath, filePart, voiceName), and sendSuggestion reads them all.
 * The recorder, player, countdown timer and handler poll are freed through stopRecording and
 * stopPlaying, which onDestroyView also calls.
 */
package app.welnotra.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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
import android.widget.Toast;

import app.welnotra.Activities.MainActivity;
import app.welnotra.CustomLayouts.CustomButton;
import app.welnotra.CustomLayouts.CustomEditText;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.ImageHandle.FileOperations;
import app.welnotra.Models.DepartmentsModel;
import app.welnotra.Models.MainResponse;
import app.welnotra.Models.SuggestionsModel;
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

public class SendSuggestions extends Fragment implements View.OnClickListener {


    /**
     * Request codes for startActivityForResult. onActivityResult tells the file picker apart from
     * the camera and the gallery, which share one branch, only by this value.
     */
    public static final int PICK_FROM_CAMERA = 1280;
    public static final int ACTION_GET_CONTENT = 1265;
    public static final int PICK_FROM_GALLERY = 5412;
    View rootView;
    ImageView ivGif;
    private LinearLayout llAttachedFile;
    private LinearLayout llMessageType;
    private LinearLayout ll_file;
    private LinearLayout llDeparts;
    CustomButton btnSend;
    CustomTextView tvMessageType;
    CustomTextView tvFileName;
    CustomTextView tvAttachedFileName;
    CustomTextView tvDeparts;
    CustomTextView tvReplayMessage;
    CustomEditText etMessage;
    View viRecord;
    Dialog dialog;
    private MediaRecorder mRecorder;

    private MediaPlayer mPlayer;

    /**
     * Full local path of the current recording, or null when nothing was recorded or recording
     * failed. sendSuggestion uploads it only when non-null, and the play button plays it only when
     * non-null.
     */
    private String voiceName = null;

    private LinearLayout linearLayoutRecorder;
    private Chronometer chronometer;
    private ImageView imageViewRecord;
    private ImageView imageViewStop;
    private ImageView imageViewPlay;
    private LinearLayout linearLayoutPlay;
    private SeekBar seekBar;
    /**
     * Made anew by countDown at each recording start; stopRecording cancels it, so it must exist
     * before stopRecording runs.
     */
    CountDownTimer countDownTimer;

    /**
     * Playback position in milliseconds, shared by the seek bar listener, the seekUpdation poll
     * and startPlaying. It is reset to 0 when a new recording starts or when playback runs to the
     * end.
     */
    private int lastProgress = 0;
    /**
     * Bound to the looper of the thread that builds the fragment; it only runs the 100 ms seek bar
     * poll through runnable.
     */
    private Handler mHandler = new Handler();
    private int RECORD_AUDIO_REQUEST_CODE = 123;
    /**
     * Toggled by the play button, and cleared by stopPlaying and by the completion listener, so
     * the next press knows whether to start or stop.
     */
    private boolean isPlaying = false;
    /**
     * Set after a successful send. From then on, the send button sends nothing again; it opens the
     * cancel dialog only for a stored record, as the reply to a send carries no id to cancel.
     */
    private boolean requestSent = false;
    /**
     * Kept after a successful lookup so the department popup can map a menu item index back to a
     * department id.
     */
    DepartmentsModel departmentsModel;
    /**
     * Both arrays stay null until the lookup succeeds, and onClick opens no popup while they are
     * null.
     */
    String[] messageTypeArr;
    String[] departsArr;
    /**
     * Both ids stay empty until a popup item is picked; the send button sends only when both are
     * non-empty.
     */
    String departId = "";
    String typeId = "";
    /**
     * The earlier record from the arguments; null means compose mode, and many branches in onClick
     * and initializeDesign switch on this.
     */
    SuggestionsModel.SuggestionOpinion suggestionOpinion = null;
    /**
     * Upload name of the attachment (student id + "_suggestion_" + file name), not the local path;
     * null while nothing is attached.
     */
    String imagePath = null;
    /**
     * Index 0 holds the attachment part or null, and index 1 holds the voice part. Example:
     * recording only, then sending gives [null, voicePart]; attaching only gives [filePart].
     */
    List<MultipartBody.Part> filePart = new ArrayList<>();
    int partPostion = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_suggestion, container, false);

        initializeDesign();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the screen frees the microphone, the timer, the player and the seek bar poll.
        if (mRecorder != null) {
            stopRecording();
        }
        if (mPlayer != null) {
            stopPlaying();
        }
    }

    private void initializeDesign() {
        // A true fromSuggestions flag means a new message; otherwise the serialized record is
        // read, and it stays null if that argument is absent, which also leads to compose mode.
        if (!getArguments().getBoolean("fromSuggestions", false)) {
            suggestionOpinion = (SuggestionsModel.SuggestionOpinion) getArguments().getSerializable("oldSuggestions");
        }

        ivGif = rootView.findViewById(R.id.iv_gif);
        llAttachedFile = rootView.findViewById(R.id.ll_suggestion_attached_file);
        tvMessageType = rootView.findViewById(R.id.tv_suggestion_message_type);
        tvFileName = rootView.findViewById(R.id.tv_suggestion_file_name);
        tvAttachedFileName = rootView.findViewById(R.id.tv_suggestion_attached_file);
        viRecord = rootView.findViewById(R.id.view_suggestion_record);
        btnSend = rootView.findViewById(R.id.btn_suggestion_send);
        etMessage = rootView.findViewById(R.id.et_suggestion_message);
        tvReplayMessage = rootView.findViewById(R.id.tv_suggestion_message_replay);
        ll_file = rootView.findViewById(R.id.ll_suggestion_upload_file);
        tvDeparts = rootView.findViewById(R.id.tv_suggestion_mangment);
        llDeparts = rootView.findViewById(R.id.ll_suggestion_mangment);
        llMessageType = rootView.findViewById(R.id.ll_suggestion_message_type);
        linearLayoutRecorder = rootView.findViewById(R.id.linearLayoutRecorder);
        chronometer = rootView.findViewById(R.id.chronometerTimer);
        imageViewRecord = rootView.findViewById(R.id.imageViewRecord);
        imageViewStop = rootView.findViewById(R.id.imageViewStop);
        imageViewPlay = rootView.findViewById(R.id.imageViewPlay);
        linearLayoutPlay = rootView.findViewById(R.id.linearLayoutPlay);
        seekBar = rootView.findViewById(R.id.seekBar);


        // Compose mode loads departments from the server; read-only mode needs no lookup because
        // the record already holds the department text.
        if (suggestionOpinion == null) {
            getData();
        } else {
            setPreviousData();
        }
        // Listeners are set in both modes; onClick checks suggestionOpinion to decide whether a
        // click edits or opens a stored URL.
        clickListeners();

        // Confirmation dialog of the send button after a successful send, when suggestionOpinion is
        // set. Choosing yes cancels through cancelDate, which reads suggestionOpinion.id.
        dialog = MyTools.twoButtonDialog(getActivity(),
                getResources().getString(R.string.warning),
                getResources().getString(R.string.will_be_canceled),
                new TwoButtonsListener() {
                    @Override
                    public void yes() {
                        cancelDate();

                    }

                    @Override
                    public void no() {
                        dialog.dismiss();
                    }
                });
    }

    private void countDown() {
        chronometer.setVisibility(View.VISIBLE);
        // Runs for 180000 ms (three minutes) and ticks every 1000 ms to show the elapsed time.
        // onFinish does nothing, so the timer only updates the label and never stops the recorder.
        countDownTimer = new CountDownTimer(180000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time is the total minus what remains. Example: at millisUntilFinished
                // 115000, passed is 65000, shown as "01:05".
                long passed = 180000 - millisUntilFinished;
                chronometer.setText(fromatTime(passed));
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Formats a duration in milliseconds as mm:ss by treating it as a time since the epoch.
     * Minutes wrap after 59:59, which the three-minute timer never reaches.
     */
    private String fromatTime(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        // Without UTC the local offset would be added, so zones with half-hour offsets would show
        // shifted minutes.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    private void setPreviousData() {
        etMessage.setText("" + suggestionOpinion.name);
        tvDeparts.setText("" + suggestionOpinion.department);
        // reply must be non-null here; an empty reply leaves the text view's layout text in place.
        if (!suggestionOpinion.reply.isEmpty()) {
            tvReplayMessage.setText("" + suggestionOpinion.reply);
        }
        tvReplayMessage.setMovementMethod(new ScrollingMovementMethod());
        // Type 0 shows the first label of complaint_or_suggestion, and any other value shows the
        // second. This matches typeId being the menu index chosen in showPopup.
        if (suggestionOpinion.type == 0) {
            tvMessageType.setText("" + getResources().getStringArray(R.array.complaint_or_suggestion)[0]);
        } else {
            tvMessageType.setText("" + getResources().getStringArray(R.array.complaint_or_suggestion)[1]);
        }
        // Shows only the last path segment, e.g. "a/b/report.pdf" becomes "report.pdf". A click on
        // the row opens the full responsefile through onClick.
        if (!suggestionOpinion.responsefile.equals("")) {
            llAttachedFile.setVisibility(View.VISIBLE);
            llAttachedFile.setOnClickListener(this);
            // If responsefile ends with "/", split drops the trailing empty string, so the last
            // element is the final directory name.
            String[] name = suggestionOpinion.responsefile.split("/");
            tvAttachedFileName.setText("" + name[name.length - 1]);

        } else {
            llAttachedFile.setVisibility(View.GONE);
        }
        // In this mode the record button acts as a play button; onClick opens uservoicefile as a
        // web page instead of recording.
        if (!suggestionOpinion.uservoicefile.equals("")) {
            imageViewRecord.setVisibility(View.VISIBLE);
            imageViewRecord.setImageResource(R.mipmap.ic_play);
        } else {
            imageViewRecord.setVisibility(View.GONE);
        }


        // Like the response file: only the name is shown, and a click on ll_file opens the stored
        // userfile.
        if (!suggestionOpinion.userfile.equals("")) {
            ll_file.setVisibility(View.VISIBLE);
            String[] name = suggestionOpinion.userfile.split("/");
            tvFileName.setText("" + name[name.length - 1]);

        } else {
            ll_file.setVisibility(View.GONE);
        }

        // Both text views are locked and the send button is hidden, so a stored record can't be
        // changed or sent again from here.
        etMessage.setEnabled(false);
        tvReplayMessage.setEnabled(false);
        tvReplayMessage.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.GONE);

    }

    /**
     * Every view routes to onClick, which tells them apart by identity. llAttachedFile is
     * registered separately, only when a response file exists.
     */
    private void clickListeners() {
        imageViewRecord.setOnClickListener(this);
        imageViewStop.setOnClickListener(this);
        imageViewPlay.setOnClickListener(this);
        ll_file.setOnClickListener(this);
        llDeparts.setOnClickListener(this);
        llMessageType.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    private void getData() {
        // The shared loading dialog on MainActivity is shown here and dismissed in both callbacks,
        // whatever the outcome.
        MainActivity.loadingDialog.show();
        // LinkedHashMap keeps the keys in the order they are put.
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("SPname", "MobApp.ask_for_meeting_lookups");
        Webservice.getInstance(getActivity()).getApi().getDeparts(map).enqueue(new Callback<DepartmentsModel>() {
            @Override
            public void onResponse(Call<DepartmentsModel> call, Response<DepartmentsModel> response) {
                // The reply can arrive after the fragment is detached, when getResources and the
                // views must not be used, so nothing is set unless isAdded holds.
                if (response.body() != null && isAdded()) {
                    // Arrays are built only for a success state; otherwise they stay null and the
                    // popups won't open.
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
                // Only I/O failures, such as no connection, show a toast; other failures only
                // close the loading dialog.
                if (t instanceof IOException) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void sendSuggestion() {
        MainActivity.loadingDialog.show();
        RequestBody requestFile = null;

        // keeps index 0 for the file part so the voice part goes to index 1
        if (filePart.size() == 0) {
            filePart.add(0, null);
        }

        String voicePath = null;
        if (voiceName != null) {
            // voiceName keeps the local recording path, for playing and for a send again. The
            // upload name is the student id plus "_suggestion_" plus the file name.
            File file = new File(voiceName);
            requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            voicePath = MyTools.getShared(getActivity(), "studentId") + "_suggestion_" + file.getName();
            MultipartBody.Part voicePart = MultipartBody.Part.createFormData("@voice_path", voicePath, requestFile);
            // A second send replaces the voice part the earlier send put at index 1.
            if (filePart.size() > 1) {
                filePart.set(1, voicePart);
            } else {
                filePart.add(1, voicePart);
            }

        }
        // typeId is the chosen popup index and departId the department id from the lookup; both
        // were checked for non-empty before this call.
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("SPname", "MobApp.send_suggestion_opinion");
        map.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        map.put("@type", "" + typeId);
        map.put("@department_id", "" + departId);
        // When nothing was attached, imagePath is null and the string "null" is sent here, because
        // of the "" + concatenation. The same happens for voicePath when nothing was recorded.
        map.put("@file_path", "" + imagePath);
        map.put("@voice_path", "" + voicePath);
        map.put("@message", "" + etMessage.getText().toString());

        Api api = Webservice.getInstance(getActivity()).getApi();
        Call<MainResponse> call = null;
        // The count of non-null parts picks the request form. Example: [null] with no recording
        // gives 0, so only the map is sent; [null, voicePart] gives 1, so the multipart call is
        // used.
        int selectedFilesCount = 0;
        for (int i = 0; i < filePart.size(); i++) {
            if (filePart.get(i) != null) {
                selectedFilesCount++;
            }
        }
        Log.d("sendDate: ", selectedFilesCount + "");
        if (selectedFilesCount == 0) {
            call = api.askForDate(map);
        } else {
            call = api.askForDate(filePart, map);
        }
        call.enqueue(new Callback<MainResponse>() {
            @Override
            public void onResponse(Call<MainResponse> call, Response<MainResponse> response) {
                // A reply that finds the screen gone (the phone turned, say) only closes the dialog.
                if (response.body() != null && isAdded()) {
                    if (response.body().state.size() > 0) {
                        if (response.body().state.get(0).state.equals("success")) {
                            // Set before the screen is replaced, so a press that arrives before
                            // the swap won't send again.
                            requestSent = true;
                            // Replaces this screen in frame_container with
                            // ComplaitnsAndSuggestions.
                            MyTools.replaceFragmentStack(getActivity(), new ComplaitnsAndSuggestions(), null, R.id.frame_container);
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.message_sent), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (isAdded()) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                }
                MainActivity.loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MainResponse> call, Throwable t) {
                // Network I/O errors get the no-internet text; any other throwable gets the
                // generic error text.
                MainActivity.loadingDialog.dismiss();
                if (t instanceof IOException) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void cancelDate() {
        MainActivity.loadingDialog.show();
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("SPname", "MobApp.cancel_metting");
        map.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        map.put("@metting_id", "" + suggestionOpinion.id);
        Webservice.getInstance(getActivity()).getApi().cancelMeeting(map).enqueue(new Callback<MainResponse>() {
            @Override
            public void onResponse(Call<MainResponse> call, Response<MainResponse> response) {
                if (response.body() != null && isAdded()) {
                    // state is checked for null and for an entry before get(0).
                    if (response.body().state != null && response.body().state.size() > 0) {
                        if (response.body().state.get(0).state.equals("success")) {
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.canceled_successfully), Toast.LENGTH_SHORT).show();
                        } else {
                            // A non-success state shows the check-internet text; in both cases the
                            // confirmation dialog is closed.
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();

                        }
                        dialog.dismiss();
                    }
                }
                MainActivity.loadingDialog.dismiss();

            }

            @Override
            public void onFailure(Call<MainResponse> call, Throwable t) {
                MainActivity.loadingDialog.dismiss();
                if (t instanceof IOException) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds a popup whose item ids are array indices 0..n-1. Type 0 resolves the index to a
     * department id, and any other type stores the index itself as the message type.
     */
    private void showPopup(final View view, String[] strings, final int type) {
        PopupMenu popup = new PopupMenu(getActivity(), view, Gravity.BOTTOM);
        for (int i = 0; i < strings.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, strings[i]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (type == 0) {
                    // Works because setArrays builds departsArr in the same order as deparemtns.
                    // Example: the third item has id 2 and maps to deparemtns.get(2).id.
                    departId = String.valueOf(departmentsModel.deparemtns.get(item.getItemId()).id);
                    tvDeparts.setText("" + item.getTitle());

                } else {
                    // The type is the index itself; for example, the first label of
                    // complaint_or_suggestion gives "0".
                    typeId = String.valueOf(item.getItemId());
                    tvMessageType.setText("" + item.getTitle());
                }

                return false;
            }
        });

        popup.show();
    }

    /**
     * Labels come from resources, and department names come from the lookup in the app's current
     * language: nameAr when it is "ar", otherwise name. Indices line up with deparemtns.
     */
    private void setArrays(DepartmentsModel body) {
        messageTypeArr = getResources().getStringArray(R.array.complaint_or_suggestion);
        departsArr = new String[body.deparemtns.size()];
        if (body.deparemtns.size() != 0) {
            for (int i = 0; i < departsArr.length; i++) {
                if (MyTools.getCurrentLanguage(getActivity()).equals("ar")) {
                    departsArr[i] = body.deparemtns.get(i).nameAr;
                } else {
                    departsArr[i] = body.deparemtns.get(i).name;
                }
            }
        }

    }

    /**
     * Asks for any MIME type that can be opened as a stream and is stored on the device; the
     * result returns to onActivityResult under requestCode.
     */
    private void openFile(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        startActivityForResult(intent, requestCode);
    }

    /**
     * Offers gallery, camera or file. From Android M up, a missing runtime permission only shows a
     * toast, and no permission request is made here.
     */
    public void selectImage() {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
        builder.setTitle(getResources().getString(R.string.files_dialog_title));

        builder.setItems(new CharSequence[]
                        {getResources().getString(R.string.gallery), getResources().getString(R.string.camera), getResources().getString(R.string.file)},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {
                            case 0:
                                // Below M, permissions are granted at install, so the picker opens
                                // directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                            PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        startActivityForResult(intent, PICK_FROM_GALLERY);
                                    } else {
                                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.accepet_permissions), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(intent, PICK_FROM_GALLERY);
                                }
                                break;
                            case 1:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) ==
                                            PackageManager.PERMISSION_GRANTED) {
                                        // No output Uri is given, so the camera returns its
                                        // picture in the result's extras, which onActivityResult
                                        // turns into a cached file.
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        startActivityForResult(intent, PICK_FROM_CAMERA);
                                    } else {
                                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.accepet_permissions), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(intent, PICK_FROM_CAMERA);
                                }
                                break;
                            case 2:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                            PackageManager.PERMISSION_GRANTED) {
                                        openFile(ACTION_GET_CONTENT);
                                    } else {
                                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.accepet_permissions), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    openFile(ACTION_GET_CONTENT);
                                }
                                break;
                        }
                    }
                });
        builder.show();

    }

    /**
     * Each branch turns the result into a File and puts a multipart part at filePart index 0,
     * replacing any earlier attachment. The camera and gallery branch checks only for a non-null
     * intent, while the file branch checks RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case PICK_FROM_CAMERA:
            case PICK_FROM_GALLERY:
                if (imageReturnedIntent != null) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    // camera results may only carry a thumbnail bitmap in the extras
                    if (selectedImage == null || imageReturnedIntent == null) {
                        Bundle extras = imageReturnedIntent.getExtras();

                        if (extras != null) {
                            Bitmap imageBitmap = (Bitmap) extras.get("data");
                            // The cached bitmap's Uri becomes the intent data, so both sources
                            // then go through the same getPath resolution.
                            selectedImage = MyTools.saveBitmapToCache(getActivity(), imageBitmap);
                        }
                        imageReturnedIntent.setData(selectedImage);
                    }

                    try {
                        // If path resolution or file creation throws, the exception is printed and
                        // the previous attachment and label stay unchanged.
                        File file = new File(new FileOperations().getPath(getActivity(), imageReturnedIntent.getData()));
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        tvFileName.setText("" + file.getName());
                        // From here on imagePath holds the upload name; the local file is
                        // referenced only through requestFile.
                        imagePath = MyTools.getShared(getActivity(), "studentId") + "_suggestion_" + file.getName();
                        // The attachment takes index 0, in place of an earlier one or of sendSuggestion's
                        // null placeholder.
                        if (filePart.isEmpty()) {
                            filePart.add(null);
                        }
                        filePart.set(0, MultipartBody.Part.createFormData("@file_path", imagePath, requestFile));


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                break;
            case ACTION_GET_CONTENT:
                if (resultCode == Activity.RESULT_OK) {
                    // This branch has no try block: imagePath first holds the local path resolved
                    // from the Uri, then it is overwritten with the upload name.
                    Uri uri = imageReturnedIntent.getData();
                    FileOperations fileOperations = new FileOperations();
                    imagePath = fileOperations.getPath(getActivity(), uri);
                    File file = new File(imagePath);
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    tvFileName.setText("" + file.getName());
                    imagePath = MyTools.getShared(getActivity(), "studentId") + "_suggestion_" + file.getName();
                    if (filePart.isEmpty()) {
                        filePart.add(null);
                    }
                    filePart.set(0, MultipartBody.Part.createFormData("@file_path", imagePath, requestFile));
                }
                break;
        }
    }

    /**
     * Dispatches by view identity. In read-only mode, the record, file and attachment views open
     * stored URLs, and the department and type rows do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == imageViewRecord) {
            if (suggestionOpinion == null) {
                // The layout switches to the stop state first; startRecording switches it back and
                // shows a toast if the recorder fails to start.
                if (MyTools.validateMicAvailability()) {
                    prepareforRecording();
                    startRecording();

                } else {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.cannot_call), Toast.LENGTH_SHORT).show();
                }
            } else {
                MyTools.openWebPage(getActivity(), suggestionOpinion.uservoicefile);
            }
        } else if (v == imageViewStop) {
            prepareforStop();

            stopRecording();
        } else if (v == ll_file) {
            if (suggestionOpinion == null) {
                selectImage();
            } else {
                MyTools.openWebPage(getActivity(), suggestionOpinion.userfile);
            }
        } else if (v == imageViewPlay) {
            // With no recording, the else branch runs; stopPlaying then catches the release on a
            // null player.
            if (!isPlaying && voiceName != null) {
                isPlaying = true;
                startPlaying();
            } else {
                isPlaying = false;
                stopPlaying();
            }
        } else if (v == llDeparts) {
            if (suggestionOpinion == null) {
                if (departsArr != null) {
                    showPopup(llDeparts, departsArr, 0);
                }
            }
        } else if (v == llMessageType) {
            if (suggestionOpinion == null) {
                if (messageTypeArr != null) {
                    showPopup(llMessageType, messageTypeArr, 1);
                }
            }
        } else if (v == btnSend) {
            // After a successful send, a second press sends nothing again; cancelling needs the
            // record's id, which the reply to a send does not carry.
            if (requestSent) {
                // After a successful send suggestionOpinion is still null in compose mode, so
                // nothing happens there.
                if (suggestionOpinion != null) {
                    dialog.show();
                }
            } else {
                // Both a department and a message type must be chosen; the message text and the
                // attachments are optional.
                if (!departId.equals("") && !typeId.equals("")) {
                    sendSuggestion();
                } else {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.chooseـdepartment), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v == llAttachedFile) {
            // The listener is registered only when responsefile was non-empty, so this runs only
            // in read-only mode.
            if (!suggestionOpinion.responsefile.isEmpty()) {
                MyTools.openWebPage(getActivity(), suggestionOpinion.responsefile);
            }
        }
    }

    private void prepareforStop() {
        // Animates the visibility changes inside the recorder row.
        TransitionManager.beginDelayedTransition(linearLayoutRecorder);
        imageViewRecord.setVisibility(View.VISIBLE);
        imageViewStop.setVisibility(View.GONE);
        linearLayoutPlay.setVisibility(View.VISIBLE);
        ivGif.setVisibility(View.GONE);
    }

    private void prepareforRecording() {
        TransitionManager.beginDelayedTransition(linearLayoutRecorder);
        imageViewRecord.setVisibility(View.GONE);
        imageViewStop.setVisibility(View.VISIBLE);
        linearLayoutPlay.setVisibility(View.GONE);
        // Glide loads the raw resource into ivGif, which stays visible until prepareforStop hides
        // it.
        Glide.with(this).load(R.raw.pic).into(ivGif);
        ivGif.setVisibility(View.VISIBLE);

    }

    /**
     * Releases the player and clears it so that seekUpdation and the seek bar listener stop
     * touching it, and ends the playing state and the seek bar poll. Exceptions, including
     * release on a null player, are caught and logged.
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
        imageViewPlay.setImageResource(R.mipmap.ic_play);
    }

    /**
     * Records microphone audio to a timestamped file under /ilinkSchool/Audios on external
     * storage. voiceName holds the full local path.
     */
    private void startRecording() {
        // MediaRecorder needs this order: audio source, output format, output file and encoder,
        // then prepare and start.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        File musicDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ilinkSchool/Audios");
        if (!musicDirectory.exists()) {
            musicDirectory.mkdirs();
        }
        // The current time in milliseconds gives each recording a distinct name; voiceName is the
        // same path built as a string.
        File music = new File(musicDirectory, System.currentTimeMillis() + ".mp3");
        voiceName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ilinkSchool/Audios/" + music.getName();

        mRecorder.setOutputFile(voiceName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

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
        // Starting a new recording resets the playback position and stops any playback of the
        // earlier recording, so the new file plays from 0.
        lastProgress = 0;
        seekBar.setProgress(0);
        stopPlaying();

        // The elapsed-time timer starts only after the recorder has actually started.
        countDown();
    }

    /**
     * Stops and releases the recorder and the elapsed-time timer. Failures are logged, and the
     * recorder is released and its reference cleared in every case. stop() throws when no audio
     * was taken yet, right after start; the file then holds no recording.
     */
    private void stopRecording() {
        // mRecorder and countDownTimer must be non-null here; onDestroyView checks mRecorder
        // first, and the stop button only shows after a start.
        try {
            mRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            voiceName = null;
        } finally {
            mRecorder.release();
            countDownTimer.cancel();
        }
        mRecorder = null;

    }

    /**
     * Plays the local recording, resuming from lastProgress so that pausing and playing again
     * continues where playback left off; playback that ran to the end starts again from 0. The
     * seek bar range is the duration in milliseconds.
     */
    private void startPlaying() {
        // A new player is made at each play and released by stopPlaying, so no player outlives one
        // playback.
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
        imageViewPlay.setImageResource(R.mipmap.ic_pause);
        seekBar.setProgress(lastProgress);
        // The seek happens after start, so a resumed play jumps to lastProgress.
        mPlayer.seekTo(lastProgress);
        // The range is set in milliseconds to match getCurrentPosition, which the poll writes into
        // the seek bar.
        seekBar.setMax(mPlayer.getDuration());
        seekUpdation();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                imageViewPlay.setImageResource(R.mipmap.ic_play);
                isPlaying = false;
                // the next play starts from the beginning, on a new player
                lastProgress = 0;
                stopPlaying();
            }
        });
        // Only drags by the user seek the player; the poll's own setProgress calls arrive with
        // fromUser false and are ignored.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
     * One shared instance, so the removeCallbacks call in stopPlaying can find and remove the
     * pending post.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            seekUpdation();
        }
    };

    /**
     * Polls the playback position every 100 ms. It reschedules itself until stopPlaying removes
     * it, so one loop runs per playback.
     */
    private void seekUpdation() {
        // Once stopPlaying clears the player, the position is no longer read or shown.
        if (mPlayer != null) {
            int mCurrentPosition = mPlayer.getCurrentPosition();
            seekBar.setProgress(mCurrentPosition);
            lastProgress = mCurrentPosition;
        }
        mHandler.postDelayed(runnable, 100);
    }

}
