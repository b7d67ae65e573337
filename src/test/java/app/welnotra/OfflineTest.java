package app.welnotra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Activities.NoConnection;
import app.welnotra.Activities.Splash;
import app.welnotra.launcher.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: offline, MainActivity.handleConnection shows the bar and the last update; NoConnection's Retry. */
public class OfflineTest extends AppTestBase {

    private void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The bell reloads the notifications, whose reply goes through handleConnection. */
    private static void reload(MainActivity main) throws Exception {
        main.findViewById(R.id.image_main_notifications).performClick();
        AppHost.settle(300);
    }

    @Test
    public void offlineShowsTheBarAndLastUpdateAndOnlineHidesThem() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        TextView lastUpdate = (TextView) main.findViewById(R.id.tv_main_last_update);
        View screen = main.getWindow().getDecorView();
        String bar = string(R.string.no_internet);
        assertFalse(AppHost.visibleTexts(screen).contains(bar));

        online(false);
        reload(main);
        waitFor(() -> lastUpdate.isShown() && AppHost.visibleTexts(screen).contains(bar));
        assertTrue(lastUpdate.getText().toString().matches(string(R.string.last_update) + "\\d{4}-\\d\\d-\\d\\d .+"));

        online(true);
        reload(main);
        waitFor(() -> lastUpdate.getVisibility() == View.GONE && !AppHost.visibleTexts(screen).contains(bar));
    }

    @Test
    public void retryGoesToSplashOnlyWithAConnection() throws Exception {
        NoConnection screen = Robolectric.buildActivity(NoConnection.class).setup().get();
        View retry = screen.findViewById(R.id.btn_no_connection_retry);
        online(false);
        retry.performClick();
        assertNull(AppHost.startedIntent());
        assertFalse(screen.isFinishing());

        online(true);
        retry.performClick();
        assertEquals(Splash.class.getName(), AppHost.startedIntent().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
