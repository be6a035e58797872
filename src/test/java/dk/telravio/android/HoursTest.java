/*
 * Checks the hours overview opened from the Time tile: week sums, a day's entries, an entry's
 * detail, the month calendar and the service filter. Every test starts with overview, which logs
 * on and steps week by week with the arrows until the target week shows, waiting each time for the
 * date header to change. Screens are compared as one string of their texts, each followed by '|',
 * built by the inherited collect. sums reads the week view, or the sums beside the month calendar
 * when that calendar is present.
 */
package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.calendar.CalendarView;
import dk.telravio.android.control.houroverview.HourOverViewFilterActivity;
import dk.telravio.android.control.houroverview.HourOverviewBaseActivity;
import dk.telravio.android.control.houroverview.HourOverviewDetailItemActivity;
import dk.telravio.android.control.work.WorkDetailBaseActivity;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The hours overview from the Time tile, as anna. Her worker (101) has hours on 30-11,
 * 10-12 and 17-12-2026; Jens (103) has hours on 18-12-2026, which are not hers.
 */
public class HoursTest extends AppTest {

    @Test
    public void weekSumsOpenTheDaysEntriesAndAnEntryItsNoteOnTheConsumptionTab() {
        HourOverviewBaseActivity hours = overview();
        // The week's sums come first, then each day with hours repeats its own sums under the
        // day's header.
        assertEquals("Montørtimer|6.0|Kørsel|1.0|Torsdag 17-12-2026|Montørtimer|6.0|Kørsel|1.0|", sums(hours));

        HourOverviewDetailItemActivity day = day(hours, "Torsdag 17-12-2026", "Montørtimer");
        // The entries load after the activity opens, so the container is waited on until it has
        // text.
        waitFor(() -> shown(day, R.id.itemOverViewContainer).length() > 0);
        assertEquals("Montørtimer|Torsdag|17-12-2026", day.getTitle() + "|" + text(day, R.id.dateLeftHeader) + "|" + text(day, R.id.dateRightHeader));
        assertEquals("S-2041/A-77|Ny gruppetavle|Gruppetavlen i kælderen skiftes|Antal|4.0|"
                + "S-2045|Ladestander|Ladestander ved carporten, venter på måler|Antal|2.0|", shown(day, R.id.itemOverViewContainer));

        ViewGroup entries = day.findViewById(R.id.itemOverViewContainer);
        // Child 1 is the second entry, the one whose note is then checked.
        entries.getChildAt(1).performClick();
        WorkDetailBaseActivity note = next(day, WorkDetailBaseActivity.class);
        // The consumption rows arrive last, so the wait is on the last service's name.
        waitFor(() -> shown(note).contains("Kørsel|"));
        assertEquals("S-2045|Info|Noter|Forbrug|SKS|Montørtimer|Nr: |TIMER|Montor|Anna Holm|2|TIM|Kørsel|Nr: |KOERSEL|Montor|Anna Holm|1|STK|",
                shown(note));
    }

    @Test
    public void neighbouringWeeksAndMonthsShowTheirOwnSumsAndNoneWithoutHours() {
        HourOverviewBaseActivity hours = overview();
        // The week after has no hours; two weeks back from there is the week with overtime.
        week(hours, 1);
        assertEquals("Ingen Entrys fundet i dette tidsrum|", sums(hours));
        week(hours, -2);
        assertEquals("Montørtimer|7.0|Overtid 50 %|1.5|Torsdag 10-12-2026|Montørtimer|7.0|Overtid 50 %|1.5|", sums(hours));

        // This switches to the month view, whose calendar becomes the first child of the
        // container.
        click(hours, R.id.labelCenter2);
        waitFor(() -> calendar(hours) != null);
        // Only the days with hours in the shown month are marked as occupied; the day in the month
        // before is not.
        assertEquals("December 2026|[10-12-2026, 17-12-2026]", text(hours, R.id.dateWeekHeader) + "|" + calendar(hours).getOccupiedStringList());
        // Tapping a day fills the panel beside the calendar, which sums then reads.
        tapDay(calendar(hours), 17);
        assertEquals("Montørtimer|6.0|Kørsel|1.0|", sums(hours));

        click(hours, R.id.arrowLeft);
        // Waits until the occupied days are those of the month before, so the tap below acts on
        // the loaded month.
        waitFor(() -> calendar(hours).getOccupiedStringList().equals(Arrays.asList("30-11-2026")));
        assertEquals("November 2026", text(hours, R.id.dateWeekHeader));
        tapDay(calendar(hours), 30);
        assertEquals("Montørtimer|1.0|", sums(hours));
    }

