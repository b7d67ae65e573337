/*
 * Shows one opinion poll and, while the student has not voted yet, lets them pick an option, type
 * a message, attach one file and record a voice note, then posts it all in one request.
 * initializeDesign reads the poll from the arguments and, by whether votechoice is empty, chooses
 * between the answer form and a read-only view of the earlier vote whose taps open the saved web
 * links. Recording, playback, the countdown and the seek poll share the recorder, player, handler
 * and voiceName fields. sendAnswer reads voiceName, imagePath, answerId and the filePart list that
 * onActivityResult fills. After a success reply, requestSent blocks another send and the screen is
 * replaced by the list of previous polls.
 */
package app.welnotra.Fragments;

import android.Manifest;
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
import app.welnotra.Models.PollsModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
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

public class NewPoll extends Fragment implements View.OnClickListener {
    View rootView;
    CustomTextView tvQuestion, tvAttachedFileName, tvFileName, tvPolls;
    View viRecord;
    CustomEditText etMessage;
    CustomButton btnSend;
    /**
     * Option keys split from keyoptions by commas; the popup shows the same strings, and a menu
     * item's id is its index here.
     */
    String[] pollsArr;
    LinearLayout llFile, llPolls, llAttachedFile;
    DepartmentsModel departmentsModel;
    Dialog dialog;
    ImageView ivGif;
    private ImageView imageViewRecord;
    private ImageView imageViewStop;
    private ImageView imageViewPlay;
    private LinearLayout linearLayoutRecorder;
    private LinearLayout linearLayoutPlay;
    private SeekBar seekBar;
    private MediaPlayer mPlayer;
    private MediaRecorder mRecorder;
    private String voiceName = null;
    private Chronometer chronometer;
    private Handler mHandler = new Handler();
    /**
     * Playback position in ms kept across plays: seekUpdation updates it on each tick, a drag on
     * the bar sets it, completion resets it to 0, and startPlaying seeks each new player to it.
     */
    private int lastProgress = 0;
    /**
     * True while a play started from the play button is running; onClick treats a tap while it is
     * true as a stop request.
     */
    private boolean isPlaying = false;
    /**
     * Set only after a success reply; from then on onClick ignores the send button.
     */
    private boolean requestSent = false;

    String answerId = "";
    /**
     * An empty votechoice on this poll means it is not answered yet, which turns record, file and
     * option taps into editing instead of opening the stored answer.
     */
    PollsModel.AskedOpinion oldPoll = null;

    String imagePath = null;
    /**
     * Slot 0 holds the picked file part, or null when none was picked; slot 1 holds the voice part
     * once sendAnswer adds it. Other code reads this layout, so the order matters.
     */
    List<MultipartBody.Part> filePart = new ArrayList<>();
    int partPostion = -1;

    /**
     * onActivityResult tells the gallery, camera and file pickers apart by these request codes.
     */
    public static final int PICK_FROM_CAMERA = 1280;
    public static final int PICK_FROM_GALLERY = 5412;
    public static final int ACTION_GET_CONTENT = 1265;

