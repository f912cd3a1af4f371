/*
 * Fills a grid from a list of HashMaps, each holding Integer resource IDs under controlIcon,
 * controlName and controlTextColor. getView inflates a cell only when no recycled view is given,
 * and caches its icon and title in a ControlViewHolder stored as the view's tag. It then binds the
 * row's icon, title string and text color. The list is kept by reference, not copied.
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

import java.util.ArrayList;
import java.util.HashMap;

public class ControlGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;

    public ControlGridAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A missing key makes intValue throw a NullPointerException, and a non-Integer value causes a
     * ClassCastException. The title and color values are resource IDs, resolved by setText and
     * getColor.
     */
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ControlViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_main_grid_item, null);
            holder = new ControlViewHolder();
            holder.iconImage = ((ImageView) convertView.findViewById(R.id.grid_item_img));
            holder.titleText = ((TextView) convertView.findViewById(R.id.grid_item_text));
            convertView.setTag(holder);
        } else {
            holder = (ControlViewHolder) convertView.getTag();
        }
        holder.iconImage.setImageResource(((Integer) ((HashMap) items.get(position)).get("controlIcon")).intValue());
        holder.titleText.setText(((Integer) ((HashMap) items.get(position)).get("controlName")).intValue());
        holder.titleText.setTextColor(context.getResources().getColor(((Integer) ((HashMap) items.get(position)).get("controlTextColor")).intValue()));
        return convertView;
    }
}
