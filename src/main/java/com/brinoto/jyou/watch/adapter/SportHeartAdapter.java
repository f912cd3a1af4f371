/*
 * Lists heart-rate records, each a HashMap with create_time and heart_data strings, and shows a
 * time, a time-of-day icon and the average reading for each row. Row views are recycled through a
 * HeartViewHolder kept in the view tag. The row whose position equals the application's
 * selectedIndex gets a highlight background.
 */
package com.brinoto.jyou.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.JYouApplication;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class SportHeartAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List items;
    private SimpleDateFormat timeFormat;
    private JYouApplication app;

    public SportHeartAdapter(Context context, List list) {
        this.app = (JYouApplication) context.getApplicationContext();
        this.timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.inflater = LayoutInflater.from(context);
        this.items = list;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int index) {
        return items.get(index);
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int index, View view, ViewGroup viewGroup) {
        HeartViewHolder holder;
        if (view == null) {
            holder = new HeartViewHolder(this);
            view = inflater.inflate(R.layout.sport_heart_list_item, null, false);
            holder.typeImage = (ImageView) view.findViewById(R.id.heart_img_type);
            holder.timeText = (TextView) view.findViewById(R.id.heart_hms);
            holder.avgText = (TextView) view.findViewById(R.id.heart_avgtext);
            view.setTag(holder);
        } else {
            holder = (HeartViewHolder) view.getTag();
        }
        HashMap item = (HashMap) items.get(index);
        // Characters 11 to 15 are the HH:mm part of a create_time laid out as yyyy-MM-dd HH:mm:ss;
        // a shorter string throws.
        String time = ((String) item.get("create_time")).substring(11, 16);
        holder.timeText.setText(time);
        // Zero-padded times compare correctly as strings: 08:00 and earlier get the morning icon,
        // 08:01 to 17:00 get the daytime icon, and later times get the night icon.
        int icon = time.compareTo("08:00") <= 0 ? R.drawable.hr_morning :
                (time.compareTo("08:00") > 0 && time.compareTo("17:00") <= 0) ? R.drawable.hr_daytime : R.drawable.hr_night;
        holder.typeImage.setImageResource(icon);
        String[] heartArr = ((String) item.get("heart_data")).split("-");
        int sum = 0;
        int[] numArr = new int[heartArr.length];
        for (int i = 0; i < heartArr.length; i++) {
            numArr[i] = Integer.parseInt(heartArr[i].trim());
            sum += numArr[i];
        }
        // Integer division truncates: readings 70-80-91 sum to 241 and average 80. Any part that
        // is not a number makes parseInt throw.
        int avg = sum / heartArr.length;
        holder.avgText.setText("" + avg);
        // Both branches set the background because a recycled view keeps the previous row's
        // highlight.
        if (app.selectedIndex == index) {
            view.setBackgroundResource(R.color.heart_background_color);
        } else {
            view.setBackgroundResource(android.R.color.transparent);
        }
        return view;
    }
}
