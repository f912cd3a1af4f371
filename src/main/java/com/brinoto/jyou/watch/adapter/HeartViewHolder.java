/*
 * Caches the icon, time and average views of one heart-rate row, along with the adapter that built
 * it.
 */
package com.brinoto.jyou.watch.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class HeartViewHolder {

    ImageView typeImage;
    TextView timeText;
    TextView avgText;
    final SportHeartAdapter owner;

    HeartViewHolder(SportHeartAdapter adapter) {
        this.owner = adapter;
    }
}
