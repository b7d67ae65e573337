/*
 * Robolectric tests of the Students picker and the admin simulation. names and row read the list's
 * rows through its layout manager once the adapter reports the expected count. simulate opens the
 * eighth drawer item, types into the dialog's EditText and presses OK. The tests check the values
 * stored when a child is opened, deleting a child after confirming (checked again through the same
 * Webservice API), and the admin flow for a known id, an empty entry and an unmatched one.
 */
package app.welnotra;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Activities.Students;
import app.welnotra.Models.StudentsModel;
import app.welnotra.Utils.MyTools;
import app.welnotra.WebServices.Webservice;
import app.welnotra.launcher.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Picking a child, stopping following one, and the admin simulation. */
public class StudentsTest extends AppTestBase {

    /** The names the list shows, once it has count rows (laid out as on a screen). */
    private static List<String> names(RecyclerView list, int count) throws Exception {
        // Waiting for the exact count also covers a row that has not yet gone after a delete.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++)
            names.add(((TextView) row(list, i).findViewById(R.id.tv_student_name)).getText().toString());
        return names;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // would fail here with a NullPointerException.
        return layout(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The admin drawer's simulation item, then text typed in its dialog and OK. */
    private static void simulate(MainActivity main, String entry) throws Exception {
        ListView drawer = (ListView) main.findViewById(R.id.lv_left_drawer);
        // The admin drawer has eight items, one more than the seven a parent's has in
        // tapOpensThatChildWithSplashsValues. Item 7 is the simulation.
        assertEquals(8, drawer.getAdapter().getCount());
        drawer(main, 7);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is recognised by its EditText's hint, id_or_phone.
        assertEquals(main.getString(R.string.id_or_phone), String.valueOf(editText(dialog.getWindow().getDecorView()).getHint()));
        editText(dialog.getWindow().getDecorView()).setText(entry);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
    }

    /**
     * Depth-first search that returns the first EditText under view, or null if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void tapOpensThatChildWithSplashsValues() throws Exception {
        // Index 1 of the stored children is Youssef, whose stored values must match those written
        // when his row is opened.
        StudentsModel.Student youssef = storeChildren(THREE_CHILDREN).get(1);
        MainActivity main = main(THREE_CHILDREN, 1);
        assertEquals("202", MyTools.getShared(app, "studentId"));
        assertEquals(youssef.name, MyTools.getShared(app, "studentName"));
        assertEquals(youssef.picpath, MyTools.getShared(app, "studentImage"));
        assertEquals(THREE_CHILDREN, MyTools.getShared(app, "parentmobile"));
        assertEquals("1", MyTools.getShared(app, "studentIndex"));
        assertEquals("0", MyTools.getShared(app, "isAdmin"));
        // A parent gets isAdmin "0" and a seven-item drawer.
        assertEquals(7, ((ListView) main.findViewById(R.id.lv_left_drawer)).getAdapter().getCount());
    }

    @Test
    public void deleteAfterConfirmStopsFollowingThatChild() throws Exception {
        verified(THREE_CHILDREN);
        storeChildren(THREE_CHILDREN);
        Students students = Robolectric.buildActivity(Students.class).setup().get();
        RecyclerView list = recycler(students, R.id.rcv_students);
        assertEquals(Arrays.asList("Laila Adel", "Youssef Adel", "Nour Adel"), names(list, 3));

        // A long click shows the delete icon on that row only, while row 0 keeps it GONE.
        row(list, 1).performLongClick();
        View delete = row(list, 1).findViewById(R.id.img_student_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_student_delete).getVisibility());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(Arrays.asList("Laila Adel", "Nour Adel"), names(list, 2));
        // The server is queried again with the stored procedure the app uses. Two children must
        // remain, none of them with id 202.
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp.get_students");
        params.put("@phone", THREE_CHILDREN);
        List<StudentsModel.Student> left = Webservice.getInstance(app).getApi().getStudents(params).execute().body().students;
        assertEquals(2, left.size());
        for (StudentsModel.Student s : left) assertTrue(s.id != 202);
    }

    @Test
    public void adminOpensAChildById() throws Exception {
        MainActivity admin = main(ADMIN, 0);
        simulate(admin, "202");
        // Entering an id finishes MainActivity and opens Students showing only the matching child.
        assertTrue(admin.isFinishing());
        Students students = (Students) AppHost.follow(1000);
        RecyclerView list = recycler(students, R.id.rcv_students);
        assertEquals(Arrays.asList("Youssef Adel"), names(list, 1));
        click(list, 0);
        AppHost.follow(2000);
        assertEquals("202", MyTools.getShared(app, "studentId"));
        // Choosing that child stores its id and sets isAdmin to "0".
        assertEquals("0", MyTools.getShared(app, "isAdmin"));
    }

    @Test
    public void emptyOrUnmatchedSimulationEntry() throws Exception {
        MainActivity admin = main(ADMIN, 0);
        simulate(admin, "");
        // An empty entry starts nothing and keeps the admin's screen open.
        assertNull(AppHost.startedIntent());
        assertFalse(admin.isFinishing());

        simulate(admin, "999999");
        // An unmatched id still opens Students, which shows the wrong_phone toast and an empty
        // list.
        Students students = (Students) AppHost.follow(1000);
        waitFor(() -> string(R.string.wrong_phone).equals(toast()));
        assertEquals(0, recycler(students, R.id.rcv_students).getAdapter().getItemCount());
    }
}
