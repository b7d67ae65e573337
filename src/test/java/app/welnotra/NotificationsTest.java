/*
 * Checks the bell's notification list, how each notification routes by page or message category,
 * the seen marks, the filter, a single notification with its files, and the other list. bell opens
 * the list and waits until a new Notifications fragment has loaded, and tap uses it to click a row
 * by its text and wait for the screen that row opens. texts reads rows from the adapter's own
 * data, so an index found by text is also the adapter position to click. mark reads which drawable
 * resource a row's read-mark image was built from. The static MainActivity.loadingDialog is the
 * common signal that a request has finished.
 */
package app.welnotra;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Activities.Students;
import app.welnotra.Adapters.NotificationsAdapter;
import app.welnotra.Fragments.AboutApp;
import app.welnotra.Fragments.AboutSchool;
import app.welnotra.Fragments.AbsenceDetailsFragment;
import app.welnotra.Fragments.AccountsFragment;
import app.welnotra.Fragments.ChangeInfo;
import app.welnotra.Fragments.ExamResults;
import app.welnotra.Fragments.Home;
import app.welnotra.Fragments.Notification;
import app.welnotra.Fragments.Notifications;
import app.welnotra.Fragments.Other;
import app.welnotra.Fragments.OtherList;
import app.welnotra.Fragments.PreviousPolls;
import app.welnotra.Fragments.SubscribersMangment;
import app.welnotra.Models.NotificationsModel;
import app.welnotra.launcher.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notifications list (filter, routing, seen marks), one notification and the other list. */
public class NotificationsTest extends AppTestBase {

    /** The bell's list, once loaded. */
    private static RecyclerView bell(MainActivity main) throws Exception {
        // The fragment in place before the click is kept. A Notifications list may already be
        // showing, and only a different instance proves the bell opened a fresh one.
        Fragment before = AppHost.fragment(main, R.id.frame_container);
        main.findViewById(R.id.image_main_notifications).performClick();
        waitFor(() -> AppHost.fragment(main, R.id.frame_container) != before);
        return loaded(shows(main, Notifications.class));
    }

    private static RecyclerView loaded(Fragment list) throws Exception {
        // A loaded list needs three things: its view, its adapter and a closed loading dialog,
        // which shows that its request has returned.
        waitFor(() -> list.getView() != null && ((RecyclerView) list.getView().findViewById(R.id.rcv_notifications)).getAdapter() != null
                && !MainActivity.loadingDialog.isShowing());
        return (RecyclerView) list.getView().findViewById(R.id.rcv_notifications);
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Rows come in adapter order, so indexOf on this list gives the position of the row with
        // that text.
        for (NotificationsModel.Notification n : ((NotificationsAdapter) list.getAdapter()).notifications)
            texts.add(n.text);
        return texts;
    }

    /** Opens the list from the bell and taps the notification with that text; waits for the screen it opens. */
    private static <T extends Fragment> T tap(MainActivity main, String text, Class<T> opens) throws Exception {
        RecyclerView list = bell(main);
        click(list, texts(list).indexOf(text));
        T screen = shows(main, opens);
        // Waiting for the dialog to close keeps the next step from starting while the opened
        // screen is still loading.
        waitFor(() -> !MainActivity.loadingDialog.isShowing());
        return screen;
    }

    /** The read mark of the row with that text: the seen icon or the unread circle. */
    private static int mark(RecyclerView list, String text) throws Exception {
        int row = texts(list).indexOf(text);
        ImageView mark = (ImageView) layout(list).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.image_notifications_item);
        // The resource id the drawable was created from tells R.mipmap.ic_seen apart from
        // R.drawable.circle_shape.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsReadMarksAndATapMarksItSeen() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        RecyclerView list = bell(main);
        // This account has 13 notifications.
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals(R.mipmap.ic_seen, mark(list, "Welcome back to the second term."));
        assertEquals(R.drawable.circle_shape, mark(list, "Omar was absent on 12/01/2025."));

