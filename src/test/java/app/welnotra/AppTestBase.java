package app.welnotra;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Activities.Students;
import app.welnotra.Models.StudentsModel;
import app.welnotra.Utils.MyTools;
import app.welnotra.WebServices.Webservice;
import app.welnotra.launcher.AppHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import schoolserver.SchoolServer;

/**
 * Runs the app against the school-server stand-in (reset for every test), with the phones of its seed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** One child (101 Omar). */
    protected static final String ONE_CHILD = "201000000001";
    /** Three children (201 Laila, 202 Youssef, 203 Nour). */
    protected static final String THREE_CHILDREN = "201000000002";
    /** The admin child (301 Karim). */
    protected static final String ADMIN = "201000000003";
    /** Follows 202 Youssef, not his parent. */
    protected static final String FOLLOWER = "201000000004";

    protected Application app;
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // reset() restores the seed data, so no test sees another test's changes.
        server = AppHost.server();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // English fixes the strings the tests compare, whatever the locale of the machine running
        // them.
        MyTools.setCurrentLanguage(app, "en");
    }

    /** The phone is registered and verified, as Verification leaves it. */
    protected void verified(String phone) {
        MyTools.setShared(app, "verified", "1");
        // Stored with a leading "+", unlike the bare numbers sent to the server.
        MyTools.setShared(app, "userMobile", "+" + phone);
    }

    /** The children of the phone, from the server, kept as the app keeps them. */
    protected List<StudentsModel.Student> storeChildren(String phone) throws Exception {
        // LinkedHashMap keeps the parameters in the order they were put.
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp.get_students");
        params.put("@phone", phone);
        // A synchronous call, so the list is stored before any screen reads it. A reply with no
        // body makes body() null and this line throws.
        List<StudentsModel.Student> students = Webservice.getInstance(app).getApi().getStudents(params).execute().body().students;
        MyTools.storeArayList(app, students, "StudentsModel");
        return students;
    }

    /** A verified phone picks its child at index on the Students screen, which opens MainActivity with Home. */
    protected MainActivity main(String phone, int index) throws Exception {
        verified(phone);
        storeChildren(phone);
        Students students = Robolectric.buildActivity(Students.class).setup().get();
        // index counts from 0, in the server's order of the phone's children.
        click(recycler(students, R.id.rcv_students), index);
        // Waits up to 2000 ms for the activity the tap started.
        MainActivity main = (MainActivity) AppHost.follow(2000);
        // Home's list gets its adapter only once the server's reply has been handled.
        waitFor(() -> recycler(main, R.id.rcv_home_frag).getAdapter() != null);
        return main;
    }

    /** MainActivity for the child, with the home tile at position tapped. */
    protected MainActivity tile(String phone, int child, int position) throws Exception {
        MainActivity main = main(phone, child);
        click(recycler(main, R.id.rcv_home_frag), position);
        return main;
    }

    /** Back, once the screen has loaded (a reply after leaving it finds no activity). */
    protected static void back(MainActivity main) throws Exception {
        waitFor(() -> !MainActivity.loadingDialog.isShowing());
        main.onBackPressed();
        AppHost.settle(100);
    }

    /** Taps the drawer's item. */
    protected static void drawer(Activity main, int item) throws Exception {
        ListView menu = (ListView) main.findViewById(R.id.lv_left_drawer);
        // The drawer item's position is passed as both position and id.
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        AppHost.settle(100);
    }

    /** The country codes, kept as Registeration keeps them; the followers screen reads them. */
    protected void storeCountries() throws Exception {
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp.registration_lookups");
        params.put("@lang", "en");
        MyTools.storeArayList(app, Webservice.getInstance(app).getApi().getCountries(params).execute().body().countries, "countries");
    }

    protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(condition, 5000);
    }

    protected static RecyclerView recycler(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** Lays the list out as on a screen, so each row has its view. */
    protected static RecyclerView layout(RecyclerView list) {
        // 1080 × 8000 px is tall enough that rows further down still get views. Otherwise
        // findViewHolderForAdapterPosition gives null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** Lays the list out and taps the row at position. */
    protected static View click(RecyclerView list, int position) throws Exception {
        // position is 0-based, so the item count must exceed it before the row exists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        View row = layout(list).findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        AppHost.settle(100);
        return row;
    }

    /** The texts of the fragment's list once it holds count rows. */
    protected static List<String> rows(Fragment fragment, int listId, int count) throws Exception {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(listId);
        // Waits for exactly count rows; a list that settles on another count times out after 5000
        // ms.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return AppHost.visibleTexts(layout(list));
    }

    protected static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Taps the picker, once its choices have loaded, and gives the popup it opens. */
    protected static PopupMenu popup(View picker) throws Exception {
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        // The tap repeats inside the wait, because a tap made before the choices arrive opens no
        // popup.
        waitFor(() -> {
            picker.performClick();
            // Compared by identity with the earlier popup, so an old popup is not taken for the
            // new one.
            return ShadowPopupMenu.getLatestPopupMenu() != before;
        });
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** The fragment MainActivity shows, once a fragment of that type is there. */
    protected static <T extends Fragment> T shows(Activity main, Class<T> type) throws Exception {
        // Fragment transactions commit asynchronously, hence the wait.
        waitFor(() -> type.isInstance(AppHost.fragment(main, R.id.frame_container)));
        return type.cast(AppHost.fragment(main, R.id.frame_container));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id) {
        return app.getString(id);
    }
}
