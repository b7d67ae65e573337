package app.welnotra.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.welnotra.CustomLayouts.CustomEditText;
import app.welnotra.R;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: stored values, language, fragments, dialogs and media.
 */
public class MyTools {

    // Every value the app keeps lives in this one preferences file.
    private static final String PREFS = "welnotra_prefs";
    private static final String KEY_LANGUAGE = "currentLanguage";

    /**
     * Every helper below reads and writes through this one file. MODE_PRIVATE keeps it readable by
     * this app only.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or "" when nothing is stored under key.
     */
    public static String getShared(Context context, String key) {
        // An empty string stored under key cannot be told apart from nothing stored.
        return prefs(context).getString(key, "");
    }

    public static void setShared(Context context, String key, String value) {
        // apply() writes to disk in the background, but a read right after already sees the new
        // value.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The chosen language code; the device's language until one is chosen.
     */
    public static String getCurrentLanguage(Context context) {
        // The default comes from the system resources, not the context's. A locale set by
        // changeLanguage therefore never becomes the default.
        return prefs(context).getString(KEY_LANGUAGE,
                Resources.getSystem().getConfiguration().locale.getLanguage());
    }

    public static void setCurrentLanguage(Context context, String lang) {
        prefs(context).edit().putString(KEY_LANGUAGE, lang).apply();
    }

    /**
     * Applies lang to the context's resources (strings and layout direction) and keeps it as the
     * current language, so a screen started afterwards comes up in it too.
     */
    public static void changeLanguage(String lang, Context context) {
        Locale locale = new Locale(lang);
        Resources resources = context.getResources();
        // This is a copy, so the live configuration changes only through updateConfiguration
        // below.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // Views already inflated keep their old text. Only strings and layouts loaded after this
        // call use the new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        // Stored so that getCurrentLanguage and getLang follow the switch.
        setCurrentLanguage(context, lang);
    }

    /**
     * The language as the server takes it in @lang: "ar" for Arabic, "en" for anything else.
     */
    public static String getLang(Context context) {
        // Any code other than "ar" maps to "en", including the device default before a choice. For
        // example, "fr" gives "en".
        return "ar".equals(getCurrentLanguage(context)) ? "ar" : "en";
    }

    /**
     * Replaces whatever is in containerId with no back-stack entry, so back does not return to the
     * previous fragment. The commit runs later, not inside this call.
     */
    public static void replaceFragment(FragmentActivity activity, Fragment fragment, Bundle bundle, int containerId) {
        if (bundle != null)
            fragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }

    /**
     * Same as replaceFragment, but back returns to the fragment that was shown before.
     */
    public static void replaceFragmentStack(FragmentActivity activity, Fragment fragment, Bundle bundle, int containerId) {
        if (bundle != null)
            fragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * A non-null bundle becomes the extras of the started activity.
     */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Keeps the list as JSON under key; getObjList reads it back.
     */
    public static void storeArayList(Context context, List<?> list, String key) {
        // The whole list is written each time and replaces what was under key. Elements must
        // survive Gson's round trip through getObjList.
        setShared(context, key, new Gson().toJson(list));
    }

    /**
     * The list stored under key, read back as type (a List of the element type), or an empty
     * list when none is stored.
     */
    public static <T> List<T> getObjList(Context context, String key, Type type) {
        String json = getShared(context, key);
        // Nothing stored (getShared gives "") means an empty list, with no parse.
        if (json.isEmpty())
            return new ArrayList<>();
        List<T> list = new Gson().fromJson(json, type);
        // Gson gives null for the JSON text "null", for example when a null list was stored.
        return list == null ? new ArrayList<T>() : list;
    }

    public static boolean haveNetworkConnection(Context context) {
        // getActiveNetworkInfo is null when no network is active, and that counts as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A spinner dialog that the back key cannot close; callers show and dismiss it.
     */
    public static Dialog createLoadingBar(Context context) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView; a window feature cannot be requested once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        // The transparent background shows only the spinner, with no dialog frame around it.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * The offline bar, made but not shown; MainActivity.handleConnection shows and hides it.
     */
    public static Snackbar noConnection(Activity activity, View view) {
        // LENGTH_INDEFINITE keeps the bar up until it is dismissed. view is where Snackbar looks
        // for a parent to show in.
        return Snackbar.make(view, R.string.no_internet, Snackbar.LENGTH_INDEFINITE);
    }

    public static void setHeaderFooterColor(Activity activity) {
        // Bar colours can only be set from Lollipop (API 21). Below that the window is left as it
        // is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The window paints the bar colours only with the translucent flag cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = ContextCompat.getColor(activity, R.color.colorPrimaryDark);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }
    }

    /**
     * A confirm dialog, returned unshown: OK calls yes(), Cancel calls no().
     */
    public static AlertDialog twoButtonDialog(Context context, String title, String message,
                                              final TwoButtonsListener listener) {
        // Either button also dismisses the dialog. Back or a touch outside closes it without
        // calling yes or no.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.yes();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.no();
                    }
                })
                .create();
    }

