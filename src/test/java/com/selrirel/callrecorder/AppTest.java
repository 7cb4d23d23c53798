/*
 * Base for the Robolectric UI tests: it seeds the shared record store, starts MainActivity and
 * finds views through the fragment tree. Every helper that changes the UI drains the main looper
 * afterwards, so assertions see the settled state. list() forces a layout before rows are read by
 * position.
 */
package com.selrirel.callrecorder;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrirel.callrecorder.fragment.CallActionSheet;
import com.selrirel.callrecorder.fragment.MainFragment;
import com.selrirel.callrecorder.model.CallRecord;
import com.selrirel.callrecorder.util.AppUtils;
import com.selrirel.callrecorder.util.CallRecordStore;
import com.tool.auto.recorder_apps.callrecorder.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Drives MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** The store is a singleton, and each test has a new database. */
    @After
    public void closeStore() {
        // Closing and nulling the singleton makes the next getInstance open a fresh helper on the
        // next test's application instead of reusing this test's.
        store().close();
        ReflectionHelpers.setStaticField(CallRecordStore.class, "instance", null);
    }

    protected CallRecordStore store() {
        return CallRecordStore.getInstance(RuntimeEnvironment.getApplication());
    }

    protected int addRecord(String number, String name, int type, long time, String path) {
        // Fixed duration of 5000, no note, not favorite. The id 0 is ignored because the store
        // assigns ids, and the new row id comes back as an int.
        return (int) store().addRecord(new CallRecord(0, number, name, type, time, 5000, path, null, false));
    }

    /** Starts the app with recording on, so that no dialog covers it. */
    protected MainActivity start() {
        // commit writes at once, so the value is saved before the activity is built and reads the
        // setting.
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("enable_record", true).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs every task queued on the main looper, such as fragment transactions and posted
        // toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainFragment mainFragment() {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragment");
    }

    protected Fragment content() {
        // The fragment inside MainFragment's content area, which the drawer items switch.
        return mainFragment().getChildFragmentManager().findFragmentById(R.id.content_layout);
    }

    protected Fragment top() {
        // Whatever fills the activity's main layout: MainFragment, or a screen opened over it such
        // as search or history.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void clickOk() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static RecyclerView list(Fragment fragment) {
        RecyclerView recyclerView = fragment.getView().findViewById(R.id.recycler_view);
        // A RecyclerView creates no rows until it is laid out, so it is measured and laid out at
        // 480 by 2000 pixels; getChildAt then indexes the rows on screen.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 2000);
        return recyclerView;
    }

    protected static int count(Fragment fragment) {
        return list(fragment).getAdapter().getItemCount();
    }

    protected static String rowName(Fragment fragment, int row) {
        return ((TextView) list(fragment).getChildAt(row).findViewById(R.id.text_people_name)).getText().toString();
    }

    /** Taps a row of the list and gives the view of the action sheet that opens. */
    protected View openSheet(int row) {
        list(content()).getChildAt(row).performClick();
        idle();
        return sheet();
    }

    /** The view of the open action sheet. */
    protected View sheet() {
        // Looked up by tag each time, so after the activity is recreated it returns the restored
        // sheet, not a stale one.
        return ((CallActionSheet) activity.getSupportFragmentManager().findFragmentByTag(CallActionSheet.TAG))
            .getDialog().getWindow().getDecorView();
    }
}