        tap(main, "Omar was absent on 12/01/2025.", AbsenceDetailsFragment.class);
        // The list is opened again from the bell and reloaded, so the mark reflects the tap that
        // was just made.
        assertEquals(R.mipmap.ic_seen, mark(bell(main), "Omar was absent on 12/01/2025."));
    }

    @Test
    public void filterReloadsTheListWithThePickedPage() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        bell(main);
        Notifications list = shows(main, Notifications.class);
        list.getView().findViewById(R.id.ll_notifications_filter).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup has 12 entries, as many as the Home tiles.
        assertEquals(12, popup.getMenu().size());
        // Entry 10 is "School news", the same position as the tile with that page.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(10));
        // The same fragment reloads in place, so loaded(list) waits on that instance rather than
        // on a new one; only the one news item remains.
        assertEquals(Arrays.asList("The school celebrates science week from 16/02."), texts(loaded(list)));
        assertEquals("School news", ((TextView) list.getView().findViewById(R.id.tv_notifications_filter)).getText().toString());
    }

    @Test
    public void pageIdOpensTheFixedScreens() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        RecyclerView list = bell(main);
        Fragment shown = AppHost.fragment(main, R.id.frame_container);
        click(list, texts(list).indexOf("Welcome back to the second term."));
        // "Welcome back" routes to another Notifications list, which has the same class as the
        // current one, so the test waits for a different instance rather than using shows.
        waitFor(() -> AppHost.fragment(main, R.id.frame_container) instanceof Notifications && AppHost.fragment(main, R.id.frame_container) != shown);
        tap(main, "The monthly results are published.", ExamResults.class);
        tap(main, "A new poll is open: the spring trip.", PreviousPolls.class);
        tap(main, "The second installment is due on 01/03.", AccountsFragment.class);
    }

    @Test
    public void messageCategoryOpensItsScreen() throws Exception {
        storeCountries();
        MainActivity main = main(THREE_CHILDREN, 0);
        tap(main, "You can now add followers for your child.", SubscribersMangment.class);
        tap(main, "Read about our school.", AboutSchool.class);
        tap(main, "See what the app offers.", AboutApp.class);
        tap(main, "Please check your child's details.", ChangeInfo.class);
        RecyclerView list = bell(main);
        click(list, texts(list).indexOf("Switch between your children from the students list."));
        // Students is an activity, not a fragment, so the test checks the class of the intent that
        // was started.
        assertEquals(Students.class.getName(), AppHost.startedIntent().getComponent().getClassName());
    }

    @Test
    public void detailsNoticeRefusesAFollower() throws Exception {
        MainActivity main = main(FOLLOWER, 0);
        // A follower is refused the details screen and stays on the list, and a not_parent toast
        // tells them why.
        tap(main, "Please check your child's details.", Notifications.class);
        assertEquals(string(R.string.not_parent), toast());
    }

    @Test
    public void menuPageOpensOtherOrItsSubListAndMarksSeen() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        Other news = tap(main, "The school celebrates science week from 16/02.", Other.class);
        // A menu page with content opens Other, which shows its text and then its file name.
        assertEquals(Arrays.asList("The school celebrates science week from 16/02.", "school.png"), AppHost.visibleTexts(news.getView()));
        OtherList activities = tap(main, "New activities were added.", OtherList.class);
        assertEquals(Arrays.asList("Trips", "Sports day", "Art club"), AppHost.visibleTexts(activities.getView()));
        RecyclerView list = bell(main);
        assertEquals(R.mipmap.ic_seen, mark(list, "The school celebrates science week from 16/02."));
        // Both menu-page notifications show as seen after they were opened.
        assertEquals(R.mipmap.ic_seen, mark(list, "New activities were added."));
    }

    @Test
    public void notificationShowsItsFilesAndATapOpensTheLink() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        Notification trip = tap(main, "Trip to the science museum on 20/02. Please sign the form.", Notification.class);
        RecyclerView files = (RecyclerView) trip.getView().findViewById(R.id.rcv_notification_files);
        // Row 1 is school.png, the second of the two files.
        click(files, 1);
        assertEquals(Arrays.asList("Trip to the science museum on 20/02. Please sign the form.", "trip-form.txt", "school.png"),
                AppHost.visibleTexts(trip.getView()));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link is the server's base url plus "files/" plus the file name, here url() +
        // "files/school.png".
        assertEquals(server.url() + "files/school.png", view.getDataString());
    }

    @Test
    public void otherListItemOpensItsFirstNotification() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        // Tile 11 is "Activities", which has a sub list.
        click(recycler(main, R.id.rcv_home_frag), 11);
        OtherList list = shows(main, OtherList.class);
        click((RecyclerView) list.getView().findViewById(R.id.rcv_other_list), 0);
        Notification trip = shows(main, Notification.class);
        assertTrue(AppHost.visibleTexts(trip.getView()).contains("Trip to the science museum on 20/02. Please sign the form."));
        main.onBackPressed();
        list = shows(main, OtherList.class);
        // Row 2 is "Art club". Its page has no notification, so a no_data toast appears instead of
        // a screen.
        click((RecyclerView) list.getView().findViewById(R.id.rcv_other_list), 2);
        waitFor(() -> string(R.string.no_data).equals(toast()));
    }

    @Test
    public void leavingAListBeforeItsReplyReturnsHome() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        main.findViewById(R.id.image_main_notifications).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // The back press comes before the list's reply arrives, so Home must come back and the
        // late reply must not replace it.
        main.onBackPressed(); // before the reply
        main.getSupportFragmentManager().executePendingTransactions();
        AppHost.settle(300);
        shows(main, Home.class);
        click(recycler(main, R.id.rcv_home_frag), 11);
        RecyclerView items = (RecyclerView) shows(main, OtherList.class).getView().findViewById(R.id.rcv_other_list);
        waitFor(() -> items.getAdapter() != null && !MainActivity.loadingDialog.isShowing());
        // The row click starts a request, and the back press below leaves before its reply.
        layout(items).findViewHolderForAdapterPosition(0).itemView.performClick();
        main.onBackPressed();
        AppHost.settle(300);
        shows(main, Home.class);
        // Leaving before the reply must not leave the loading dialog showing over Home.
        assertFalse(MainActivity.loadingDialog.isShowing());
    }
}
