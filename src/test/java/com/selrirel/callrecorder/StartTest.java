package com.selrirel.callrecorder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.selrirel.callrecorder.fragment.RecordListFragment;
import com.selrirel.callrecorder.fragment.SettingsFragment;
import com.selrirel.callrecorder.service.CallRecorderService;
import com.selrirel.callrecorder.util.AppUtils;
import com.tool.auto.recorder_apps.callrecorder.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    @Test
    public void startShowsAllCallsAndAsksToEnableRecording() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View view = mainFragment().getView();
        assertNotNull(view.findViewById(R.id.toolbar));
        assertNotNull(view.findViewById(R.id.drawer_layout));
        assertTrue(mainFragment().getContentFragment() instanceof RecordListFragment);

        clickOk();
        SharedPreferences preferences = AppUtils.getPreferences(activity);
        assertTrue(preferences.getBoolean("enable_record", false));
        assertTrue(preferences.getBoolean("enable_record_incoming", false));
        assertTrue(preferences.getBoolean("enable_record_outgoing", false));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(CallRecorderService.class.getName(), service.getComponent().getClassName());
        assertEquals("action_start_foreground", service.getAction());
    }
}
