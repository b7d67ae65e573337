/*
 * Drives the main screen under Robolectric and checks its header, drawer, bell, Home tiles, push
 * launch and early navigation. Each test builds a MainActivity for one of the shared accounts,
 * clicks a drawer row, the bell or a tile, and checks which fragment ends up in the container and
 * what text it shows. Screens load their data after they appear, so the tests wait on adapters,
 * text or the loading dialog before they assert. backHome and aboutNow wrap the waits that more
 * than one test needs.
 */
package app.welnotra;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Activities.Splash;
import app.welnotra.Fragments.AboutApp;
import app.welnotra.Fragments.AbsenceDetailsFragment;
import app.welnotra.Fragments.AccountsFragment;
import app.welnotra.Fragments.ComplaitnsAndSuggestions;
import app.welnotra.Fragments.DailySchoolScheduleFragment;
import app.welnotra.Fragments.Dates;
import app.welnotra.Fragments.ExamResults;
import app.welnotra.Fragments.ExamsTable;
import app.welnotra.Fragments.Home;
import app.welnotra.Fragments.Notification;
import app.welnotra.Fragments.Notifications;
import app.welnotra.Fragments.OtherList;
import app.welnotra.Fragments.PreviousPolls;
import app.welnotra.Fragments.TeachersOpinionsFragment;
import app.welnotra.launcher.AppHost;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen, the home tiles and Home.handlePages, including a push that opens a higher tile. */
public class HomeTest extends AppTestBase {

    /** Back to Home, once the screen has loaded and Home's tiles are there again. */
    private static RecyclerView backHome(MainActivity main) throws Exception {
        back(main);
        shows(main, Home.class);
        // Both the view and its adapter are waited on, because a tile clicked before the adapter
        // is set has no item to click.
        waitFor(() -> recycler(main, R.id.rcv_home_frag) != null && recycler(main, R.id.rcv_home_frag).getAdapter() != null);
        // The list is looked up again rather than reused, so the caller clicks the tiles that are
        // on screen now.
        return recycler(main, R.id.rcv_home_frag);
    }

    @Test
    public void headerShowsFirstNameAndAdminGetsOneMoreDrawerItem() throws Exception {
        // The second argument picks which of the account's children is active; 0 is the first.
        MainActivity parent = main(ONE_CHILD, 0);
        assertEquals("Omar", ((TextView) parent.findViewById(R.id.tv_main_header_item_profile)).getText().toString());
        ListView drawer = (ListView) parent.findViewById(R.id.lv_left_drawer);
        // A parent's drawer has 7 rows.
        assertEquals(7, drawer.getAdapter().getCount());

        MainActivity admin = main(ADMIN, 0);
        assertEquals("Karim", ((TextView) admin.findViewById(R.id.tv_main_header_item_profile)).getText().toString());
        drawer = (ListView) admin.findViewById(R.id.lv_left_drawer);
        // The admin account has 8 rows, one more than the parent's 7.
        assertEquals(8, drawer.getAdapter().getCount());
        // Position 7 is the last of the 8 rows, which is the extra admin entry.
        TextView last = (TextView) drawer.getAdapter().getView(7, null, drawer).findViewById(R.id.menuItemTitle);
        assertEquals(string(R.string.menu_simulate), last.getText().toString());
    }