    /**
     * A message dialog, returned unshown, whose OK button calls onOk().
     */
    public static AlertDialog oneButtonDialog(Context context, String message, final NoConnection listener) {
        // Back closes the dialog without calling onOk.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOk();
                    }
                })
                .create();
    }

    /**
     * A text-entry dialog, returned unshown, whose OK button hands the typed text to
     * onTextEntered.
     */
    public static AlertDialog dialogWithET(Context context, String hint, final NoConnection listener) {
        final CustomEditText editText = new CustomEditText(context);
        editText.setHint(hint);
        // Single line, so the enter key cannot add a line break to the text.
        editText.setSingleLine(true);
        return new AlertDialog.Builder(context)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text goes out as typed, possibly empty, with no trimming or checks.
                        listener.onTextEntered(editText.getText().toString());
                    }
                })
                .create();
    }

    /**
     * Opens url in whatever app views it; nothing happens when no app can.
     */
    public static void openWebPage(Context context, String url) {
        // Uri.parse does not validate url. A url that no app can view ends in the catch below.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void makeCall(Context context, String number) {
        // ACTION_DIAL only fills in the dialer and needs no call permission. number is appended as
        // is.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    public static void loadImage(ImageView imageView, String url) {
        // Loads asynchronously. ImageLoader needs its configuration set up before this is called.
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /**
     * Saves a camera thumbnail as a JPEG in the cache dir and gives its file Uri, so it can be
     * handled like a picked file. Null when it cannot be written.
     */
    public static Uri saveBitmapToCache(Context context, Bitmap bitmap) {
        // The millisecond timestamp keeps file names apart; two saves in the same millisecond
        // write the same file.
        File file = new File(context.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 gives the least JPEG loss and the largest file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * True when the microphone can be opened and started right now (it is not held by another
     * app and recording is permitted). The test recorder is released before returning.
     */
    public static boolean validateMicAvailability() {
        // 44100 Hz, mono, 16-bit is the recording format every Android device must support.
        int sampleRate = 44100;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when the format is unsupported. 4096 lets
        // the constructor still be tried, and the state check below then decides.
        if (bufferSize <= 0)
            bufferSize = 4096;
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // When the mic cannot be taken, AudioRecord is created without throwing but stays
            // uninitialised.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
                return false;
            recorder.startRecording();
            // If another app holds the mic, startRecording can return while the state stays
            // stopped.
            boolean recording = recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            recorder.stop();
            return recording;
        } catch (RuntimeException e) {
            // IllegalArgumentException, IllegalStateException or SecurityException: not available
            return false;
        } finally {
            // Released on every path, including the early returns, so the test recorder never
            // keeps the mic.
            if (recorder != null)
                recorder.release();
        }
    }
}
