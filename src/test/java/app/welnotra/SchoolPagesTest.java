/*
 * Robolectric tests of the school pages: absence, exam results, teachers' opinions, timetable,
 * exams table, accounts and the two about pages. Each page is reached through MainActivity with
 * the base helpers tile, main or drawer. The open fragment is fetched with shows, and list texts
 * are read with rows, which is given the row count each list should reach. Several tests click a
 * row and then read the fragment that opens next. The last test leaves the absence page before its
 * reply arrives and checks that the home list still gets its adapter.
 */
package app.welnotra;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Fragments.AboutApp;
import app.welnotra.Fragments.AboutSchool;
import app.welnotra.Fragments.AbsenceDetailsFragment;
import app.welnotra.Fragments.AbsenceFragment;
import app.welnotra.Fragments.AccountsDetailsFragment;
import app.welnotra.Fragments.AccountsFragment;
import app.welnotra.Fragments.ClassScheduleFragment;
import app.welnotra.Fragments.DailySchoolScheduleFragment;
import app.welnotra.Fragments.ExamResults;
import app.welnotra.Fragments.ExamsTable;
import app.welnotra.Fragments.Home;
import app.welnotra.Fragments.TeachersOpinionsFragment;
import app.welnotra.Utils.MyTools;
import app.welnotra.launcher.AppHost;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Absence, exam results, teachers' opinions, timetable, exams table, accounts and the about pages. */
public class SchoolPagesTest extends AppTestBase {

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as not shown. The fragment must
     * already have a view.
     */
    private static boolean shown(Fragment fragment, int id) {
        return fragment.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void absenceListsTheChildsDays() throws Exception {
        AbsenceDetailsFragment absence = shows(tile(ONE_CHILD, 0, 1), AbsenceDetailsFragment.class);
        List<String> rows = rows(absence, R.id.rcv_absence_details, 3);
        // containsAll ignores order and row boundaries, so a date and its excuse are not checked
        // to sit in the same row. The whole list is the failure message.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("2025-01-12", "Sick", "2025-02-04", "No excuse")));
        // The label is the number_of_absence_days string, " : ", and the count, which is 3 for
        // this child.
        assertEquals(string(R.string.number_of_absence_days) + " : 3", text(absence, R.id.tv_absence_details_days));
    }

    @Test
    public void childWithoutAbsenceIsToldSoWithTheDate() throws Exception {
        // Child index 2 of THREE_CHILDREN has no absence days, so the test waits for the no-days
        // label instead of reading rows.
        AbsenceDetailsFragment absence = shows(tile(THREE_CHILDREN, 2, 1), AbsenceDetailsFragment.class);
        waitFor(() -> shown(absence, R.id.tv_absence_details_no_days));
        String told = text(absence, R.id.tv_absence_details_no_days);
        // The label must start with no_absence_days and contain a run of four digits from the
        // date.
        assertTrue(told, told.startsWith(string(R.string.no_absence_days)) && told.matches(".*\\d{4}.*"));
    }

    @Test
    public void examResultsShowEveryColumnThatHasData() throws Exception {
        ExamResults results = shows(tile(ONE_CHILD, 0, 2), ExamResults.class);
        List<String> rows = rows(results, R.id.rcv_exams_result, 4);
        // Every value given for Arabic and Science must appear. All four column headers must then
        // be visible.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Arabic", "25", "50", "44", "A", "Science", "31", "C")));
        for (int header : new int[]{R.id.tv_exams_results_minimum, R.id.tv_exams_results_maximum, R.id.tv_exams_results_points, R.id.tv_exams_results_grade})
            assertTrue(shown(results, header));
    }

    @Test
    public void examResultsHideTheColumnsWithoutData() throws Exception {
        ExamResults results = shows(tile(THREE_CHILDREN, 1, 2), ExamResults.class);
        List<String> rows = rows(results, R.id.rcv_exams_result, 2);
        // Only the last four texts are compared, in order: each subject followed by its grade.
        assertEquals(Arrays.asList("Arabic", "Excellent", "Mathematics", "Very good"), rows.subList(rows.size() - 4, rows.size()));
        assertTrue(shown(results, R.id.tv_exams_results_grade));
        // With no minimum, maximum or points in this child's data, those headers are hidden while
        // the grade header stays.
        for (int header : new int[]{R.id.tv_exams_results_minimum, R.id.tv_exams_results_maximum, R.id.tv_exams_results_points})
            assertTrue(!shown(results, header));
    }

    @Test
    public void teachersOpinionsOfTheChosenSubject() throws Exception {
        TeachersOpinionsFragment opinions = shows(tile(ONE_CHILD, 0, 4), TeachersOpinionsFragment.class);
        assertEquals(Arrays.asList("Arabic", "Mathematics"), rows(opinions, R.id.rcv_teachers_opinions, 2));
        // Clicking position 1, Mathematics, makes the same list show that subject's single
        // opinion: its title and its text.
        click((RecyclerView) opinions.getView().findViewById(R.id.rcv_teachers_opinions), 1);
        assertEquals(Arrays.asList("Problem solving", "Very good at word problems."), rows(opinions, R.id.rcv_teachers_opinions, 1));
    }

    @Test
    public void timetableShowsTheLecturesOfTheChosenDay() throws Exception {
        MainActivity main = tile(ONE_CHILD, 0, 5);
        DailySchoolScheduleFragment days = shows(main, DailySchoolScheduleFragment.class);
        assertEquals(Arrays.asList("Sunday", "Monday", "Tuesday"), rows(days, R.id.rcv_daily_school_schedule, 3));
        // Position 1 is Monday. The ClassScheduleFragment that opens must show it in its day
        // label.
        click((RecyclerView) days.getView().findViewById(R.id.rcv_daily_school_schedule), 1);
        ClassScheduleFragment day = shows(main, ClassScheduleFragment.class);
        assertEquals("Monday", text(day, R.id.tv_class_schedule_day));
        List<String> lectures = rows(day, R.id.rcv_class_schedule, 3);
        assertTrue(lectures.toString(), lectures.containsAll(Arrays.asList("Mathematics", "Mr. Tamer Adly", "Arabic", "Science", "Ms. Hoda Samy")));
    }

    @Test
    public void examsTableShowsDatesHoursAndNotes() throws Exception {
        ExamsTable table = shows(tile(ONE_CHILD, 0, 7), ExamsTable.class);
        // Each exam adds three texts in order: date, subject and hours.
        assertEquals(Arrays.asList("2025-03-02", "Arabic", "09:00 - 10:30", "2025-03-04", "Mathematics", "09:00 - 10:30",
                "2025-03-06", "English", "09:00 - 10:00"), rows(table, R.id.rcv_exams_schedule, 3));
        String notes = text(table, R.id.tv_exams_schedule_notes);
        assertTrue(notes, notes.contains("Bring a pen and a ruler.") && notes.contains("Calculators are not allowed."));
    }

    @Test
    public void accountShowsItsBillsAndTotals() throws Exception {
        MainActivity main = tile(ONE_CHILD, 0, 8);
        AccountsFragment accounts = shows(main, AccountsFragment.class);
        assertEquals(Arrays.asList("Tuition fees 2024/2025", "Bus fees"), rows(accounts, R.id.rcv_accounts_collection, 2));
        click((RecyclerView) accounts.getView().findViewById(R.id.rcv_accounts_collection), 0);
        AccountsDetailsFragment account = shows(main, AccountsDetailsFragment.class);
        List<String> bills = rows(account, R.id.rcv_accounts_details, 2);
        assertTrue(bills.toString(), bills.containsAll(Arrays.asList("B-1001", "11000", "B-1002", "5000")));
        // The totals in order: total 24000, discount 2000, after discount 22000 (24000 − 2000),
        // paid 16000 (the bills 11000 + 5000), rest 6000 (22000 − 16000).
        assertEquals(Arrays.asList("24000", "2000", "22000", "16000", "6000"), Arrays.asList(text(account, R.id.tv_accounts_details_total),
                text(account, R.id.tv_accounts_details_discount), text(account, R.id.tv_accounts_details_after_discount),
                text(account, R.id.tv_accounts_details_total_paied), text(account, R.id.tv_calculation_details_rest)));
    }

    @Test
    public void aboutPagesShowTheServersTitleTextAndPicture() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        // Drawer items 3 and 4 open AboutApp and AboutSchool. Both are checked with the same view
        // ids.
        drawer(main, 3);
        assertAbout(shows(main, AboutApp.class), "About the app", "Follow your child's school day");
        drawer(main, 4);
        assertAbout(shows(main, AboutSchool.class), "Green Valley School", "A primary, preparatory and secondary school");
    }

