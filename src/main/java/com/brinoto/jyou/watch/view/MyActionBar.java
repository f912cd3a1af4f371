/*
 * Title bar that inflates title_bar into this RelativeLayout and keeps handles to its back area,
 * back text, a BatteryView, the title and a commit button. Clicks on the back and commit touch
 * areas both go to one ActionBarClickListener built with this bar. Callers supply the listener
 * with setOnActionBarListener, switch between back text and the battery display with setBackStyle,
 * and show or hide the commit button.
 */
package com.brinoto.jyou.watch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aceband.jyou.R;

public class MyActionBar extends RelativeLayout {
    private LayoutInflater inflater;
    private ViewGroup rootView;
    private TextView backText;
    private BatteryView backBattery;
    private TextView titleText;
    private ImageView commitImage;
    RelativeLayout backTouch;
    /**
     * Null until setOnActionBarListener is called.
     */
    ActionBarListener listener;
    RelativeLayout commitTouch;

    public MyActionBar(Context context) {
        this(context, null, 0);
    }

    public MyActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent means the layout root's own layout_* attributes are ignored when it is
        // added below.
        rootView = (ViewGroup) inflater.inflate(R.layout.title_bar, null);
        //添加监听
        backTouch = (RelativeLayout) rootView.findViewById(R.id.back_touch);
        backTouch.setOnClickListener(clickListener);
        backText = (TextView) rootView.findViewById(R.id.title_back);
        // title_bar must hold a BatteryView under this id, or the cast throws.
        backBattery = (BatteryView) rootView.findViewById(R.id.title_back_image);
        backBattery.setVisibility(View.GONE);
        titleText = (TextView) rootView.findViewById(R.id.title_name);
        commitImage = (ImageView) rootView.findViewById(R.id.commit_layout);
        commitTouch = (RelativeLayout) rootView.findViewById(R.id.commit_touch);
        commitTouch.setOnClickListener(clickListener);
        addView(rootView);

    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initView attaches it.
     */
    private OnClickListener clickListener = new ActionBarClickListener(this);

    public void hideCommit() {
        commitImage.setVisibility(View.GONE);
        commitTouch.setVisibility(View.GONE);
    }

    public void showCommit(int resid) {
        commitImage.setVisibility(View.VISIBLE);
        commitTouch.setVisibility(View.VISIBLE);
        commitImage.setBackgroundResource(resid);
    }

    /**
     * true shows the battery and disables the back area so it takes no clicks; false shows the
     * back text but does not enable the area again, so a bar once set to true stays disabled.
     */
    public void setBackStyle(boolean back) {
        if (back) {
            backText.setVisibility(View.GONE);
            backTouch.setVisibility(View.VISIBLE);
            backBattery.setVisibility(View.VISIBLE);
            backTouch.setEnabled(false);
        } else {
            backText.setVisibility(View.VISIBLE);
            backTouch.setVisibility(View.VISIBLE);
            backBattery.setVisibility(View.GONE);
        }
    }

    public void setBackButtonVisible(boolean visible) {
        backTouch.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnActionBarListener(ActionBarListener listener) {
        this.listener = listener;
    }

    /**
     * An Integer is used as a string resource id, a String as literal text, and any other type
     * leaves the title unchanged.
     */
    public void setTitle(Object object) {
        if (object instanceof Integer) {
            titleText.setText((Integer) object);
        } else if (object instanceof String) {
            titleText.setText(String.valueOf(object));
        }
    }
}
