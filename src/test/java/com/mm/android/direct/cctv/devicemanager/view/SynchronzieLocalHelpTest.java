/*
 * Checks the help screen's close icon: it shows the common close drawable, and a tap finishes the
 * activity.
 */
package com.mm.android.direct.cctv.devicemanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.mm.android.direct.nmsslite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynchronzieLocalHelpTest {
    @Test
    public void closeIconFinishesTheScreen() {
        SynchronzieLocalHelp help = Robolectric.setupActivity(SynchronzieLocalHelp.class);
        ImageView close = help.findViewById(R.id.title_left_image);
        // getCreatedFromResId gives the resource the background was loaded from, which pins the
        // exact icon.
        assertEquals(R.drawable.common_title_close,
                shadowOf(close.getBackground()).getCreatedFromResId());

        close.performClick();
        // isFinishing turns true once finish has been called, before the activity is destroyed.
        assertTrue(help.isFinishing());
    }
}