    private static void assertAbout(Fragment about, String title, String text) throws Exception {
        // The test waits for the header to match the given title. The details need only start with
        // the given text, and the picture gets a longer limit of 15 seconds.
        waitFor(() -> text(about, R.id.tv_about_app_header).equals(title));
        assertTrue(text(about, R.id.tv_about_app_details).startsWith(text));
        ImageView picture = (ImageView) about.getView().findViewById(R.id.image_about_app);
        AppHost.waitFor(() -> picture.getDrawable() != null, 15000);
    }

    @Test
    public void absenceHeaderOpensTheDaysOfItsKind() throws Exception {
        MainActivity main = main(ONE_CHILD, 0);
        MyTools.replaceFragment(main, new AbsenceFragment(), null, R.id.frame_container); // no tile opens the counts
        AbsenceFragment counts = shows(main, AbsenceFragment.class);
        // The class-escape count reading "1" shows the counts have arrived before its header is
        // clicked.
        waitFor(() -> text(counts, R.id.tv_absence_class_escape).equals("1"));
        counts.getView().findViewById(R.id.tv_absence_class_escape_header).performClick();
        AbsenceDetailsFragment escapes = shows(main, AbsenceDetailsFragment.class);
        // The header opens the details of that kind, and the rows include the reason given for the
        // escape.
        assertTrue(rows(escapes, R.id.rcv_absence_details, 1).contains("Left after the third lesson"));
    }

    @Test
    public void leavingAbsenceBeforeItsReplyKeepsTheApp() throws Exception {
        MainActivity main = main(THREE_CHILDREN, 2); // 203 Nour, without absence
        layout(recycler(main, R.id.rcv_home_frag)).findViewHolderForAdapterPosition(1).itemView.performClick();
        main.getSupportFragmentManager().executePendingTransactions(); // the request is on its way
        // Back is pressed while the reply is still pending. After the settle, the home list must
        // still get its adapter.
        main.onBackPressed();
        shows(main, Home.class);
        AppHost.settle(500);
        waitFor(() -> recycler(main, R.id.rcv_home_frag).getAdapter() != null);
    }
}
