/*
 * Caches one grid cell's icon and title views for reuse by ControlGridAdapter.
 */
package com.brinoto.jyou.watch.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ControlViewHolder {

    ImageView iconImage;
    TextView titleText;
}
