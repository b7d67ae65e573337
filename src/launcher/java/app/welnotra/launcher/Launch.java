package app.welnotra.launcher;

import android.app.Activity;
import android.support.v4.app.Fragment;

import app.welnotra.Activities.Splash;
import app.welnotra.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command: runs the app in its host, Robolectric, against the school-server stand-in on this
 * machine, from the launcher activity on a fresh install. Prints what shows and saves a screenshot.
 * Usage (see README): mvn -B -q test-compile exec:exec@launch [-Dscreenshot=target/screenshots/start.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        System.out.println("School server stand-in: " + AppHost.server().url());
        Robolectric.buildActivity(Splash.class).setup();
        // The splash waits 3 seconds, then routes; follow it as Android would, then let the replies arrive.
        Activity activity = AppHost.follow(10000);
        AppHost.settle(2000);
        Fragment fragment = AppHost.fragment(activity, R.id.frame_container);
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Fragment: " + (fragment == null ? "none" : fragment.getClass().getName()));
        System.out.println("Texts: " + AppHost.visibleTexts(activity.getWindow().getDecorView()));
        File png = new File(System.getProperty("screenshot", "target/screenshots/start.png"));
        AppHost.screenshot(activity, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