    @Test
    @Config(qualifiers = "da-rDK")
    public void sundayChosenInTheMonthShowsItsWeekFromMonday() {
        // The Danish locale starts weeks on Monday, so the Sunday chosen in the month view maps to
        // the week that Sunday ends, which holds the Thursday's hours.
        HourOverviewBaseActivity hours = overview();
        click(hours, R.id.labelCenter2);
        waitFor(() -> calendar(hours) != null);
        tapDay(calendar(hours), 20);
        click(hours, R.id.labelCenter1);
        // Back in the week view the calendar is gone, so sums reads the whole container again.
        waitFor(() -> calendar(hours) == null);
        assertEquals("14. dec|20. dec", text(hours, R.id.dateLeftHeader) + "|" + text(hours, R.id.dateRightHeader));
        assertEquals("Montørtimer|6.0|Kørsel|1.0|Torsdag 17-12-2026|Montørtimer|6.0|Kørsel|1.0|", sums(hours));
    }

    @Test
    public void filterKeepsOnlyTheChosenServicesInEveryWeek() {
        HourOverviewBaseActivity hours = overview();
        assertTrue(shadowOf(hours).getOptionsMenu().findItem(R.id.menu_filter).isVisible());
        shadowOf(hours).clickMenuItem(R.id.menu_filter);
        HourOverViewFilterActivity filter = next(hours, HourOverViewFilterActivity.class);
        ListView list = filter.findViewById(R.id.list_view_filter_filtertypes);
        // Tapping the first row clears TIMER, as the '-' after its texts shows; the other services
        // stay chosen.
        shadowOf(list).performItemClick(0);
        assertEquals("TIMER|Montørtimer|-OVERTID|Overtid 50 %|+LAERLING|Lærlingetimer|+KOERSEL|Kørsel|+", rows(list));
        shadowOf(filter).clickMenuItem(R.id.menu_save);
        answer(hours, filter);
        // Waits until the sums start with Kørsel, the first kept service with hours in this week.
        waitFor(() -> sums(hours).startsWith("Kørsel"));
        assertEquals("Kørsel|1.0|Torsdag 17-12-2026|Kørsel|1.0|", sums(hours));
        week(hours, -1);
        // The filter holds across week changes: the previous week now shows only its overtime.
        assertEquals("Overtid 50 %|1.5|Torsdag 10-12-2026|Overtid 50 %|1.5|", sums(hours));
    }

    /** Opens the hours overview from the Time tile and moves with its arrows to the week of Thursday 17-12-2026. */
    private static HourOverviewBaseActivity overview() {
        MainActivity main = logOn("anna", "anna123");
        click(main, R.id.time_wrapper);
        HourOverviewBaseActivity hours = next(main, HourOverviewBaseActivity.class);
        waitFor(() -> !text(hours, R.id.dateLeftHeader).isEmpty());
        Calendar now = Calendar.getInstance();
        Calendar thursday = Calendar.getInstance();
        thursday.set(2026, Calendar.DECEMBER, 17);
        // Both calendars are rewound to the first day of their week under the default locale. Each
        // keeps the time of day it had from getInstance, so their gap is a whole number of weeks.
        for (Calendar day : new Calendar[]{now, thursday}) {
            while (day.get(Calendar.DAY_OF_WEEK) != day.getFirstDayOfWeek()) {
                day.add(Calendar.DATE, -1);
            }
        }
        // Dividing the gap in milliseconds by a week in milliseconds gives the number of arrow
        // taps. Math.round absorbs a daylight-saving hour: 3 weeks plus one hour is 3.006 and
        // rounds to 3. A target week in the past gives a negative count, and with it left arrow
        // taps.
        week(hours, Math.round((thursday.getTimeInMillis() - now.getTimeInMillis()) / (7 * 24 * 3600e3)));
        return hours;
    }

