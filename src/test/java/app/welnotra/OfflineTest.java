/*
 * Robolectric tests of offline behaviour. The online helper makes the shadow ConnectivityManager
 * report either a connected Wi-Fi network or no network at all. The tests then reload the
 * notifications from MainActivity's bell, or tap Retry on NoConnection, and check the no-internet
 * bar, the last-update label and which activity is started. One test resets Webservice's static
 * instance by reflection before MainActivity is built, so the app starts while offline. It also
 * marks a notification seen directly on the test server and checks that the change only shows
 * after the connection returns.
 */
package app.welnotra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Activities.NoConnection;
import app.welnotra.Activities.Splash;
import app.welnotra.Adapters.NotificationsAdapter;
import app.welnotra.Fragments.Notifications;
import app.welnotra.Models.NotificationsModel;
import app.welnotra.WebServices.Webservice;
import app.welnotra.launcher.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline: MainActivity.handleConnection shows the bar and the last update; NoConnection's Retry. */
public class OfflineTest extends AppTestBase {

    /**
     * Passing false sets the active network to null, which is the no-network case, rather than to
     * a disconnected NetworkInfo. Passing true sets a connected Wi-Fi NetworkInfo.
     */
    private void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The bell reloads the notifications, whose reply goes through handleConnection. */
    private static void reload(MainActivity main) throws Exception {
        // The bell image is the only trigger used. AppHost.settle(300) runs before returning, so
        // the caller's checks come after the reload has been handled.
        main.findViewById(R.id.image_main_notifications).performClick();
        AppHost.settle(300);
    }

    @Test
    public void offlineShowsTheBarAndLastUpdateAndOnlineHidesThem() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        TextView lastUpdate = (TextView) main.findViewById(R.id.tv_main_last_update);
        View screen = main.getWindow().getDecorView();
        String bar = string(R.string.no_internet);
        // The bar text must be absent before going offline, so a later match can only come from
        // the lost connection.
        assertFalse(AppHost.visibleTexts(screen).contains(bar));

        online(false);
        reload(main);
        // Both conditions must hold at once: the last-update label is shown and the bar text is
        // among the visible texts.
        waitFor(() -> lastUpdate.isShown() && AppHost.visibleTexts(screen).contains(bar));
        // The label must be the last_update string, then a yyyy-MM-dd date, a space and at least
        // one more character, e.g. the prefix followed by "2025-03-02 10:15".
        assertTrue(lastUpdate.getText().toString().matches(string(R.string.last_update) + "\\d{4}-\\d\\d-\\d\\d .+"));

        online(true);
        reload(main);
        // Back online, the label must be GONE, not just invisible, and the bar text must be gone.
        waitFor(() -> lastUpdate.getVisibility() == View.GONE && !AppHost.visibleTexts(screen).contains(bar));
    }

    /** Started offline, the app still loads fresh replies once the connection is back. */
    @Test
    public void startedOfflineItLoadsFreshRepliesOnceOnline() throws Exception {
        online(false);
        Field instance = Webservice.class.getDeclaredField("instance"); // a new start makes it anew
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity main = main(ONE_CHILD, 0);
        reload(main);
        // Offline, the absence notice (id 2) is still reported unseen, with state "0".
        assertEquals("0", absenceNotice(main).state);
        // the notice is seen meanwhile, then the connection comes back
        new URL(server.url() + "MobappAPI.aspx?SPname=MobApp.see_notification&@student_id=101&@notification_id=2").openStream().close();
        online(true);
        reload(main);
        // State "1" can only come from a reply fetched after the connection is back.
        waitFor(() -> "1".equals(absenceNotice(main).state));
    }

    /**
     * Waits until the notifications list has an adapter, then returns the entry with id 2. If no
     * entry has that id, an AssertionError fails the test.
     */
    private static NotificationsModel.Notification absenceNotice(MainActivity main) throws Exception {
        Notifications list = shows(main, Notifications.class);
        waitFor(() -> ((RecyclerView) list.getView().findViewById(R.id.rcv_notifications)).getAdapter() != null);
        for (NotificationsModel.Notification n : ((NotificationsAdapter) ((RecyclerView) list.getView().findViewById(R.id.rcv_notifications)).getAdapter()).notifications)
            if (n.id == 2) return n;
        throw new AssertionError("no absence notice");
    }

    @Test
    public void retryGoesToSplashOnlyWithAConnection() throws Exception {
        // setup() takes the activity through create, start and resume, so the retry button is in
        // place before it is clicked.
        NoConnection screen = Robolectric.buildActivity(NoConnection.class).setup().get();
        View retry = screen.findViewById(R.id.btn_no_connection_retry);
        online(false);
        retry.performClick();
        // Offline, the click starts nothing and the screen is not finishing.
        assertNull(AppHost.startedIntent());
        assertFalse(screen.isFinishing());

        online(true);
        retry.performClick();
        // Online, Retry starts Splash and finishes NoConnection.
        assertEquals(Splash.class.getName(), AppHost.startedIntent().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