    @Test
    public void bellOpensNotificationsAndBackReturnsHome() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        main.findViewById(R.id.image_main_notifications).performClick();
        shows(main, Notifications.class);
        backHome(main);
    }

    @Test
    public void pushTokenReachesTheServer() throws Exception {
        main(ONE_CHILD, 0);
        // The token is read from the same Firebase instance the app uses, so the two values can be
        // compared.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The token reaches the server some time after the screen is built, so the test waits
        // until the server has recorded one for this account.
        waitFor(() -> server.token(ONE_CHILD) != null);
        assertEquals(token, server.token(ONE_CHILD));
    }

    @Test
    public void tilesShowTheServerPagesWithTheirIcons() throws Exception {
        RecyclerView tiles = recycler(main(ONE_CHILD, 0), R.id.rcv_home_frag);
        List<String> names = AppHost.visibleTexts(layout(tiles));
        // There are 12 tiles, one per page the server lists for this account.
        assertEquals(12, names.size());
        assertEquals(Arrays.asList("Notifications", "School news", "Activities"), Arrays.asList(names.get(0), names.get(10), names.get(11)));
        // Position 10 is "School news". The tile's holder exists here because layout(tiles) has
        // already laid the list out.
        ImageView icon = (ImageView) tiles.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.img_home_grid_item);
        // The icon loads after the text, so this check has the longer limit of 15000.
        AppHost.waitFor(() -> icon.getDrawable() != null, 15000);
    }

    @Test
    public void tilesZeroToNineOpenTheirScreens() throws Exception {
        // Entry i is the screen that tile i should open. A page added or moved on the server side
        // needs this order changed to match.
        List<Class<? extends Fragment>> screens = Arrays.asList(Notifications.class, AbsenceDetailsFragment.class,
                ExamResults.class, PreviousPolls.class, TeachersOpinionsFragment.class, DailySchoolScheduleFragment.class,
                Dates.class, ExamsTable.class, AccountsFragment.class, ComplaitnsAndSuggestions.class);
        MainActivity main = main(ONE_CHILD, 0);
        RecyclerView tiles = recycler(main, R.id.rcv_home_frag);
        for (int i = 0; i < screens.size(); i++) {
            click(tiles, i);
            shows(main, screens.get(i));
            // The loop keeps the list that backHome returns, so the next click goes to the Home
            // now shown.
            tiles = backHome(main);
        }
    }

    @Test
    public void tileWithoutSubListOpensItsFirstNotification() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        // Tile 10 has no sub list, so it opens the first notification of its page.
        click(recycler(main, R.id.rcv_home_frag), 10);
        Notification news = shows(main, Notification.class);
        assertTrue(AppHost.visibleTexts(news.getView()).contains("The school celebrates science week from 16/02."));
    }

    @Test
    public void pushForAHigherPageOpensItsSubList() throws Exception {
        // The account is set up before Splash is launched, so the launch goes on past the sign-in
        // step.
        verified(THREE_CHILDREN);
        // The push extras are passed as Splash's launch intent: systemId 202 picks the child and
        // pageId 11 the page.
        Robolectric.buildActivity(Splash.class, new Intent().putExtra("systemId", 202).putExtra("pageId", 11)).setup();
        // AppHost.follow gives back the activity that Splash went on to start.
        Activity main = AppHost.follow(8000);
        OtherList list = shows(main, OtherList.class);
        // The sub list's rows arrive after the fragment is shown, so the test waits for all three
        // before it compares them.
        waitFor(() -> AppHost.visibleTexts(list.getView()).size() == 3);
        assertEquals(Arrays.asList("Trips", "Sports day", "Art club"), AppHost.visibleTexts(list.getView()));
    }

    /** About the app from the drawer at once, before Home's request is answered. */
    private static void aboutNow(MainActivity main) throws Exception {
        ListView menu = (ListView) main.findViewById(R.id.lv_left_drawer);
        // Drawer row 3 is About; the position and the id are both passed as 3.
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        // Running the pending transactions adds AboutApp now, before Home's request has been
        // answered.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment about = shows(main, AboutApp.class);
        AppHost.settle(500);
        // The header text is filled from a reply, so an empty header means the reply has not been
        // applied yet.
        waitFor(() -> ((TextView) about.getView().findViewById(R.id.tv_about_app_header)).getText().length() > 0);
    }

    @Test
    public void tileOpensThePageTheServerGaveIt() throws Exception {
        // For ONE_CHILD, tile 4 opens TeachersOpinionsFragment and tile 5 the schedule. This child
        // has no opinions page, so "Timetable" moves up to 4, and the tile has to open by its page
        // rather than by its position.
        MainActivity main = main(THREE_CHILDREN, 2); // 203 Nour, without the teachers' opinions page
        RecyclerView tiles = recycler(main, R.id.rcv_home_frag);
        assertEquals("Timetable", AppHost.visibleTexts(layout(tiles)).get(4));
        click(tiles, 4);
        shows(main, DailySchoolScheduleFragment.class);
    }

    @Test
    public void leavingHomeBeforeItsRepliesKeepsTheApp() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        // the tile that opens its first notification
        layout(recycler(main, R.id.rcv_home_frag)).findViewHolderForAdapterPosition(10).itemView.performClick();
        aboutNow(main);
        // back to a new Home, whose tiles are on their way
        main.onBackPressed();
        // The new Home is committed at once, so About opens while Home's tile request is still
        // out. The test passes as long as these late replies do not stop the app.
        main.getSupportFragmentManager().executePendingTransactions();
        aboutNow(main);
    }
}