    /** Moves the week view by the weeks, one arrow tap and load at a time. */
    private static void week(HourOverviewBaseActivity hours, long weeks) {
        // Moves i toward zero one signed step at a time, so -2 gives two left taps and 0 gives
        // none.
        for (long i = weeks; i != 0; i -= Long.signum(i)) {
            // The header is read before the tap so the wait can tell that the next week has loaded
            // before another tap is made.
            String shown = text(hours, R.id.dateLeftHeader);
            click(hours, i > 0 ? R.id.arrowRight : R.id.arrowLeft);
            waitFor(() -> !text(hours, R.id.dateLeftHeader).equals(shown));
        }
    }

    /** The texts of the sums: the week view's, or those of the day chosen in the month view. */
    private static String sums(HourOverviewBaseActivity hours) {
        // With the calendar present it is child 0 of the container, and child 1 holds the chosen
        // day's sums.
        View shown = calendar(hours) == null ? hours.findViewById(R.id.work_list_dynamic_container)
                : ((ViewGroup) hours.findViewById(R.id.work_list_dynamic_container)).getChildAt(1);
        StringBuilder out = new StringBuilder();
        collect(shown, out);
        return out.toString();
    }

    private static String shown(Activity activity, int id) {
        StringBuilder out = new StringBuilder();
        collect(activity.findViewById(id), out);
        return out.toString();
    }

    /** The filter's rows: service, name and whether it is chosen (+) or not (-). */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is made fresh by the adapter, so no layout is needed.
            View row = list.getAdapter().getView(i, null, list);
            collect(row, out);
            // The marker follows the row's texts, so '+' or '-' closes each row in the string.
            out.append(row.findViewById(R.id.work_status_selected).getVisibility() == View.VISIBLE ? '+' : '-');
        }
        return out.toString();
    }

    /** Taps the service's row under the day in the week view and brings up the day's entries. */
    private static HourOverviewDetailItemActivity day(HourOverviewBaseActivity hours, String day, String service) {
        ViewGroup groups = hours.findViewById(R.id.work_list_dynamic_container);
        for (int i = 0; i < groups.getChildCount(); i++) {
            // Groups without a day header give a null header and are skipped by the loop
            // condition; only the group for this day is searched.
            TextView header = groups.getChildAt(i).findViewById(R.id.jobHeader1);
            ViewGroup rows = groups.getChildAt(i).findViewById(R.id.wrapper_job_1);
            for (int u = 0; header != null && header.getText().toString().equals(day) && u < rows.getChildCount(); u++) {
                if (((TextView) rows.getChildAt(u).findViewById(R.id.consumptionHeader)).getText().toString().equals(service)) {
                    rows.getChildAt(u).performClick();
                    return next(hours, HourOverviewDetailItemActivity.class);
                }
            }
        }
        // Reached when no group for the day has a row with this service.
        throw new AssertionError("no " + service + " on " + day);
    }

    /** The month view's calendar, once it shows. */
    private static CalendarView calendar(HourOverviewBaseActivity hours) {
        View first = ((ViewGroup) hours.findViewById(R.id.work_list_dynamic_container)).getChildAt(0);
        // Null while the week view shows, which lets sums and the tests' waits tell the two views
        // apart.
        return first instanceof CalendarView ? (CalendarView) first : null;
    }
}
