/*
 * Robolectric tests of where Splash sends a launch. launch builds Splash with the given intent,
 * where null means a plain launch, and returns the activity AppHost.follow gives within 8000 ms.
 * Tests set up a phone with verified, then check the resulting activity, the stored studentId, a
 * toast or the shown fragment. The halted server is resumed in finally, so a failed assertion
 * cannot leave it down for the tests that follow.
 */
package app.welnotra;

import android.app.Activity;
import android.content.Intent;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Activities.NoConnection;
import app.welnotra.Activities.Registeration;
import app.welnotra.Activities.Splash;
import app.welnotra.Activities.Students;
import app.welnotra.Fragments.AbsenceDetailsFragment;
import app.welnotra.Fragments.Home;
import app.welnotra.Utils.MyTools;
import app.welnotra.launcher.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Splash routes a launch, from a fresh install, a verified phone, or a push. */
public class StartTest extends AppTestBase {

    private Activity launch(Intent intent) throws Exception {
        Robolectric.buildActivity(Splash.class, intent).setup();
        return AppHost.follow(8000);
    }

    @Test
    public void freshInstallOpensRegistration() throws Exception {
        // With no verified phone, Splash must lead to Registeration.
        assertEquals(Registeration.class, launch(null).getClass());
    }

    @Test
    public void phoneWithOneChildOpensThatChild() throws Exception {
        verified(ONE_CHILD);
        Activity main = launch(null);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("101", MyTools.getShared(app, "studentId"));
        shows(main, Home.class);
    }

    @Test
    public void phoneWithSeveralChildrenOpensThePicker() throws Exception {
        verified(THREE_CHILDREN);
        assertEquals(Students.class, launch(null).getClass());
    }

    @Test
    public void unknownPhoneIsToldSo() throws Exception {
        verified("201099999999");
        launch(null);
        // A number the server does not know gives the wrong_phone toast.
        assertEquals(string(R.string.wrong_phone), toast());
    }

    @Test
    public void unreachableServerOpensNoConnection() throws Exception {
        verified(ONE_CHILD);
        server.halt();
        try {
            assertEquals(NoConnection.class, launch(null).getClass());
        } finally {
            server.resume();
        }
    }

    @Test
    public void pushOpensThatChildAndPage() throws Exception {
        verified(THREE_CHILDREN);
        // The push names the child in Fk_systemid and the page in pageid. "202" with "1" must
        // store studentId "202" and open the absence details.
        Intent push = new Intent().putExtra("Fk_systemid", "202").putExtra("pageid", "1");
        Activity main = launch(push);
        assertEquals("202", MyTools.getShared(app, "studentId"));
        shows(main, AbsenceDetailsFragment.class);
    }
}
