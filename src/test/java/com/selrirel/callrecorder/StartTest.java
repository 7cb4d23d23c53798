/*
 * Robolectric tests that check how MainActivity behaves on first launch, what its drawer extras
 * do, and the order in which the back button unwinds it. Each test builds the activity directly or
 * through the inherited start helper. The tests share the inherited activity field and use AppTest
 * helpers such as idle, click and content. The shadow activity records started services and
 * activities, so each intent is checked without being run.
 */
package com.selrirel.callrecorder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.selrirel.callrecorder.fragment.RecordListFragment;
import com.selrirel.callrecorder.fragment.SettingsFragment;
import com.selrirel.callrecorder.service.CallRecorderService;
import com.selrirel.callrecorder.util.AppUtils;
import com.tool.auto.recorder_apps.callrecorder.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    @Test
    public void startShowsAllCallsAndAsksToEnableRecording() {
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist before the checks.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View view = mainFragment().getView();
        assertNotNull(view.findViewById(R.id.toolbar));
        assertNotNull(view.findViewById(R.id.drawer_layout));
        assertTrue(content() instanceof RecordListFragment);

        // Confirming the first-run prompt must switch on all three recording keys; each is read
        // with false as default, so a key that was never written fails the test.
        clickOk();
        SharedPreferences preferences = AppUtils.getPreferences(activity);
        assertTrue(preferences.getBoolean("enable_record", false));
        assertTrue(preferences.getBoolean("enable_record_incoming", false));
        assertTrue(preferences.getBoolean("enable_record_outgoing", false));
        // Takes the next recorded service start from the shadow; if no service was started this is
        // null, and the next line fails.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(CallRecorderService.class.getName(), service.getComponent().getClassName());
        assertEquals("action_start_foreground", service.getAction());
    }

    @Test
    public void drawerExtrasOpenStorePageMailAboutAndMoreApps() {
        View view = start().findViewById(R.id.drawer_layout);
        click(view, R.id.nav_rate);
        // Built from getPackageName, so the expected store link follows whatever package id the
        // build uses.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        click(view, R.id.nav_feedback);
        // The mail intent is wrapped in the started intent's EXTRA_INTENT, as a chooser does, so
        // it is read from there.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@recorder.example", mail.getDataString());
        click(view, R.id.nav_info);
        // Only the ending is checked, so the about text may change as long as it ends with the
        // version.
        assertTrue(((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString().endsWith(": 1.0"));
        click(view, R.id.nav_more_app);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("more_apps"));
    }

    @Test
    public void backClosesDrawerThenLeavesSettingsThenFinishes() {
        DrawerLayout drawer = start().findViewById(R.id.drawer_layout);
        // Opening without animation and then idling a second of looper time lets the drawer settle
        // fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back must only close it and keep the screen.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the closing slide; nothing draws here
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Back unwinds in steps: from settings to the record list, then from the list it finishes
        // the activity.
        click(drawer, R.id.nav_setting);
        assertTrue(content() instanceof SettingsFragment);
        activity.onBackPressed();
        idle();
        assertTrue(content() instanceof RecordListFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
