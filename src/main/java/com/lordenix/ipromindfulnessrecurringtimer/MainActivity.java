package com.lordenix.ipromindfulnessrecurringtimer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lordenix.ipromindfulnessrecurringtimer.helper.Utility;

/**
 * The start: the General, Popup and About us tabs in a pager, and the midnight re-arm.
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * TIMER_ID of the one settings row in TBL_GENERAL.
	 */
	public static String timerId = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ViewPager pager = findViewById(R.id.pager);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), this));

		Utility.setDateChangeBroadcaster(this);
	}
}