    /**
     * Created by countDown after each successful recording start and cancelled in stopRecording.
     */
    CountDownTimer countDownTimer;
    /**
     * Re-posts itself through seekUpdation every 100 ms, until stopPlaying removes it from
     * mHandler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_poll, container, false);
        // rootView must already be inflated here, since every findViewById below goes through it.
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
        // When "fromPolls" is false, or the key is absent, the poll comes from "oldPolls"; the
        // rest of the method reads oldPoll's fields.
        if (!getArguments().getBoolean("fromPolls", false)) {
            oldPoll = (PollsModel.AskedOpinion) getArguments().getSerializable("oldPolls");
        }

        ivGif = (ImageView) rootView.findViewById(R.id.iv_gif);
        tvFileName = (CustomTextView) rootView.findViewById(R.id.tv_new_poll_file_name);

        tvAttachedFileName = (CustomTextView) rootView.findViewById(R.id.tv_new_poll_attached_file);
        llAttachedFile = (LinearLayout) rootView.findViewById(R.id.ll_new_poll_attached_file);
        viRecord = (View) rootView.findViewById(R.id.view_new_poll_record);
        btnSend = (CustomButton) rootView.findViewById(R.id.btn_new_poll_send);

        etMessage = (CustomEditText) rootView.findViewById(R.id.et_new_poll_message);
        llFile = (LinearLayout) rootView.findViewById(R.id.ll_new_poll_upload_file);
        tvPolls = (CustomTextView) rootView.findViewById(R.id.tv_new_poll_mangment);
        tvQuestion = (CustomTextView) rootView.findViewById(R.id.tv_new_poll_ques);

        llPolls = (LinearLayout) rootView.findViewById(R.id.ll_new_poll_mangment);
        linearLayoutRecorder = rootView.findViewById(R.id.linearLayoutRecorder);
        chronometer = rootView.findViewById(R.id.chronometerTimer);
        imageViewRecord = rootView.findViewById(R.id.imageViewRecord);
        imageViewStop = rootView.findViewById(R.id.imageViewStop);
        imageViewPlay = rootView.findViewById(R.id.imageViewPlay);
        linearLayoutPlay = rootView.findViewById(R.id.linearLayoutPlay);
        seekBar = rootView.findViewById(R.id.seekBar);
        // Only the attachment row gets its listener here; clickListeners sets the rest.
        llAttachedFile.setOnClickListener(this);

        // An empty votechoice shows the question, a "choose" prompt and the options; otherwise
        // setPreviousData shows the earlier answer with editing turned off.
        if (oldPoll.votechoice.isEmpty()) {
            tvQuestion.setText("" + oldPoll.name);
            tvPolls.setText("" + getResources().getString(R.string.choose));
            setArrays();
            // A poll without an attached file hides the row; otherwise the row keeps the
            // visibility the layout gave it.
            if (oldPoll.attachedfile.isEmpty())
                llAttachedFile.setVisibility(View.GONE);
        } else {
            setPreviousData();
        }

        clickListeners();
    }

    /**
     * Fills the screen with the saved answer: the chosen option, the attachment row, the voice
     * button and the name of the user's file. Disabling the message field and hiding the send
     * button leave nothing that can post again.
     */
    private void setPreviousData() {
        tvQuestion.setText("" + oldPoll.name);
        tvPolls.setText("" + oldPoll.votechoice);

        etMessage.setEnabled(false);
        btnSend.setVisibility(View.GONE);

        if (!oldPoll.attachedfile.equals(""))
            llAttachedFile.setVisibility(View.VISIBLE);
        else
            llAttachedFile.setVisibility(View.GONE);

        if (!oldPoll.uservoicefile.equals("")) {
            imageViewRecord.setVisibility(View.VISIBLE);
            // For an answered poll the record button shows a play icon and onClick opens
            // uservoicefile instead of recording.
            imageViewRecord.setImageResource(R.mipmap.ic_play);
        } else
            imageViewRecord.setVisibility(View.GONE);

        if (!oldPoll.userfile.equals("")) {
            llFile.setVisibility(View.VISIBLE);

            // Only the last path segment is shown: "a/b/c.pdf" splits into ["a", "b", "c.pdf"] and
            // shows "c.pdf"; a value with no slash is shown whole.
            String[] strings = oldPoll.userfile.split("/");
            tvFileName.setText("" + strings[strings.length - 1]);
        } else
            llFile.setVisibility(View.GONE);

        etMessage.setEnabled(false);
        btnSend.setVisibility(View.GONE);
    }

