/*
 * Builds a month grid of date strings and binds each one to a day cell in a RecyclerView. The
 * constructor pins the given calendar to the 1st and calls refreshDays, which fills the static
 * day_string list with whole weeks of yyyy-MM-dd dates starting on the Sunday on or before the
 * 1st. getItemCount and every bind read that list. onBindViewHolder colours each cell in layers:
 * spill-over days from neighbouring months, then Saturdays of the shown month, then the starting
 * date, and last any matching event from eventModelList, so an event's colour wins. setSelected
 * highlights a tapped cell and restores the one tapped before it.
 */
package com.obrolin.elimkids.event.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolin.elimkids.R;
import com.obrolin.elimkids.event.util.EventModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CalendarListAdapter extends RecyclerView.Adapter<CalendarListAdapter.MyViewHolder> {
    private String date;
    private Context context;
    /**
     * Scratch copy of month that getMaxP moves to the previous month; pmonthmaxset below starts at
     * the first cell's date and walks forward one day per cell.
     */
    public GregorianCalendar pmonth;
    public GregorianCalendar pmonthmaxset;
    private GregorianCalendar selectedDate;
    /**
     * Static, so one list is shared by every instance of this adapter; each constructor replaces
     * it, and refreshDays clears and refills it.
     */
    public static List<String> day_string;
    private View previousView;
    int lastWeekDay;
    DateFormat df;
    private ArrayList<String> items;
    private int Month, Year;
    int leftDays, mnthlength, maxP, calMaxP, maxWeeknumber;
    /**
     * Day of week of the 1st, with Calendar.SUNDAY as 1, so the 1st sits at index firstDay - 1 of
     * the grid.
     */
    int firstDay;
    String itemvalue, currentMonthSaturday;
    /**
     * The date the calendar pointed at before the constructor moved it to the 1st, as yyyy-MM-dd;
     * the cell holding this date gets the highlight.
     */
    String curentDateString;

    private Calendar month;
    public List<EventModel> eventModelList;

    public CalendarListAdapter(Context context, GregorianCalendar monthCalendar, List<EventModel> list) {
        this.eventModelList = list;
        day_string = new ArrayList<>();
        Locale.setDefault(Locale.US);
        // month is the caller's calendar itself, not a copy, so setting the day to 1 below also
        // changes the caller's object; selectedDate is cloned first so it keeps the original day.
        month = monthCalendar;
        selectedDate = (GregorianCalendar) monthCalendar.clone();
        this.context = context;
        month.set(Calendar.DAY_OF_MONTH, 1);
        items = new ArrayList<>();
        df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        curentDateString = df.format(selectedDate.getTime());
        // Runs last because refreshDays clears items and formats with df, both of which must
        // already be set.
        refreshDays();

    }

    /**
     * Pads one-character entries to two, e.g. "5" becomes "05", editing the given list in place
     * before keeping it; longer entries stay as they are.
     */
    public void setItems(ArrayList<String> items) {
        for (int i = 0; i != items.size(); i++) {
            if (items.get(i).length() == 1) {
                items.set(i, "0" + items.get(i));
            }
        }
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // infalte the item Layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cal_item, parent, false);
        return new MyViewHolder(v); // pass the view to View Holder
    }

    /**
     * Fades a view in from fully transparent to opaque over 500 ms.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        view.startAnimation(anim);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        String date = day_string.get(position);
        String[] separatedDate = date.split("-");
        String gridvalue = separatedDate[2].replaceFirst("^0*", "");// taking last part of date. ie; 2 from 2012-12-02

        // With the 1st at index firstDay - 1, a day above 1 before index firstDay must come from
        // the previous month; e.g. with firstDay 4, cells 0 to 2 hold its last three days. These
        // get the same colour as the default cell background and cannot be clicked or focused.
        if ((Integer.parseInt(gridvalue) > 1) && (position < firstDay)) {

            holder.dayView.setTextColor(Color.parseColor("#fffcfc"));
            holder.dayView.setClickable(false);
            holder.dayView.setFocusable(false);

        } else if ((Integer.parseInt(gridvalue) < 7) && position > 28) {

            // Past index 28 a day of the shown month is at least 24 (index 29, minus up to six
            // leading cells, plus one), so a day below 7 there belongs to the next month.
            holder.dayView.setTextColor(Color.parseColor("#fffcfc"));
            holder.dayView.setClickable(false);
            holder.dayView.setFocusable(false);

        } else {

            // Set explicitly because holders are recycled and may still carry another cell's
            // colour.
            holder.dayView.setTextColor(Color.BLACK);
        }


        // Walks every day of the shown month and rebuilds each Saturday as a zero-padded
        // yyyy-MM-dd string; a cell equal to one of them gets red text, and spill-over cells never
        // match because their month differs.
        GregorianCalendar greg = new GregorianCalendar(Year, Month, 1);

        do {

            if (greg.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) { // check if the day is saturday

                String mDate;
                if (greg.get(Calendar.DAY_OF_MONTH) < 10) {
                    mDate = "0" + greg.get(Calendar.DAY_OF_MONTH); // add a zero in front
                } else {
                    mDate = String.valueOf(greg.get(Calendar.DAY_OF_MONTH));
                }

                String mMonth;
                if (Month + 1 < 10) {
                    mMonth = "0" + String.valueOf(Month + 1);
                } else {
                    mMonth = String.valueOf(Month + 1);
                }

                currentMonthSaturday = String.valueOf(Year) + "-" + mMonth + "-" + mDate;

                if (day_string.size() > position) {
                    if (day_string.get(position).equals(currentMonthSaturday)) {

                        // coloring the weekend dates
                        holder.dayView.setTextColor(Color.RED);
                    }
                }
            }

            // Advances one day. The loop stops at the 1st of the next month.
            greg.add(Calendar.DAY_OF_YEAR, 1);

        } while (greg.get(Calendar.MONTH) == Month);

        // The starting date gets white text on the primary colour; every other cell has its
        // background reset, which a recycled holder still carrying the highlight needs.
        if (day_string.get(position).equals(curentDateString)) {

            holder.dayView.setTextColor(Color.WHITE);
            holder.itemView.setBackgroundColor(
                    ContextCompat
                            .getColor(context,
                                    R.color.colorPrimary));

        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#fffcfc"));
        }

        // set text to the textview
        holder.dayView.setText(gridvalue);


        // create date string for comparison
        String date_month_year = day_string.get(position);

        if (date_month_year.length() == 1) {
            date_month_year = "0" + date_month_year;
        }

        String monthStr = "" + (month.get(Calendar.MONTH) + 1);
        if (monthStr.length() == 1) {
            monthStr = "0" + monthStr;
        }

        // Called last so an event's colour overrides the spill-over, Saturday and starting-date
        // text colours.
        setEventView(holder.itemView, position, holder.dayView);   // changes the calendar item according to the event

    }


    @Override
    public int getItemCount() {
        return day_string.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the yyyy-MM-dd string of a cell.
     */
    public Object getItem(int position) {
        return day_string.get(position);
    }

    // this gives the selected item view in the screen
    public View setSelected(View view, int position) {

        // Only the last tapped cell is remembered, so this restores a single earlier selection.
        if (previousView != null) {
            previousView.setBackgroundColor(Color.parseColor("#fffcfc"));
        }

        // sets the background color when clicked
        view.setBackgroundColor(Color.parseColor("#30000000"));


        // The starting date gets its own colour and is not stored as previousView, so a later tap
        // leaves its colour in place; a position outside day_string leaves previousView unchanged.
        if (day_string.size() > position) {
            if (day_string.get(position).equals(curentDateString)) {
                view.setBackgroundColor(Color.parseColor("#FF311280"));
            } else {

                previousView = view;
            }
        }

        return view;
    }

    /**
     * Fills day_string with maxWeeknumber × 7 consecutive dates. Example: a month whose 1st is a
     * Wednesday (firstDay 4) after a 30-day month gives calMaxP 30 - 3 = 27, so the first cell is
     * the 28th of the previous month and the 1st lands at index 3. When the 1st is a Sunday,
     * calMaxP equals maxP and day maxP + 1 rolls over, as the lenient calendar allows, to the 1st
     * of the shown month.
     */
    public void refreshDays() {
        items.clear();
        day_string.clear();

        Locale.setDefault(Locale.US);
        // Must be cloned before getMaxP, which moves pmonth to the previous month; pmonthmaxset is
        // then cloned from that previous month.
        pmonth = (GregorianCalendar) month.clone();

        Year = month.get(Calendar.YEAR);
        Month = month.get(Calendar.MONTH);
        firstDay = month.get(Calendar.DAY_OF_WEEK); //number of the first weekday

        maxWeeknumber = month.getActualMaximum(Calendar.WEEK_OF_MONTH);
        mnthlength = maxWeeknumber * 7;// total number of cells
        maxP = getMaxP(); // previous month maximum day 31,30….
        calMaxP = maxP - (firstDay - 1);// last previous-month day before the first cell

        pmonthmaxset = (GregorianCalendar) pmonth.clone();
        pmonthmaxset.set(Calendar.DAY_OF_MONTH, calMaxP + 1); // date of the first cell in the previous month

        // fill every cell with its date
        for (int n = 0; n < mnthlength; n++) {

            itemvalue = df.format(pmonthmaxset.getTime());
            pmonthmaxset.add(Calendar.DATE, 1);
            day_string.add(itemvalue);

        }
    }


    // this gives the number of days of the previous month
    private int getMaxP() {

        // January has no earlier month in its year, so it steps to the last month of the year
        // before; otherwise it steps back one month. pmonth still holds day 1 from the clone in
        // refreshDays, so the month change cannot overflow into the next month.
        if (month.get(Calendar.MONTH) == month.getActualMinimum(
                Calendar.MONTH)) {
            pmonth.set((month.get(Calendar.YEAR) - 1),
                    month.getActualMaximum(Calendar.MONTH), 1);
        } else {
            pmonth.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1); // goes to last month
        }
        return pmonth.getActualMaximum(Calendar.DAY_OF_MONTH);
    }


    // this set the event for calendar
    public void setEventView(View view, int pos, TextView txt) {
        // Checks every event against the cell's date; when several match, the last one's colour
        // stays. The colour string goes to Color.parseColor, which throws IllegalArgumentException
        // when it cannot parse it.
        int len = eventModelList.size();
        for (int i = 0; i < len; i++) {
            EventModel eventModel = eventModelList.get(i);

            if (day_string.size() > pos) {
                if (day_string.get(pos).equals(eventModel.getDate())) {

                    txt.setTextColor(Color.parseColor(eventModel.getBackground_color()));

                    Log.d("col", eventModel.getBackground_color());
                }
            }


        }

    }


    /**
     * Looks up the date TextView once per inflated cell so binds need no lookup.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView dayView;

        public MyViewHolder(View itemView) {
            super(itemView);

            dayView = itemView.findViewById(R.id.date);


        }


    }

    public void getPositionList(String date, final Activity activity) {
        int len = eventModelList.size();
        for (int i = 0; i < len; i++) {
            final EventModel eventModel = eventModelList.get(i);


        }


    }


}
