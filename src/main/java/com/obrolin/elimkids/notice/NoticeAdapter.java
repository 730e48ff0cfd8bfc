/*
 * Binds notice rows into a RecyclerView. Each row shows the capitalised title, the message with
 * HTML stripped, an unread marker taken from the status field, and the day number plus short month
 * and year parsed from date_time. Tapping a row opens ViewNoticeActivity and passes the displayed
 * title and date, the raw message and the weekday name as extras. The list is held by reference as
 * given and can be swapped through setNewNoticeData.
 */
package com.obrolin.elimkids.notice;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrolin.elimkids.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.MyViewholder> {

    private List<NoticeModel> noticeModelList;
    private Context context;

    public NoticeAdapter(List<NoticeModel> noticeModelList) {
        this.noticeModelList = noticeModelList;
    }

    @Override
    public MyViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notice, parent, false);
        return new MyViewholder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewholder holder, int position) {
        final NoticeModel noticeModel = noticeModelList.get(position);
        // The last row hides its trailing margin view. The else branch resets it, because a
        // recycled holder may still be GONE from an earlier last position.
        if (position == noticeModelList.size() - 1) {
            holder.margin.setVisibility(View.GONE);
        } else {
            holder.margin.setVisibility(View.VISIBLE);
        }
        // Capitalises only the first character and keeps the rest as stored; the title must be
        // non-empty for substring(0, 1).
        holder.title.setText(noticeModel.getTitle().substring(0, 1).toUpperCase() + noticeModel.getTitle().substring(1));
        // Jsoup parses the message as HTML, and text() keeps only its visible text with whitespace
        // normalised.
        holder.description.setText(Jsoup.parse(noticeModel.getMessage()).text());
        holder.notice_id = noticeModel.getId();
        holder.date_time = noticeModel.getDate_time();

        // Status "0" draws the filled circle; any other value draws the grey one.
        if (noticeModel.getStatus().equals("0")) {
            holder.notify.setImageResource(R.drawable.circle);
        } else {
            holder.notify.setImageResource(R.drawable.circle_grey);
        }
        // Only the leading yyyy-MM-dd part is parsed; DateFormat.parse(String) ignores any
        // trailing time text after it.
        SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = smf.parse(holder.date_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        int din = calendar.get(Calendar.DAY_OF_WEEK);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // MONTH is zero-based, which matches the index into the locale's short month names. The
        // date line reads as the short month, a comma and the year, with the day number shown
        // separately.
        String monthnumber_text = new DateFormatSymbols().getShortMonths()[month];
        String date_number = "" + day;
        String date_smf = monthnumber_text + ", " + year;
        String din_text = "" + din;
        holder.date_number.setText(date_number);
        holder.date.setText(date_smf);
        // EEEE formats the full weekday name in the default locale; it is kept on the holder for
        // the click extras.
        SimpleDateFormat format = new SimpleDateFormat("EEEE");
        holder.din = format.format(d);

        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title and date extras are read back from the bound views, so the receiver gets
                // the formatted text, while the message is passed as raw HTML.
                Intent i = new Intent(v.getContext(), ViewNoticeActivity.class);
                i.putExtra("id", noticeModel.getId());
                i.putExtra("topic", holder.title.getText().toString());
                i.putExtra("date", holder.date.getText().toString());
                i.putExtra("date_number", holder.date_number.getText().toString());
                i.putExtra("message", noticeModel.getMessage());
                i.putExtra("din", holder.din);
                v.getContext().startActivity(i);
            }
        });

    }

    /**
     * Replaces the list reference without copying it and redraws every row.
     */
    public void setNewNoticeData(List<NoticeModel> noticeModelList) {
        this.noticeModelList = noticeModelList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return noticeModelList.size();
    }

    public class MyViewholder extends RecyclerView.ViewHolder {
        public TextView title, description;
        public TextView date;
        public TextView date_number;
        ImageView notify;
        View margin;
        /**
         * notice_id, din and date_time carry per-row values set during binding so the click
         * handler can use them.
         */
        String notice_id;
        RelativeLayout row;
        String din;
        String date_time;


        public MyViewholder(View view) {
            super(view);
            row = view.findViewById(R.id.notice_row);
            date_number = view.findViewById(R.id.number_date);
            date = view.findViewById(R.id.text_date);
            title = view.findViewById(R.id.tv_title);
            description = view.findViewById(R.id.tv_description);
            margin = view.findViewById(R.id.notice_margin);
            notify = view.findViewById(R.id.circle_notify);
        }
    }
}