    /**
     * All six views route to this fragment's onClick, which tells them apart by identity.
     */
    private void clickListeners() {
        imageViewRecord.setOnClickListener(this);
        imageViewStop.setOnClickListener(this);
        imageViewPlay.setOnClickListener(this);
        llFile.setOnClickListener(this);
        llPolls.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    /**
     * Builds the parameter map and any multipart parts, then posts them asynchronously; the shared
     * loading dialog stays up until the response or failure callback closes it.
     */
    private void sendAnswer() {
        MainActivity.loadingDialog.show();
        // Slot 0 gets a null placeholder when nothing was picked, so the voice part can still go
        // to index 1; add(1, …) on an empty list would throw.
        if (filePart.size() == 0)
            filePart.add(0, null);

        // voiceName keeps the recording's path on the device, for playing it and for a send again.
        String voicePath = null;
        if (this.voiceName != null) {
            File file = new File(this.voiceName);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // Upload name example: studentId "17" and file "1700.mp3" give "17_vote_1700.mp3",
            // used both as the part's filename and as @voice_path.
            voicePath = MyTools.getShared(getActivity(), "studentId") + "_vote_" + file.getName();
            MultipartBody.Part voicePart = MultipartBody.Part.createFormData("@voice_path", voicePath, requestFile);
            // A send again replaces the voice part an earlier send put in slot 1.
            if (filePart.size() > 1)
                filePart.set(1, voicePart);
            else
                filePart.add(1, voicePart);
        }

        // A LinkedHashMap iterates in the order the entries are put below, with SPname first.
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("SPname", "MobApp.answer_vote");
        map.put("@voteid", String.valueOf(oldPoll.voteid));
        map.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        // voicePath is only set in the block above, so it is non-null whenever voiceName is.
        if (this.voiceName != null) map.put("@voice_path", "" + voicePath);
        if (imagePath != null)
            map.put("@file_path", "" + this.imagePath);
        map.put("@option", answerId);
        map.put("@message", etMessage.getText().toString());

        Call<MainResponse> call;
        Api api = Webservice.getInstance(getActivity()).getApi();

        // Counts the real parts: a voice note with no picked file gives [null, voicePart] and a
        // count of 1, so the multipart overload is used.
        int selectedFilesCount = 0;
        for (int i = 0; i < filePart.size(); i++) {
            if (filePart.get(i) != null)
                selectedFilesCount = selectedFilesCount + 1;
        }
        Log.d("sendDate: ", selectedFilesCount + "");

        // With no real parts the map-only overload is used, and the null placeholder is never
        // sent.
        if (selectedFilesCount == 0)
            call = api.askForDate(map);
        else
            call = api.askForDate(filePart, map);

        call.enqueue(new Callback<MainResponse>() {
            @Override
            public void onResponse(Call<MainResponse> call, Response<MainResponse> response) {
                // A reply that finds the screen gone (the phone turned, say) only closes the dialog.
                if (response.body() != null && isAdded()) {
                    // An empty state list shows no toast; the dialog is still dismissed below.
                    if (response.body().state.size() > 0) {
                        if (response.body().state.get(0).state.equals("success")) {
                            // Set before navigating away, so a late tap on send does nothing.
                            requestSent = true;

                            btnSend.setVisibility(View.GONE);
                            viRecord.setVisibility(View.GONE);
                            llFile.setVisibility(View.GONE);
                            llPolls.setEnabled(false);
                            // On success the form is locked and the previous-polls screen replaces
                            // this one in frame_container.
                            MyTools.replaceFragmentStack(getActivity(), new PreviousPolls(), null, R.id.frame_container);
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.message_sent), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_LONG).show();

                        }
                    }
                } else if (isAdded())
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                // Runs after every response branch, whether or not the fragment is still added.
                MainActivity.loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MainResponse> call, Throwable t) {
                MainActivity.loadingDialog.dismiss();
                Log.d("onFailure: ", "" + t.getMessage());
                // An IOException means the request failed at the network level, shown as no
                // internet; any other throwable gets the generic error.
                if (t instanceof IOException) {
                    if (isAdded())
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else {
                    if (isAdded())
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each menu item's id is its index in array, and the title is the array entry itself.
     */
    private void showPopup(View anchorView, String[] array) {
        PopupMenu popup = new PopupMenu(getActivity(), anchorView, Gravity.BOTTOM);

        for (int i = 0; i < array.length; i++)
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, array[i]);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The id indexes pollsArr, not array, so the popup must be built from pollsArr, as
                // onClick does.
                answerId = pollsArr[item.getItemId()];
                tvPolls.setText("" + item.getTitle());
                return false;
            }
        });
        popup.show();
    }

    private void setArrays() {
        // Example: keyoptions "1,2,3" gives ["1", "2", "3"]; an empty keyoptions gives one empty
        // entry, and trailing empty entries are dropped by split.
        pollsArr = oldPoll.keyoptions.split(",");
    }

    /*
     * method to open any file from phone
     * */
    private void openFile(int requestCode) {
        // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream, and
        // EXTRA_LOCAL_ONLY to data already on the device.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, requestCode);
    }

    /*
    * popup dialog to select an image from gallery or by camera, or any file
    * */
    public void selectImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
        builder.setTitle(getResources().getString(R.string.files_dialog_title));
        // The item index picks the source: 0 gallery, 1 camera, 2 any file. On API 23 and up each
        // case checks its runtime permission and only shows a toast when it is missing; no
        // permission is requested here.
        builder.setItems(new CharSequence[]
                        {getResources().getString(R.string.gallery), getResources().getString(R.string.camera), getResources().getString(R.string.file)},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {
                            case 0:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent();
                                        // Show only images, no videos or anything else
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        startActivityForResult(intent, PICK_FROM_GALLERY);
                                    } else {
                                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.accepet_permissions), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Below API 23 permissions are granted at install time, so the
                                    // picker opens without a check.
                                    Intent intent = new Intent();
                                    // Show only images, no videos or anything else
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(intent, PICK_FROM_GALLERY);
                                }
                                break;
                            case 1:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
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
                                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery and camera results go through this branch whenever data is non-null, whatever
        // the resultCode.
        if (requestCode == PICK_FROM_GALLERY || requestCode == PICK_FROM_CAMERA) {
            if (data != null) {
                Uri selectedImage = data.getData();
                if (selectedImage == null || data == null) {
                    // camera thumbnails come as a bitmap extra instead of a uri
                    if (data.getExtras() != null) {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        // The bitmap is written to the cache and its uri set on data, so the path
                        // lookup below works as it does for a gallery pick.
                        selectedImage = MyTools.saveBitmapToCache(getActivity(), bitmap);
                        data.setData(selectedImage);
                    } else {
                        data.setData(selectedImage);
                    }
                }
                try {
                    // A path that cannot be resolved fails here, before imagePath or filePart change.
                    File file = new File(new FileOperations().getPath(getActivity(), data.getData()));
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

                    // Only the file's name is shown, not its path.
                    tvFileName.setText("" + file.getName());
                    // imagePath holds the upload name "<studentId>_vote_<name>", not the local path.
                    // sendAnswer sends it as @file_path.
                    imagePath = MyTools.getShared(getActivity(), "studentId") + "_vote_" + file.getName();

                    // Slot 0 holds the one picked file, so a later pick replaces the earlier one or
                    // the null placeholder sendAnswer put there.
                    if (filePart.isEmpty())
                        filePart.add(null);
                    // The part's form name is "@file_path" and its filename is the upload name,
                    // the same value that sendAnswer puts in the map.
                    filePart.set(0, MultipartBody.Part.createFormData("@file_path", imagePath, requestFile));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == ACTION_GET_CONTENT && resultCode == Activity.RESULT_OK) {
            // Runs only on RESULT_OK; imagePath briefly holds the local path, used to open the
            // file, before it is replaced by the upload name.
            imagePath = new FileOperations().getPath(getActivity(), data.getData());
            File file = new File(imagePath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

            tvFileName.setText("" + file.getName());
            imagePath = MyTools.getShared(getActivity(), "studentId") + "_vote_" + file.getName();

            // Same slot rule as above: the new pick replaces whatever slot 0 held.
            if (filePart.isEmpty())
                filePart.add(null);
            filePart.set(0, MultipartBody.Part.createFormData("@file_path", imagePath, requestFile));
        }
    }

    @Override
    public void onClick(View view) {
        // For an answered poll the record and file views open the saved web links instead of
        // editing.
        if (view == imageViewRecord) {
            if (oldPoll.votechoice.isEmpty()) {
                // prepareforRecording swaps the buttons first; if startRecording fails, it calls
                // prepareforStop to swap them back.
                if (MyTools.validateMicAvailability()) {
                    prepareforRecording();
                    startRecording();
                } else {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.cannot_call), Toast.LENGTH_SHORT).show();
                }
            } else
                MyTools.openWebPage(getActivity(), oldPoll.uservoicefile);
        } else if (view == imageViewStop) {
            // The stop button is shown only while a recording is running, so mRecorder is set when
            // this runs.
            prepareforStop();
            stopRecording();
        } else if (view == llAttachedFile) {
            if (!oldPoll.attachedfile.isEmpty())
                MyTools.openWebPage(getActivity(), oldPoll.attachedfile);
        } else if (view == llFile) {
            if (oldPoll.votechoice.isEmpty())
                selectImage();
            else
                MyTools.openWebPage(getActivity(), oldPoll.userfile);
        } else if (view == imageViewPlay) {
            // With no recording there is nothing to play, so a tap only goes through stopPlaying
            // and resets the icon and flags.
            if (isPlaying || voiceName == null) {
                isPlaying = false;
                stopPlaying();
            } else {
                isPlaying = true;
                startPlaying();
            }
        } else if (view == llPolls) {
            // pollsArr is set only for unanswered polls, so the popup opens only there.
            if (oldPoll.votechoice.isEmpty() && pollsArr != null) {
                showPopup(llPolls, pollsArr);
            }
        } else if (view == btnSend) {
            // Sending needs a picked option; after a success requestSent makes the button do
            // nothing.
            if (!requestSent) {
                if (!answerId.equals(""))
                    sendAnswer();
                else
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.choose_vote), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * beginDelayedTransition animates the visibility changes below inside linearLayoutRecorder:
     * record and play return, while stop and the animation hide.
     */
    private void prepareforStop() {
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
        // Glide plays the raw animated resource in ivGif while recording.
        Glide.with(this).load(R.raw.pic).into(ivGif);
        ivGif.setVisibility(View.VISIBLE);
    }

    /**
     * Removing the callback ends the 100 ms seek poll; lastProgress is kept, so the next play
     * resumes where this one stopped, except after completion resets it.
     */
    private void stopPlaying() {
        try {
            if (null != mHandler) {
                mPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPlayer = null;
        isPlaying = false;
        mHandler.removeCallbacks(runnable);
        imageViewPlay.setImageResource(R.mipmap.ic_play);
    }

    /**
     * MediaRecorder needs the audio source, then the output format, then the output file and
     * encoder before prepare; the encoder must come after the format.
     */
    private void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        File sd = Environment.getExternalStorageDirectory();

        // The folder is created on first use; the file name is the current time in ms, so each
        // recording gets a new file.
        File dest = new File(sd.getAbsolutePath() + "/ilinkSchool/Audios");
        if (!dest.exists()) {
            dest.mkdirs();
        }

        String audioName = System.currentTimeMillis() + ".mp3";

        // voiceName is set before prepare, and the catch below clears it if the recorder cannot
        // start.
        voiceName = sd.getAbsolutePath() + "/ilinkSchool/Audios/" + audioName;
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
        // A new recording plays from its start: the position and the bar are reset and any
        // playback stops.
        lastProgress = 0;
        seekBar.setProgress(0);
        stopPlaying();
        // The countdown starts only after start() succeeded.
        countDown();
    }

    /**
     * The timer only drives the chronometer text; onFinish does nothing, so only stopRecording
     * ends a recording.
     */
    private void countDown() {
        chronometer.setVisibility(View.VISIBLE);
        // countdown timer of three minutes, ticking every second
        countDownTimer = new CountDownTimer(COUNTDOWN_TOTAL, TICK_TIME_GAP) {
            public void onTick(long millisUntilFinished) {
                // Example: with 178,500 ms left, 1,500 ms have passed and the text reads "00:01".
                long time = COUNTDOWN_TOTAL - millisUntilFinished;        // getting time passed
                // pass that to fromatTime method (defined below)
                // so it can format it and display to the chronometer TextView
                chronometer.setText("" + fromatTime(time));
            }

            public void onFinish() {
            }
        }.start();
    }

    private static final long COUNTDOWN_TOTAL = 180000;      // 3 minutes
    private static final long TICK_TIME_GAP = 1000;        // 1 second

    /**
     * Formats elapsed ms as minutes and seconds; UTC keeps the device's offset out of the Date.
     * Example: 65,000 ms gives "01:05", and 60 minutes or more wraps, so 3,600,000 gives "00:00".
     */
    private String fromatTime(long time) {
        // creating a date and
        // time format - mm:ss
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }

    /**
     * Needs mRecorder and countDownTimer from a successful startRecording; onDestroyView calls it
     * only when mRecorder is set.
     */
    private void stopRecording() {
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
        // A null mRecorder tells onDestroyView that no recording is running.
        mRecorder = null;
    }

    /**
     * Each play uses a new player, prepared synchronously from the recorded file at voiceName.
     */
    private void startPlaying() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(voiceName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            // After a failed prepare there is nothing to play: the player is released.
            Log.e(LOG_TAG, "prepare() failed");
            stopPlaying();
            return;
        }
        imageViewPlay.setImageResource(R.mipmap.ic_pause);
        // Resumes at lastProgress; the bar's max is the duration, so progress and player position
        // share milliseconds.
        seekBar.setProgress(lastProgress);
        mPlayer.seekTo(lastProgress);
        seekBar.setMax(mPlayer.getDuration());
        // Starts the seek poll, which then re-posts itself through mHandler.
        seekUpdation();

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                imageViewPlay.setImageResource(R.mipmap.ic_play);
                isPlaying = false;
                // The next play starts from the beginning, on a new player.
                lastProgress = 0;
                stopPlaying();
            }
        });

        /** Syncing the player and seekbar **/
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Checking fromUser keeps the poll's own setProgress calls from seeking the player
                // onto itself.
                if (mPlayer != null && fromUser) {
                    mPlayer.seekTo(progress);
                    lastProgress = progress;
                }
            }
        });
    }

    private static final String LOG_TAG = "LOG_TAG";

    /**
     * Copies the player position into the bar and lastProgress, then schedules runnable, which
     * calls this again; the loop keeps posting even with no player until stopPlaying removes the
     * callback.
     */
    private void seekUpdation() {
        if (mPlayer != null) {
            int mCurrentPosition = mPlayer.getCurrentPosition();
            seekBar.setProgress(mCurrentPosition);
            lastProgress = mCurrentPosition;
        }
        mHandler.postDelayed(runnable, 100);
    }

}
