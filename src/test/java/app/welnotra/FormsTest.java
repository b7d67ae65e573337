/*
 * Drives the form screens that Home tiles 3 (polls), 6 (meetings) and 9 (complaints and
 * suggestions) open for ONE_CHILD's child. Tests send forms with their choices made, check that a
 * form missing a choice stays put with a toast, and read entries, replies and attachments back
 * through the list screens. Helpers share the flow: open taps a list row and waits for the
 * fragment, form opens an empty form with its pickers chosen, attach hands a file to the form as a
 * picker result, and send taps and waits for a new toast. Voice tests use the Recorder shadow to
 * learn the recording path and write bytes there. Attachments are checked by fetching the link the
 * app opens or by asking the server for an uploaded file name.
 */
package app.welnotra;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Fragments.ComplaitnsAndSuggestions;
import app.welnotra.Fragments.Dates;
import app.welnotra.Fragments.NewPoll;
import app.welnotra.Fragments.OrderDate;
import app.welnotra.Fragments.PreviousDates;
import app.welnotra.Fragments.PreviousPolls;
import app.welnotra.Fragments.PreviousSuggestions;
import app.welnotra.Fragments.SendSuggestions;
import app.welnotra.launcher.AppHost;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Polls, meetings, complaints and suggestions: sending, and reading back what the server holds. */
public class FormsTest extends AppTestBase {

    private static View view(Fragment fragment, int id) {
        // Looks the id up inside this fragment's view only, so an id that two stacked fragments
        // share resolves to this fragment's copy.
        return fragment.getView().findViewById(id);
    }

    /** Taps the row of the list fragment shown, and gives the fragment it opens. */
    private static <T extends Fragment> T open(MainActivity main, Fragment list, int listId, int row, Class<T> type) throws Exception {
        // click waits until the list has the row, and shows waits until a fragment of the type
        // fills the container.
        click((RecyclerView) view(list, listId), row);
        return shows(main, type);
    }

