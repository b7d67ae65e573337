/*
 * Drives MainActivity's drawer with the seed phones against the school server, which is reset
 * before every test. It checks that a parent can list, add and delete followers, and can change a
 * child's name, section and photo. It checks that the language switches from the drawer row and
 * from the globe, that a follower is refused the parent items, and that a follower of the admin
 * child is let in. Each test starts from AppTestBase.main, which picks a child and waits for Home.
 * It then taps drawer rows by index: 1 followers, 2 language, 5 the child's details. Two tests
 * leave a screen before its reply arrives.
 */
package app.welnotra;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Activities.Students;
import app.welnotra.Fragments.ChangeInfo;
import app.welnotra.Fragments.Home;
import app.welnotra.Fragments.SubscribersMangment;
import app.welnotra.Models.StudentsModel;
import app.welnotra.WebServices.Webservice;
import app.welnotra.launcher.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Followers, the child's details, language, and who may open the drawer's items. */
public class DrawerTest extends AppTestBase {

    /**
     * Builds the row view straight from the drawer's adapter instead of reading a laid-out child.
     * This works whether the drawer is open or not, and it picks up the text the current language
     * gives.
     */
    private static String drawerText(Activity main, int item) {
        ListView menu = (ListView) main.findViewById(R.id.lv_left_drawer);
        return ((TextView) menu.getAdapter().getView(item, null, menu).findViewById(R.id.menuItemTitle)).getText().toString();
    }

    /** The texts of the list's rows, laid out as on a screen. */
    private static List<String> rows(RecyclerView list) {
        // Reads the rows once, without waiting, so callers wrap it in waitFor to poll until the
        // list they expect shows up.
        return AppHost.visibleTexts(layout(list));
    }

    /** Checks the confirm dialog names the number, then taps OK. */
    private static void confirm(String number) throws Exception {
        // The latest dialog must be the confirm that the add or delete tap just opened. Checking
        // that its message contains the number catches a dialog for the wrong row before OK sends
        // anything.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(number));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the request that OK starts run, so the caller's waitFor sees the list as the server
        // returns it.
        AppHost.settle(100);
    }

    /** Taps the picker row once its list has come, and gives the popup's items. */
    private static List<String> picker(Activity main, int row) throws Exception {
        // popup() keeps tapping until a new popup appears, so a picker whose choices are still
        // loading is retried rather than read empty.
        Menu menu = popup(main.findViewById(row)).getMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            items.add(menu.getItem(i).getTitle().toString());
        return items;
    }

    @Test
    public void parentListsAddsAndDeletesFollowers() throws Exception {
        // The followers screen reads the country codes stored under "countries", so they must be
        // stored before it opens.
        storeCountries();
        MainActivity main = main(THREE_CHILDREN, 1); // 202 Youssef, followed by FOLLOWER
        drawer(main, 1);
        shows(main, SubscribersMangment.class);
        RecyclerView list = recycler(main, R.id.rcv_subscribers_mangment);
        waitFor(() -> rows(list).equals(Arrays.asList(FOLLOWER)));

        ((EditText) main.findViewById(R.id.et_subscribers_mangment_add_number)).setText("1012345678");
        main.findViewById(R.id.btn_subscribers_mangment_add_follower).performClick();
        confirm("201012345678");
        waitFor(() -> rows(list).equals(Arrays.asList(FOLLOWER, "201012345678")));

        // Deletes row 0, the seed follower. The added number then stays as the only row, which
        // shows that the delete removed the tapped row and not the last one.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_subscribers_mangment_item_delete).performClick();
        confirm(FOLLOWER);
        waitFor(() -> rows(list).equals(Arrays.asList("201012345678")));
    }

    @Test
    public void parentChangesNameAndPhotoAndTheServerKeepsThem() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        drawer(main, 5);
        ChangeInfo info = shows(main, ChangeInfo.class);
        // The religion and class pickers offer exactly the server's seed choices for this child,
        // in this order.
        assertEquals(Arrays.asList("Islam", "Christianity"), picker(main, R.id.ll_change_info_religion));
        assertEquals(Arrays.asList("4/A", "4/B"), picker(main, R.id.ll_change_info_class));

        ((EditText) main.findViewById(R.id.et_change_info_name)).setText("Omar Hassan Ali");
        PopupMenu types = popup(main.findViewById(R.id.ll_change_info_education_type));
        // Popup item 2 is the section whose id 3 is asserted on fkEdutypeid below.
        shadowOf(types).getOnMenuItemClickListener().onMenuItemClick(types.getMenu().getItem(2)); // International section, id 3
        File png = new File(app.getCacheDir(), "photo.png");
        // Writes the decoded bytes to photo.png in the cache dir so the form has a real file to
        // upload.
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        // Calls the fragment's result handler directly with PICK_FROM_GALLERY and the file's Uri,
        // as the gallery would return them.
        info.onActivityResult(ChangeInfo.PICK_FROM_GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        main.findViewById(R.id.btn_change_info_send).performClick();
        waitFor(() -> string(R.string.student_data_changed).equals(toast()));
        // the list shown after the save is the server's, with the new name
        Students students = (Students) AppHost.follow(2000);
        waitFor(() -> rows(recycler(students, R.id.rcv_students)).contains("Omar Hassan Ali"));

        // Fetches the children from the server again, so the asserts check what the server stored
        // rather than what the screen showed. The photo path must be the student id 101, then
        // digits, then .png.
        StudentsModel.Student omar = storeChildren(ONE_CHILD).get(0);
        assertEquals("Omar Hassan Ali", omar.name);
        assertEquals(3, (int) omar.fkEdutypeid);
        assertTrue(omar.picpath, omar.picpath.matches(".*/101\\d+\\.png"));
    }

