/*
 * Checks the first screen against a new database: three tabs titled General, Popup and About us
 * with General open, all six switches on screen, and the default row's times as shown to the user.
 */
package com.lordenix.ipromindfulnessrecurringtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsThreeTabsWithGeneralOpen() {
        MainActivity activity = AppTesting.start().get();

        ViewPager pager = activity.findViewById(R.id.pager);
        PagerAdapter tabs = pager.getAdapter();
        assertEquals(3, tabs.getCount());
        assertEquals("General", tabs.getPageTitle(0));
        assertEquals("Popup", tabs.getPageTitle(1));
        assertEquals("About us", tabs.getPageTitle(2));
        assertEquals(0, pager.getCurrentItem());

        // isShown is true only when the switch and each of its ancestors are visible.
        for (int id : new int[]{R.id.switchTimer, R.id.switchVibration, R.id.switchNotification,
                R.id.switchCall, R.id.switchPlayer, R.id.switchSilentDevice}) {
            assertTrue(((Switch) activity.findViewById(id)).isShown());
        }
        // The default START_TIME "09 : 00" shows as 09 : 00 AM and END_TIME "21 : 00" as 09 : 00
        // PM, so 24-hour values are turned into 12-hour text with a suffix.
        assertEquals("09 : 00", AppTesting.text(activity, R.id.lblStartTimeDigits));
        assertEquals("AM", AppTesting.text(activity, R.id.lblStartTimeAmPm));
        assertEquals("09 : 00", AppTesting.text(activity, R.id.lblEndTimeDigits));
        assertEquals("PM", AppTesting.text(activity, R.id.lblEndTimeAmPm));
        assertEquals("00 : 30 : 00", AppTesting.text(activity, R.id.lblIntervalValues));
    }
}
