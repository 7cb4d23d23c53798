package com.selrirel.callrecorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrirel.callrecorder.fragment.MainFragment;
import com.selrirel.callrecorder.model.CallRecord;
import com.selrirel.callrecorder.util.AppUtils;
import com.selrirel.callrecorder.util.CallRecordStore;
import com.tool.auto.recorder_apps.callrecorder.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as a user would and gives the tests short ways to drive it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity activity;

    @Before
    public void resetStore() throws Exception {
        // The store is a singleton; each test has a new application and database.
        Field instance = CallRecordStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected CallRecordStore store() {
        return CallRecordStore.getInstance(RuntimeEnvironment.getApplication());
    }

    protected int addRecord(String number, String name, int type, long time, String path) {
        return (int) store().addRecord(new CallRecord(0, number, name, type, time, 5000, path, null, false));
    }

    /** Starts the app with recording already on, so no dialog covers the main screen. */
    protected MainActivity start() {
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("enable_record", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainFragment mainFragment() {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragment");
    }

    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    protected static void clickOk() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static RecyclerView list(Fragment fragment) {
        RecyclerView recyclerView = fragment.getView().findViewById(R.id.recycler_view);
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 2000);
        return recyclerView;
    }
}
