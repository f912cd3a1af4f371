/*
 * Shows a four-page introduction in a view pager, with a row of dot indicators that follows the
 * current page. Initialization builds the page fragments and one dot per page with the first
 * marked active, then routes the pager's page changes and touches to this activity. Dragging fades
 * the dots in and lifting the finger fades them out over two seconds; the dots start hidden.
 */
package com.brinoto.jyou.watch.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.adapter.PageFragmentAdapter;
import com.brinoto.jyou.watch.fragment.GotoChooseFragment;
import com.brinoto.jyou.watch.fragment.IntroPageOne;
import com.brinoto.jyou.watch.fragment.IntroPageThree;
import com.brinoto.jyou.watch.fragment.IntroPageTwo;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends BaseActivity implements OnPageChangeListener,
		View.OnTouchListener, AdapterView.OnItemClickListener {
	/**
	 * Holds the fragments in display order; dot i and pager position i refer to the same page.
	 */
	private List pages;
	private PageFragmentAdapter pagerAdapter;
	private ImageView indicatorView, indicators[];
	private ViewPager pager;
	private ViewGroup indicatorGroup;

	private void initViews() {
		pager = (ViewPager) findViewById(R.id.pager);

		pages = new ArrayList();

		IntroPageOne pageOne = new IntroPageOne();
		IntroPageTwo pageTwo = new IntroPageTwo();
		IntroPageThree pageThree = new IntroPageThree();
		GotoChooseFragment gotoChooseFragment = new GotoChooseFragment();

		pages.add(pageOne);
		pages.add(pageTwo);
		pages.add(pageThree);
		pages.add(gotoChooseFragment);

		indicators = new ImageView[pages.size()];
		indicatorGroup = (ViewGroup) findViewById(R.id.viewGroup);
		// Stays hidden until the first drag calls fadeInIndicators.
		indicatorGroup.setVisibility(View.GONE);

		for (int i = 0; i < pages.size(); i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 30-pixel left margin spaces the dots. These params are passed to addView, so
			// they replace the 25x25 params set on each dot below.
			layoutParams.setMargins(30, 0, 0, 0);
			indicatorView = new ImageView(this);
			indicatorView.setLayoutParams(new ViewGroup.LayoutParams(25, 25));
			indicators[i] = indicatorView;

			if (i == 0) {
				indicators[i]
						.setBackgroundResource(R.drawable.app_introduction_point_on);
			} else {
				indicators[i]
						.setBackgroundResource(R.drawable.app_introduction_point);
			}

			indicatorGroup.addView(indicators[i], layoutParams);
		}

		// A limit of 3 with four pages keeps every page alive, so swiping never recreates a
		// fragment.
		pager.setOffscreenPageLimit(3);
		pager.setCurrentItem(0);

		pagerAdapter = new PageFragmentAdapter(getSupportFragmentManager(),
				pages);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		pager.setOnTouchListener(this);
	}

	public void fadeInIndicators() {
		indicatorGroup.setVisibility(View.VISIBLE);
		// Fill-after keeps the final alpha once the animation ends, because the alpha is applied
		// only through the animation.
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		set.addAnimation(alpha);
		set.setFillBefore(false);
		set.setFillAfter(true);
		indicatorGroup.startAnimation(set);
	}

	public void fadeOutIndicators() {
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		// Fill-after holds alpha 0 after the two seconds, so the group stays invisible even though
		// its visibility is still VISIBLE.
		alpha.setDuration(2000);
		set.addAnimation(alpha);
		set.setFillBefore(false);
		set.setFillAfter(true);
		indicatorGroup.startAnimation(set);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation);
		initViews();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		pager.setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Sets the selected dot active on every pass and turns each other dot plain, so only one
		// dot shows as active; for example, selecting page 2 of 4 leaves dots 0, 1 and 3 plain.
		for (int i = 0; i < indicators.length; i++) {
			indicators[position]
					.setBackgroundResource(R.drawable.app_introduction_point_on);
			if (position != i) {
				indicators[i]
						.setBackgroundResource(R.drawable.app_introduction_point);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			fadeInIndicators();
			break;
		case MotionEvent.ACTION_UP:
			fadeOutIndicators();
			break;
		}

		// Returning false lets the pager still handle the touch and swipe.
		return false;
	}
}
