/*
 * Checks the events calendar against the current real month: grid size, where day 1 falls, padding
 * cells, the colours of today and of Saturdays, event colouring, tap highlighting and behaviour
 * with the server stopped. Each expected position is computed from the calendar fields the test
 * builds, so the checks hold in whichever month they run. Event data is written to events.json
 * before the activity is launched.
 */
package com.obrolin.elimkids.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrolin.elimkids.HostedTest;
import com.obrolin.elimkids.R;

import host.AndroidHost;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class EventTest extends HostedTest {
    /**
     * The expected text colour for cells outside the month, and the expected background for a cell
     * that has lost its highlight.
     */
    static final int PADDING = Color.parseColor("#fffcfc");

    GregorianCalendar today = new GregorianCalendar();
    /** This month's first day and the grid position it takes: weeks start on Sunday. */
    GregorianCalendar first = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a month that starts on a Wednesday
     * (4) puts day 1 at position 3.
     */
    int offset = first.get(Calendar.DAY_OF_WEEK) - 1;

    RecyclerView calendar() throws Exception {
        EventActivity events = (EventActivity) AndroidHost.launch(EventActivity.class);
        AndroidHost.settle();
        assertEquals("Events", events.getTitle());
        // Reads the package-private field directly, which works because the test is in
        // EventActivity's package.
        return events.recyclerView;
    }

    static TextView cell(RecyclerView grid, int position) {
        // Requires the cell at that position to be bound; for an unbound position,
        // findViewHolderForAdapterPosition returns null.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.date);
    }

    static int background(View view) {
        // Assumes the cell's background is a plain ColorDrawable; any other drawable fails the
        // cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** A day of this month that is not today. */
    int otherDay(int day) {
        // Moves to the next day when the given day is today, so the chosen cell does not carry
        // today's styling; on the 12th, otherDay(12) gives 13.
        return day == today.get(Calendar.DAY_OF_MONTH) ? day + 1 : day;
    }

    @Test
    public void showsThisMonthInWholeWeeksWithSaturdaysTodayAndEvents() throws Exception {
        int eventDay = otherDay(12);
        // %1$tY and %1$tm take the year and two-digit month from first, and %2$02d pads the day,
        // giving the yyyy-MM-dd form that EventModel uses.
        String eventDate = String.format("%1$tY-%1$tm-%2$02d", first, eventDay);
        write("events.json", "{'event': [{'date': '" + eventDate + "', 'background_color': '#43A047'}]}");
        RecyclerView grid = calendar();

        int cells = grid.getAdapter().getItemCount();
        // Whole weeks only: a 31-day month starting on a Friday has offset 5 and reaches position
        // 35, which spans 6 rows, so 42 cells.
        assertEquals(first.getActualMaximum(Calendar.WEEK_OF_MONTH) * 7, cells);
        assertEquals("1", cell(grid, offset).getText().toString());
        // Cells before day 1 and after the last day are padding and must use the padding colour.
        for (int position = 0; position < offset; position++) {
            assertEquals(PADDING, cell(grid, position).getCurrentTextColor());
        }
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int position = offset + days; position < cells; position++) {
            assertEquals(PADDING, cell(grid, position).getCurrentTextColor());
        }

        // Day d sits at position offset + d - 1; with offset 3, the 10th is at position 12.
        int todayAt = offset + today.get(Calendar.DAY_OF_MONTH) - 1;
        assertEquals(Color.WHITE, cell(grid, todayAt).getCurrentTextColor());
        assertEquals(grid.getContext().getColor(R.color.colorPrimary), background(cell(grid, todayAt)));
        for (int position = offset; position < offset + days; position++) {
            // Position % 7 == 6 is the Saturday column because weeks start on Sunday at column 0;
            // today and the event day are skipped here because they are checked against their own
            // colours.
            if (position % 7 == 6 && position != todayAt && position != offset + eventDay - 1) {
                assertEquals("day " + (position - offset + 1), Color.RED, cell(grid, position).getCurrentTextColor());
            }
        }
        // The event day's text takes the background_color from the server.
        assertEquals(Color.parseColor("#43A047"), cell(grid, offset + eventDay - 1).getCurrentTextColor());
    }

    @Test
    public void tappingADayHighlightsItAndTheNextTapMovesTheHighlight() throws Exception {
        RecyclerView grid = calendar();
        TextView one = cell(grid, offset + otherDay(3) - 1);
        TextView two = cell(grid, offset + otherDay(10) - 1);
        one.performClick();
        // The first tap gives that cell the highlight background.
        assertEquals(Color.parseColor("#30000000"), background(one));
        two.performClick();
        // The second tap puts the first cell back to the padding background and moves the
        // highlight to the second.
        assertEquals(PADDING, background(one));
        assertEquals(Color.parseColor("#30000000"), background(two));
    }

    @Test
    public void serverDownStillShowsTheCalendarWithoutEvents() throws Exception {
        write("events.json", "{'event': [{'date': '" + String.format("%1$tY-%1$tm-05", first) + "', 'background_color': '#43A047'}]}");
        // Stopping the server after writing the events makes the request fail, which exercises the
        // activity's error path.
        AndroidHost.stopServer();
        RecyclerView grid = calendar();
        assertEquals("1", cell(grid, offset).getText().toString());
        for (int position = 0; position < grid.getAdapter().getItemCount(); position++) {
            // No cell may show the event colour, since no events were loaded.
            assertTrue(cell(grid, position).getCurrentTextColor() != Color.parseColor("#43A047"));
        }
    }
}
