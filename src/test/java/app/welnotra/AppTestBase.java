package app.welnotra;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
        server = AppHost.server();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        MyTools.setCurrentLanguage(app, "en");
    }

    /** The phone is registered and verified, as Verification leaves it. */
    protected void verified(String phone) {
        MyTools.setShared(app, "verified", "1");
        MyTools.setShared(app, "userMobile", "+" + phone);
    }

    /** The children of the phone, from the server, kept as the app keeps them. */
    protected List<StudentsModel.Student> storeChildren(String phone) throws Exception {
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp.get_students");
        params.put("@phone", phone);
        List<StudentsModel.Student> students = Webservice.getInstance(app).getApi().getStudents(params).execute().body().students;
        MyTools.storeArayList(app, students, "StudentsModel");
        return students;
    }

    /** A verified phone picks its child at index on the Students screen, which opens MainActivity with Home. */
    protected MainActivity main(String phone, int index) throws Exception {
        verified(phone);
        storeChildren(phone);
        Students students = Robolectric.buildActivity(Students.class).setup().get();
        click(recycler(students, R.id.rcv_students), index);
        MainActivity main = (MainActivity) AppHost.follow(2000);
        waitFor(() -> recycler(main, R.id.rcv_home_frag).getAdapter() != null);
        return main;
    }

    protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(condition, 5000);
    }

    protected static RecyclerView recycler(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** Lays the list out and taps the row at position. */
    protected static View click(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        AppHost.settle(100);
        return row;
    }

    /** The fragment MainActivity shows, once a fragment of that type is there. */
    protected static <T extends Fragment> T shows(Activity main, Class<T> type) throws Exception {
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
