/*
 * Robolectric tests of phone registration and code confirmation. Registeration has four PopupMenu
 * pickers (activation type, country, service provider, service code) plus a number field, and
 * pressing Register leads to Verification. There the typed code is compared with the one the test
 * server holds for the number. The helpers build on each other: registration grants permissions
 * and builds the activity, register fills every field from the first menu items, and verification
 * chains the two and follows the started activity. Other tests check field errors, permission
 * re-requests, the stored shared values and that the phone number never appears in the log.
 */
package app.welnotra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Activities.Registeration;
import app.welnotra.Activities.Splash;
import app.welnotra.Activities.Verification;
import app.welnotra.Utils.MyTools;
import app.welnotra.launcher.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a phone and confirming the code, with Registeration's checks and Verification's code check. */
public class RegistrationTest extends AppTestBase {

    /** Registeration with its permissions granted; its pickers open once the lookups have come. */
    private Registeration registration() throws Exception {
        // The five permissions are granted on the shadow application before the activity is built.
        // The permission test instead builds Registeration without them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECEIVE_SMS, Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(Registeration.class).setup().get();
    }

    /** Opens the picker behind a ll_registeration_* view and chooses the item at index; gives the items' titles. */
    private static List<String> pick(Activity reg, int pickerId, int index) throws Exception {
        // The titles are read before an item is chosen, so they list the menu as it was opened.
        PopupMenu popup = popup(reg.findViewById(pickerId));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) titles.add(popup.getMenu().getItem(i).getTitle().toString());
        // The menu's click listener is called directly with the chosen item, rather than through a
        // tap on the menu's view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
        return titles;
    }

    /** SMS, Egypt "+20", provider "10", code "10", then the digits, then Register. */
    private static void register(Registeration reg, String digits) throws Exception {
        pick(reg, R.id.ll_registeration_acivation_type, 0);
        pick(reg, R.id.ll_registeration_country, 0);
        pick(reg, R.id.ll_registeration_service_provider, 0);
        pick(reg, R.id.ll_registeration_service_code, 0);
        ((EditText) reg.findViewById(R.id.et_registeration_mobile_number)).setText(digits);
        // Register is clicked only after every field is set. missingFieldsAreMarked covers a click
        // with fields left empty.
        reg.findViewById(R.id.btn_registration_register).performClick();
    }

    /** Registers ONE_CHILD and follows to Verification. */
    private Verification verification() throws Exception {
        // With "+20" and "10" from the pickers, the digits "00000001" make "+201000000001". The
        // first test asserts this equals "+" + ONE_CHILD.
        register(registration(), "00000001");
        // The cast makes the test fail if anything other than Verification was followed to.
        return (Verification) AppHost.follow(5000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /**
     * Sets the code, presses Verify, then settles 100 ms, so the caller's checks on errors and
     * started intents come after the click has been handled.
     */
    private static void typeCode(Verification ver, String code) throws Exception {
        ((EditText) ver.findViewById(R.id.et_verification_code)).setText(code);
        ver.findViewById(R.id.btn_verification_verify).performClick();
        AppHost.settle(100);
    }

    @Test
    public void validPhoneGetsACodeAndOpensVerification() throws Exception {
        List<String> logged = new ArrayList<>(); // what the app writes to the log
        // This handler goes on the root java.util.logging logger, so it collects every message
        // logged during the flow. It is removed before the messages are checked.
        Handler log = new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger.getLogger("").addHandler(log);
        Registeration reg = registration();
        // Index 1 chooses "Voice call", which must later show up as @active_way "2" in the params.
        assertEquals(Arrays.asList("SMS", "Voice call"), pick(reg, R.id.ll_registeration_acivation_type, 1));
        assertEquals("Voice call", text(reg, R.id.tv_registeration_acivation_type));
        assertEquals(Arrays.asList("Egypt", "Saudi Arabia"), pick(reg, R.id.ll_registeration_country, 0));
        assertEquals(Arrays.asList("Nile Mobile", "Delta Telecom", "Sinai Net"), pick(reg, R.id.ll_registeration_service_provider, 0));
        assertEquals(Arrays.asList("10", "11", "12"), pick(reg, R.id.ll_registeration_service_code, 0));
        // The prefix joins the country code and the service code: "+20" and "10" give "+2010".
        assertEquals("+2010", text(reg, R.id.tv_registeration_mobile));
        ((EditText) reg.findViewById(R.id.et_registeration_mobile_number)).setText("00000001");
        reg.findViewById(R.id.btn_registration_register).performClick();

        // The Verification intent must carry three extras: the code the server issued for this
        // number, the mobile with a leading "+", and the params map used for registration.
        Verification ver = (Verification) AppHost.follow(5000);
        Intent intent = ver.getIntent();
        assertEquals(server.code(ONE_CHILD), intent.getStringExtra("code"));
        assertEquals("+" + ONE_CHILD, intent.getStringExtra("mobile"));
        HashMap<?, ?> params = (HashMap<?, ?>) intent.getSerializableExtra("params");
        // Unlike the mobile extra, @mobile has no leading "+".
        assertEquals(ONE_CHILD, params.get("@mobile"));
        assertEquals("2", params.get("@active_way")); // Voice call's id
        assertEquals("+" + ONE_CHILD, text(ver, R.id.tv_verification_mobile));
        assertTrue(reg.isFinishing());
        Logger.getLogger("").removeHandler(log);
        // No logged message may contain the number. Each message is passed as the assertion text,
        // so a failure shows the offending line.
        for (String line : logged) assertFalse(line, line.contains(ONE_CHILD));
    }

    @Test
    public void aRefusedPermissionIsAskedAgainOnlyWhileAndroidShowsTheRequest() throws Exception {
        // Built without granted permissions, so creating Registeration makes a request the shadow
        // records.
        Registeration reg = Robolectric.buildActivity(Registeration.class).setup().get();
        String[] asked = shadowOf(reg).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // The request object is kept so that identity checks can tell whether a new request was
        // made.
        Object request = shadowOf(reg).getLastRequestedPermission();
        // all refused with "don't ask again": Android would answer a new request at once
        reg.onRequestPermissionsResult(Registeration.MULTIPLE_PERMISSIONS, asked, results);
        // All results denied and no rationale set for any permission: no new request is made, so
        // the same object is still the last one.
        assertSame(request, shadowOf(reg).getLastRequestedPermission());
        // the first granted, the camera refused once: asked again
        results[0] = PackageManager.PERMISSION_GRANTED;
        // Only CAMERA is flagged to show a rationale. With that flag and a denial, the activity
        // asks again, giving a different request object.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        reg.onRequestPermissionsResult(Registeration.MULTIPLE_PERMISSIONS, asked, results);
        assertNotSame(request, shadowOf(reg).getLastRequestedPermission());
    }

    @Test
    public void missingFieldsAreMarked() throws Exception {
        Registeration reg = registration();
        reg.findViewById(R.id.btn_registration_register).performClick();
        // An empty form gives the fill_data toast and the invaild_input error on all six fields,
        // the country code included.
        assertEquals(string(R.string.fill_data), toast());
        String invalid = string(R.string.invaild_input);
        for (int id : new int[]{R.id.tv_registeration_acivation_type, R.id.tv_registeration_country, R.id.tv_registeration_country_code,
                R.id.tv_registeration_service_provider, R.id.tv_registeration_service_code, R.id.et_registeration_mobile_number})
            assertEquals(invalid, String.valueOf(error(reg, id)));

        // once the country is chosen only its marks go
        pick(reg, R.id.ll_registeration_country, 0);
        // A second click checks again: the country and its code lose their errors, while the
        // still-unset provider keeps one.
        reg.findViewById(R.id.btn_registration_register).performClick();
        assertNull(error(reg, R.id.tv_registeration_country));
        assertNull(error(reg, R.id.tv_registeration_country_code));
        assertEquals(invalid, String.valueOf(error(reg, R.id.tv_registeration_service_provider)));
        AppHost.settle(300);
        // Even after settling, nothing has been started, so the partly filled form goes no
        // further.
        assertNull(AppHost.startedIntent());
    }

    @Test
    public void refusedNumberShowsWrongData() throws Exception {
        Registeration reg = registration();
        // "+20", "10" and "99999999" make the number 201099999999, which the server refuses.
        register(reg, "99999999");
        waitFor(() -> string(R.string.wrong_data).equals(toast()));
        assertNull(AppHost.startedIntent());
        assertFalse(reg.isFinishing());
        // No code exists on the server for the refused number.
        assertNull(server.code("201099999999"));
    }

    @Test
    public void rightCodeStoresThePhoneAndGoesOn() throws Exception {
        Verification ver = verification();
        typeCode(ver, server.code(ONE_CHILD));
        // A right code stores verified as "1" and userMobile with its "+", then starts Splash.
        assertEquals("1", MyTools.getShared(app, "verified"));
        assertEquals("+" + ONE_CHILD, MyTools.getShared(app, "userMobile"));
        assertEquals(Splash.class.getName(), AppHost.startedIntent().getComponent().getClassName());
        // Splash then opens the one child, as on a verified launch
        AppHost.follow(1000);
        assertEquals(MainActivity.class, AppHost.follow(8000).getClass());
        assertEquals("101", MyTools.getShared(app, "studentId"));
    }

    @Test
    public void wrongOrEmptyCodeKeepsTheScreen() throws Exception {
        Verification ver = verification();
        String right = server.code(ONE_CHILD);
        // The wrong code is "1234", or "4321" when "1234" happens to be the right one, so it
        // always differs from the issued code. The empty string covers a blank entry.
        for (String code : new String[]{right.equals("1234") ? "4321" : "1234", ""}) {
            typeCode(ver, code);
            assertEquals(string(R.string.wrong_code), String.valueOf(((EditText) ver.findViewById(R.id.et_verification_code)).getError()));
            assertNull(AppHost.startedIntent());
            assertFalse(ver.isFinishing());
            // Any value other than "1" is accepted here, including no value at all.
            assertFalse("1".equals(MyTools.getShared(app, "verified")));
        }
    }

    @Test
    public void resentCodeIsTheOneThatWorks() throws Exception {
        Verification ver = verification();
        // The code is read before and after Resend, since the server may issue the same code
        // again.
        String first = server.code(ONE_CHILD);
        ver.findViewById(R.id.tv_verification_resend).performClick();
        waitFor(() -> string(R.string.message_sent).equals(toast()));
        String second = server.code(ONE_CHILD);
        // The old code is tried only when it differs; if it were the same it would be accepted and
        // move past this screen.
        if (!second.equals(first)) {
            typeCode(ver, first);
            assertNull(AppHost.startedIntent());
        }
        typeCode(ver, second);
        assertEquals("1", MyTools.getShared(app, "verified"));
        assertEquals(Splash.class.getName(), AppHost.startedIntent().getComponent().getClassName());
    }
}
