/*
 * Runs one shared tab check on the single-process and the multi-process SDK activity, each built
 * and brought to the resumed state by Robolectric.setupActivity. The helper expects two tabs
 * titled from the titles array, with the first selected and the fast-scan button visible. After a
 * tap on the second tab it expects the pager on page 1, the selection moved and the update button
 * visible.
 */
package br.com.jalvotix.protector;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.jalvotix.protector.multiprocess.ui.AVLSDKMultiActivity;
import br.com.jalvotix.protector.ui.AVLSDKSingleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkTabsTest extends AppTestSupport {

    @Test
    public void singleProcessActivityShowsScanAndUpdateTabs() {
        checkTabs(Robolectric.setupActivity(AVLSDKSingleActivity.class));
    }

    @Test
    public void multiProcessActivityShowsScanAndUpdateTabs() {
        checkTabs(Robolectric.setupActivity(AVLSDKMultiActivity.class));
    }

    private void checkTabs(Activity activity) {
        String[] titles = activity.getResources().getStringArray(R.array.title);
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tab_title);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content);
        // Exactly two children, so an extra tab fails here before any title is compared.
        assertEquals(2, tabs.getChildCount());
        assertEquals(titles[0], ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(titles[1], ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertTrue(activity.findViewById(R.id.btn_fastscan).isShown());

        tap(tabs.getChildAt(1));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        // Checking the first tab too proves the selection moved rather than being added.
        assertFalse(tabs.getChildAt(0).isSelected());
        assertTrue(activity.findViewById(R.id.btn_update).isShown());
    }
}