    /** The screens the container shows. */
    private static List<Class<?>> screens(MainActivity main) {
        // Keeps only visible fragments in frame_container. Back can then be checked to leave
        // exactly one screen showing, not a list over the menu it came from.
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment.getId() == R.id.frame_container && fragment.isVisible()) shown.add(fragment.getClass());
        return shown;
    }

    /** Taps the picker row (once its choices have loaded) and chooses the item of its popup. */
    private static void choose(View picker, int item) throws Exception {
        // item is the index in the popup's own order, so a choice tested here depends on the
        // server's order of choices.
        PopupMenu popup = popup(picker);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
    }

    /** The file picker hands back a small file, as Android does. */
    private void attach(Fragment form, String name, String content) throws Exception {
        // Writes the content as UTF-8 in the cache dir and hands its file Uri to the form's result
        // handler with request code 1265 and RESULT_OK.
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        form.onActivityResult(1265, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The body the URL the app opened answers with. */
    private String openedLink() throws Exception {
        // The app must have started a VIEW intent. The test fetches its URL itself and requires
        // HTTP 200.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        HttpURLConnection connection = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        assertEquals(200, connection.getResponseCode());
        // The \A delimiter makes the whole body one token; an empty body has no token and gives
        // "".
        try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return all.hasNext() ? all.next() : "";
        }
    }

    @Test
    public void answeringAPollWithAFileShowsItAnsweredWithTheFile() throws Exception {
        MainActivity main = tile(ONE_CHILD, 0, 3);
        PreviousPolls polls = shows(main, PreviousPolls.class);
        // containsAll checks both seed polls without depending on their order in the list.
        assertTrue(rows(polls, R.id.rcv_pervious_polls, 2).containsAll(Arrays.asList(
                "Do you agree to the spring trip to Alexandria?", "Which day suits you for the parents' meeting?")));
        NewPoll poll = open(main, polls, R.id.rcv_pervious_polls, 0, NewPoll.class);
        // Option 0 is the choice shown as "Yes" once the poll is answered.
        choose(view(poll, R.id.ll_new_poll_mangment), 0);
        ((TextView) view(poll, R.id.et_new_poll_message)).setText("We agree.");
        attach(poll, "consent.txt", "Signed consent");
        view(poll, R.id.btn_new_poll_send).performClick();

        // After sending, the app goes back to the poll list. It still holds 2 rows, so an answer
        // changes a poll rather than adding a row.
        polls = shows(main, PreviousPolls.class);
        assertEquals(string(R.string.message_sent), toast());
        rows(polls, R.id.rcv_pervious_polls, 2);
        NewPoll answered = open(main, polls, R.id.rcv_pervious_polls, 0, NewPoll.class);
        assertEquals("Yes", text(answered, R.id.tv_new_poll_mangment));
        assertEquals(View.GONE, view(answered, R.id.btn_new_poll_send).getVisibility());
        // The uploaded name is the student id, "vote" and the picked name joined by underscores:
        // 101 + _vote_ + consent.txt.
        assertEquals("101_vote_consent.txt", text(answered, R.id.tv_new_poll_file_name));
        view(answered, R.id.ll_new_poll_upload_file).performClick();
        // Opening the file row fetches exactly the bytes attached, so the upload and the link
        // agree.
        assertEquals("Signed consent", openedLink());
    }

    @Test
    public void pollWithoutAnOptionIsNotSent() throws Exception {
        MainActivity main = tile(ONE_CHILD, 0, 3);
        NewPoll poll = open(main, shows(main, PreviousPolls.class), R.id.rcv_pervious_polls, 0, NewPoll.class);
        view(poll, R.id.btn_new_poll_send).performClick();
        // Gives a send the time it would take, so the asserts catch a request going out without an
        // option.
        AppHost.settle(300);
        assertEquals(string(R.string.choose_vote), toast());
        // assertSame: the same form instance is still shown, not a list or a new form.
        assertSame(poll, AppHost.fragment(main, R.id.frame_container));
    }

    @Test
    public void meetingRequestIsSentAndListed() throws Exception {
        MainActivity main = tile(ONE_CHILD, 0, 6);
        view(shows(main, Dates.class), R.id.tv_order_dates).performClick();
        OrderDate request = shows(main, OrderDate.class);
        // Department item 1 is the one the list row shows as "(Student affairs)" after the
        // order_date title.
        choose(view(request, R.id.ll_order_date_mangment), 1);
        ((TextView) view(request, R.id.et_order_date_message)).setText("Please call me about the exams.");
        view(request, R.id.btn_order_date_send).performClick();

        Dates dates = shows(main, Dates.class);
        assertEquals(string(R.string.message_sent), toast());
        view(dates, R.id.tv_order_dates_pervios_dates).performClick();
        PreviousDates previous = shows(main, PreviousDates.class);
        // Three rows: the two seed meetings and the new request, which comes first.
        assertEquals(string(R.string.order_date) + " (Student affairs)", rows(previous, R.id.rcv_pervious_dates, 3).get(0));
        OrderDate sent = open(main, previous, R.id.rcv_pervious_dates, 0, OrderDate.class);
        assertEquals("Please call me about the exams.", text(sent, R.id.et_order_date_message));
        // A sent request opens read-only, with its message field disabled.
        assertFalse(view(sent, R.id.et_order_date_message).isEnabled());
    }

    @Test
    public void previousMeetingOpensWithItsReplyAndFile() throws Exception {
        MainActivity main = tile(ONE_CHILD, 0, 6);
        view(shows(main, Dates.class), R.id.tv_order_dates_pervios_dates).performClick();
        PreviousDates previous = shows(main, PreviousDates.class);
        rows(previous, R.id.rcv_pervious_dates, 2);
        // Row 1 is a seed meeting that has a reply and an attached PDF, and the fetched body
        // starts with the PDF signature.
        OrderDate meeting = open(main, previous, R.id.rcv_pervious_dates, 1, OrderDate.class);
        assertEquals("Welcome on Monday 20/01 at 10:00.", text(meeting, R.id.tv_order_date_message_replay));
        assertEquals("exams.pdf", text(meeting, R.id.tv_new_poll_attached_file));
        view(meeting, R.id.ll_order_date_attached_file).performClick();
        assertTrue(openedLink().startsWith("%PDF"));

        // Back shows the list alone, then the meetings menu alone
        back(main);
        // Each back must leave exactly one screen in the container.
        assertEquals(Arrays.asList(PreviousDates.class), screens(main));
        back(main);
        assertEquals(Arrays.asList(Dates.class), screens(main));
    }

    @Test
    public void meetingWithoutADepartmentIsNotSent() throws Exception {
        MainActivity main = tile(ONE_CHILD, 0, 6);
        view(shows(main, Dates.class), R.id.tv_order_dates).performClick();
        OrderDate request = shows(main, OrderDate.class);
        ((TextView) view(request, R.id.et_order_date_message)).setText("Hello");
        view(request, R.id.btn_order_date_send).performClick();
        AppHost.settle(300);
        // A request without a department stays on the same form instance with the
        // chooseـdepartment toast.
        assertEquals(string(R.string.chooseـdepartment), toast());
        assertSame(request, AppHost.fragment(main, R.id.frame_container));
    }

    @Test
    public void complaintIsSentAndListed() throws Exception {
        MainActivity main = tile(ONE_CHILD, 0, 9);
        view(shows(main, ComplaitnsAndSuggestions.class), R.id.tv_suggestion).performClick();
        SendSuggestions form = shows(main, SendSuggestions.class);
        // Type item 0 and department item 2 show in the list as "Complaint (Accounts)".
        choose(view(form, R.id.ll_suggestion_message_type), 0);
        choose(view(form, R.id.ll_suggestion_mangment), 2);
        ((TextView) view(form, R.id.et_suggestion_message)).setText("The canteen closes too early.");
        view(form, R.id.btn_suggestion_send).performClick();

        ComplaitnsAndSuggestions menu = shows(main, ComplaitnsAndSuggestions.class);
        assertEquals(string(R.string.message_sent), toast());
        view(menu, R.id.tv_suggestion_pervios_suggestions).performClick();
        PreviousSuggestions previous = shows(main, PreviousSuggestions.class);
        // Three rows: the two seed entries and the new complaint, which comes first.
        assertEquals("Complaint (Accounts)", rows(previous, R.id.rcv_pervious_suggestions, 3).get(0));
        SendSuggestions sent = open(main, previous, R.id.rcv_pervious_suggestions, 0, SendSuggestions.class);
        assertEquals("The canteen closes too early.", text(sent, R.id.et_suggestion_message));
        // A sent complaint opens with its send button gone, so it cannot be sent again.
        assertEquals(View.GONE, view(sent, R.id.btn_suggestion_send).getVisibility());
    }

    @Test
    public void previousComplaintOpensWithItsReply() throws Exception {
        MainActivity main = tile(ONE_CHILD, 0, 9);
        view(shows(main, ComplaitnsAndSuggestions.class), R.id.tv_suggestion_pervios_suggestions).performClick();
        PreviousSuggestions previous = shows(main, PreviousSuggestions.class);
        rows(previous, R.id.rcv_pervious_suggestions, 2);
        // Row 1 is a seed complaint with a reply and an attachment named school.png.
        SendSuggestions complaint = open(main, previous, R.id.rcv_pervious_suggestions, 1, SendSuggestions.class);
        assertEquals("Complaint", text(complaint, R.id.tv_suggestion_message_type));
        assertEquals("The bus arrives late in the morning.", text(complaint, R.id.et_suggestion_message));
        assertEquals("The bus schedule was changed, thank you.", text(complaint, R.id.tv_suggestion_message_replay));
        assertEquals("school.png", text(complaint, R.id.tv_suggestion_attached_file));
    }

    @Test
    public void complaintWithoutATypeIsNotSent() throws Exception {
        MainActivity main = tile(ONE_CHILD, 0, 9);
        view(shows(main, ComplaitnsAndSuggestions.class), R.id.tv_suggestion).performClick();
        SendSuggestions form = shows(main, SendSuggestions.class);
        choose(view(form, R.id.ll_suggestion_mangment), 0);
        view(form, R.id.btn_suggestion_send).performClick();
        AppHost.settle(300);
        // With the department chosen but no type, the same chooseـdepartment toast is shown and
        // the form stays.
        assertEquals(string(R.string.chooseـdepartment), toast());
        assertSame(form, AppHost.fragment(main, R.id.frame_container));
    }

    /** A row that showed the answered entry (1) and is shown again, as the list reuses it, for the unanswered one (0). */
    private static void reusedRowOfUnanswered(Fragment screen, int listId) throws Exception {
        RecyclerView list = (RecyclerView) view(screen, listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Builds one holder off-screen and binds it to the answered entry at 1, then to the
        // unanswered one at 0, as a recycling list would. The null background shows that binding
        // row 0 undoes what binding row 1 set.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 1);
        list.getAdapter().bindViewHolder(row, 0);
        assertNull(row.itemView.findViewById(R.id.ll).getBackground());
    }

    @Test
    public void aReusedRowDoesNotShowAnUnansweredEntryAsAnswered() throws Exception {
        // Each of the three list screens is checked from its own new MainActivity.
        reusedRowOfUnanswered(shows(tile(ONE_CHILD, 0, 3), PreviousPolls.class), R.id.rcv_pervious_polls);
        MainActivity main = tile(ONE_CHILD, 0, 6);
        view(shows(main, Dates.class), R.id.tv_order_dates_pervios_dates).performClick();
        reusedRowOfUnanswered(shows(main, PreviousDates.class), R.id.rcv_pervious_dates);
        main = tile(ONE_CHILD, 0, 9);
        view(shows(main, ComplaitnsAndSuggestions.class), R.id.tv_suggestion_pervios_suggestions).performClick();
        reusedRowOfUnanswered(shows(main, PreviousSuggestions.class), R.id.rcv_pervious_suggestions);
    }

    /** Robolectric's recorder writes no audio; this one keeps the file it records to, where the test can write it. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Static so the test can read the path after the fragment has recorded; each setOutputFile
         * overwrites it, so the last recording wins.
         */
        static String output;

        @Implementation
        protected void setOutputFile(String path) {
            // Calls the parent first so Robolectric's own recorder state stays as it would be.
            super.setOutputFile(path);
            output = path;
        }
    }

    /**
     * The two arrays pair by index: tile 3 with the poll send button, 6 with the meeting one, 9
     * with the suggestion one.
     */
    private static final int[] FORM_TILES = {3, 6, 9};
    private static final int[] SEND_BUTTONS = {R.id.btn_new_poll_send, R.id.btn_order_date_send, R.id.btn_suggestion_send};

    /** Opens the new poll answer, meeting request or complaint of the tile shown, with its choices made. */
    private static Fragment form(MainActivity main, int tile) throws Exception {
        // Only tiles 3 and 6 are tested by value; any other tile takes the complaint path at the
        // end.
        if (tile == 3) {
            NewPoll poll = open(main, shows(main, PreviousPolls.class), R.id.rcv_pervious_polls, 0, NewPoll.class);
            choose(view(poll, R.id.ll_new_poll_mangment), 0);
            return poll;
        }
        if (tile == 6) {
            view(shows(main, Dates.class), R.id.tv_order_dates).performClick();
            OrderDate request = shows(main, OrderDate.class);
            choose(view(request, R.id.ll_order_date_mangment), 1);
            return request;
        }
        view(shows(main, ComplaitnsAndSuggestions.class), R.id.tv_suggestion).performClick();
        SendSuggestions complaint = shows(main, SendSuggestions.class);
        choose(view(complaint, R.id.ll_suggestion_message_type), 0);
        choose(view(complaint, R.id.ll_suggestion_mangment), 2);
        return complaint;
    }

    /** Taps send and gives the toast its reply shows. */
    private static String send(View button) throws Exception {
        // Counting toasts before the tap lets the wait see a new toast even when its text equals
        // the previous one.
        int shown = ShadowToast.shownToastCount();
        button.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    /** A poll answer, a meeting request and a complaint with a voice note: a send that failed, then one that goes. */
    @Test
    @Config(shadows = Recorder.class)
    public void voiceNoteWhoseSendFailedGoesOnTheNextSend() throws Exception {
        // One MainActivity serves all three forms; back at the end of each pass returns to where
        // the next home tile is tapped.
        MainActivity main = main(ONE_CHILD, 0);
        for (int i = 0; i < FORM_TILES.length; i++) {
            click(recycler(main, R.id.rcv_home_frag), FORM_TILES[i]);
            Fragment form = form(main, FORM_TILES[i]);
            view(form, R.id.imageViewRecord).performClick();
            view(form, R.id.imageViewStop).performClick();
            // The shadow recorder writes no audio, so the test puts bytes at the recorded path to
            // give the send a file.
            Files.write(Paths.get(Recorder.output), "voice".getBytes(StandardCharsets.UTF_8));
            server.halt(); // the server cannot be reached, then can
            try {
                // While the server is halted, the send shows no_internet. The finally resumes the
                // server even when this assert fails, so the steps and tests after it can reach
                // it.
                assertEquals(string(R.string.no_internet), send(view(form, SEND_BUTTONS[i])));
            } finally {
                server.resume();
            }
            // The second send succeeds without recording again, so the voice note is kept after
            // the failed send.
            assertEquals(string(R.string.message_sent), send(view(form, SEND_BUTTONS[i])));
            back(main);
        }
    }

    /** A poll answer, a meeting request and a complaint whose reply comes once the phone has turned. */
    @Test
    public void replyAfterTheScreenTurnedLeavesTheAppRunning() throws Exception {
        for (int i = 0; i < FORM_TILES.length; i++) {
            MainActivity main = tile(ONE_CHILD, 0, FORM_TILES[i]);
            Fragment form = form(main, FORM_TILES[i]);
            // Waits for the form's own loads to finish, so the only request in flight at recreate
            // is the send.
            waitFor(() -> !MainActivity.loadingDialog.isShowing());
            view(form, SEND_BUTTONS[i]).performClick();
            // recreate destroys and rebuilds the activity, as turning the phone does. The settle
            // then lets the send's reply reach the destroyed screen, and the test fails only if
            // that throws.
            main.recreate();
            AppHost.settle(1000);
        }
    }

    /** The HTTP status the server answers for an uploaded file of that name. */
    private int upload(String name) throws Exception {
        // Asks the server for the uploaded file by name: 200 when it exists, 404 when it was never
        // uploaded.
        return ((HttpURLConnection) new URL(server.url() + "files/" + name).openConnection()).getResponseCode();
    }

    /** A complaint whose attachment was picked again: the server gets the second file only. */
    @Test
    public void complaintUploadsOnlyTheFilePickedLast() throws Exception {
        MainActivity main = tile(ONE_CHILD, 0, 9);
        Fragment complaint = form(main, 9);
        attach(complaint, "first.txt", "First");
        attach(complaint, "second.txt", "Second");
        assertEquals(string(R.string.message_sent), send(view(complaint, R.id.btn_suggestion_send)));
        // Only the second pick reaches the server, named 101_suggestion_second.txt; the first
        // pick's name is absent.
        assertEquals(200, upload("101_suggestion_second.txt"));
        assertEquals(404, upload("101_suggestion_first.txt"));
    }

    /** A complaint's voice note that played to its end plays again from its start. */
    @Test
    @Config(shadows = Recorder.class)
    public void complaintVoiceNotePlaysAgainFromItsStart() throws Exception {
        Fragment complaint = form(tile(ONE_CHILD, 0, 9), 9);
        view(complaint, R.id.imageViewRecord).performClick();
        view(complaint, R.id.imageViewStop).performClick();
        // Registers a 2000 ms recording with no prepare delay, so the player can be driven by the
        // main looper's clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Recorder.output), new ShadowMediaPlayer.MediaInfo(2000, 0));
        SeekBar bar = (SeekBar) view(complaint, R.id.seekBar);
        view(complaint, R.id.imageViewPlay).performClick();
        // Three seconds runs playback past the 2000 ms end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // played to its end, it plays again: a second in, the bar shows one second
        view(complaint, R.id.imageViewPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A progress of 1000 after one more second shows that the second play started at 0, not at
        // the 2000 ms end.
        assertEquals(1000, bar.getProgress());
    }
}
