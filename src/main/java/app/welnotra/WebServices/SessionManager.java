package app.welnotra.WebServices;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.welnotra.Activities.Splash;

import java.util.HashMap;

public class SessionManager {

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Sharedpref file name
    private static final String PREF_NAME = "AndroidHivePref";
    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";
    /**
     * These strings are the stored keys; renaming one makes values saved under the old name
     * unreadable.
     */
    public static final String LANGUAGE = "language";
    public static final String USER_Phone = "phone";
    public static final String USER_NAME = "username";
    public static final String USER_ID = "user_id";
    public static final String PROMOCODE = "promoCode";
    public static final String FACEBOOK_ID = "facebook_id";
    // password (make variable public to access from outside)
    public static final String KEY_PASSWORD = "password";

    // Email address (make variable public to access from outside)
    public static final String KEY_EMAIL = "email";
    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is reused for every write, so edits left uncommitted elsewhere are saved
        // together with the next commit here.
        editor = pref.edit();
    }

    /**
     * Create login session
     */
    public void createLoginSession(String password, String email, String id, String promocode, String username, String phone,String facebookId) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // The password is not kept on the device (and one kept before is cleared)
        editor.remove(KEY_PASSWORD);
        // Storing email in pref
        editor.putString(KEY_EMAIL, email);

        editor.putString(USER_ID, id);

        editor.putString(PROMOCODE, promocode);

        editor.putString(USER_Phone, phone);

        editor.putString(USER_NAME, username);

        editor.putString(FACEBOOK_ID, facebookId);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    public int getId() {
        SharedPreferences prefs = _context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        // Returns -1 when no id is stored. A stored id that is not a decimal integer throws
        // NumberFormatException.
        return Integer.parseInt(prefs.getString(USER_ID, "-1"));
    }

    public String getKeyEmail() {
        SharedPreferences prefs = _context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_EMAIL, "");
    }
    public String getPromocode() {
        SharedPreferences prefs = _context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PROMOCODE, "");
    }


    /**
     * Check login method will check user login status
     * If false it will redirect user to the splash screen
     * Else won't do anything
     */
    public void checkLogin() {
        // Check login status
        if (!this.isLoggedIn()) {
            // user is not logged in redirect him to the Splash activity
            Intent i = new Intent(_context, Splash.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Starting Splash activity
            _context.startActivity(i);
        }

    }


    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {
        // Each missing entry comes back as an empty string, never null. The password entry is
        // empty after createLoginSession, which removes it. Language is read here but never
        // written by this class.
        HashMap<String, String> user = new HashMap<String, String>();
        // user password
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, ""));

        // user email id
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, ""));

        user.put(USER_ID, pref.getString(USER_ID, ""));

        user.put(USER_NAME, pref.getString(USER_NAME, ""));

        user.put(USER_Phone, pref.getString(USER_Phone, ""));

        user.put(LANGUAGE, pref.getString(LANGUAGE, ""));

        user.put(PROMOCODE, pref.getString(PROMOCODE, ""));
        user.put(FACEBOOK_ID, pref.getString(FACEBOOK_ID, ""));
        // return user
        return user;
    }

    /**
     * Clear session details
     */
    public void logoutUser() {
        // Clearing all data from Shared Preferences
        editor.clear();
        // clear removes every key in the file, language included, not only the login fields.
        editor.commit();
    }

    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isLoggedIn() {
        // False until createLoginSession runs, and false again after logoutUser.
        return pref.getBoolean(IS_LOGIN, false);
    }
}