    @Test
    public void languageSwitchesFromTheDrawerAndTheGlobe() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        // The language row finishes this MainActivity, and follow picks up the one started in its
        // place in Arabic. The asserts check both the home tiles and the drawer's language row
        // text.
        drawer(main, 2);
        assertTrue(main.isFinishing());
        MainActivity arabic = (MainActivity) AppHost.follow(2000);
        waitFor(() -> rows(recycler(arabic, R.id.rcv_home_frag)).contains("الغياب"));
        assertEquals("اللغة", drawerText(arabic, 2));

        arabic.findViewById(R.id.image_main_language).performClick();
        PopupMenu globe = ShadowPopupMenu.getLatestPopupMenu();
        // Globe popup item 1 switches back to English, again by starting a new MainActivity.
        shadowOf(globe).getOnMenuItemClickListener().onMenuItemClick(globe.getMenu().getItem(1));
        MainActivity english = (MainActivity) AppHost.follow(2000);
        waitFor(() -> rows(recycler(english, R.id.rcv_home_frag)).contains("Absence"));
        assertEquals("Language", drawerText(english, 2));
    }

    @Test
    public void followerIsRefusedTheParentItems() throws Exception {
        MainActivity main = main(FOLLOWER, 0);
        drawer(main, 1);
        assertEquals(string(R.string.not_parent), toast());
        // Clears the recorded toasts so the next assert can only pass on a toast that item 5
        // itself shows.
        ShadowToast.reset();
        drawer(main, 5);
        assertEquals(string(R.string.not_parent), toast());
        drawer(main, 6);
        assertEquals(string(R.string.one_student), toast());
        // No refused item replaced Home or closed the activity.
        assertTrue(AppHost.fragment(main, R.id.frame_container) instanceof Home);
        assertFalse(main.isFinishing());
    }

    @Test
    public void adminOpensTheParentItemsFromAnotherPhone() throws Exception {
        storeCountries();
        // A phone outside the seed is added as a follower of 301 through the API before the app
        // starts, so its only child is the admin child.
        String phone = "201000000005";
        HashMap<String, String> follow = new LinkedHashMap<>();
        follow.put("spname", "MobApp.add_follower");
        follow.put("@student_id", "301");
        follow.put("@phonenumber", phone);
        Webservice.getInstance(app).getApi().addSubscribers(follow).execute();

        MainActivity main = main(phone, 0); // 301 Karim, the admin, whose parent is ADMIN
        // All 8 drawer rows are listed for this phone, and both parent items open their screens
        // instead of toasting not_parent.
        assertEquals(8, ((ListView) main.findViewById(R.id.lv_left_drawer)).getAdapter().getCount());
        drawer(main, 1);
        shows(main, SubscribersMangment.class);
        drawer(main, 5);
        shows(main, ChangeInfo.class);
    }

    @Test
    public void followersAskForANumberAndMayBeLeftBeforeTheReply() throws Exception {
        storeCountries();
        MainActivity main = main(THREE_CHILDREN, 1);
        drawer(main, 1);
        RecyclerView list = recycler(main, R.id.rcv_subscribers_mangment);
        waitFor(() -> rows(list).equals(Arrays.asList(FOLLOWER)));
        EditText number = (EditText) main.findViewById(R.id.et_subscribers_mangment_add_number);
        // An empty number is refused on the field itself with invaild_input, before any dialog.
        main.findViewById(R.id.btn_subscribers_mangment_add_follower).performClick();
        assertEquals(string(R.string.invaild_input), String.valueOf(number.getError()));

        number.setText("1012345678");
        main.findViewById(R.id.btn_subscribers_mangment_add_follower).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-thread tasks one at a time until the loading dialog shows. Back is then
        // pressed while the add request is still in flight.
        while (!MainActivity.loadingDialog.isShowing()) // till OK is handled: the request is on its way
            shadowOf(Looper.getMainLooper()).runOneTask();
        main.onBackPressed(); // before the reply
        // Applies the back pop now, so Home is in place before the reply comes. The settle that
        // follows lets the reply land on a screen that is gone, and the test fails only if that
        // throws.
        main.getSupportFragmentManager().executePendingTransactions();
        shows(main, Home.class);
        AppHost.settle(500);
    }

    @Test
    public void classPickerFollowsTheFiltersAndSavingMayBeLeft() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        drawer(main, 5);
        shows(main, ChangeInfo.class);
        assertEquals(Arrays.asList("4/A", "4/B"), picker(main, R.id.ll_change_info_class));
        PopupMenu types = popup(main.findViewById(R.id.ll_change_info_education_type));
        // Choosing the section reloads the class choices, and popup item 2 leaves none. The wait
        // lets that reload finish before the class row is tapped.
        shadowOf(types).getOnMenuItemClickListener().onMenuItemClick(types.getMenu().getItem(2)); // International section, no classes
        waitFor(() -> !MainActivity.loadingDialog.isShowing());
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        main.findViewById(R.id.ll_change_info_class).performClick();
        // With no classes, tapping the class row opens no new popup, so the latest popup is still
        // the one from before.
        assertTrue("no class is offered", ShadowPopupMenu.getLatestPopupMenu() == before);

        // Save is tapped and then left at once with back, so its reply arrives after ChangeInfo
        // has gone.
        main.findViewById(R.id.btn_change_info_send).performClick();
        main.onBackPressed(); // before the reply
        main.getSupportFragmentManager().executePendingTransactions();
        shows(main, Home.class);
        AppHost.settle(500);
    }
}
