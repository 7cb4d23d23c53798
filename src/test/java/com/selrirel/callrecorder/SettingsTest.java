/*
 * Tests the settings screen and the excluded-numbers list by tapping through them and checking the
 * default preferences. Excluded numbers live in one string, with each entry wrapped in semicolons,
 * as in ";111;222;". A picked contact's name goes to the contact preferences, keyed by the stored
 * number.
 */
package com.selrirel.callrecorder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.selrirel.callrecorder.fragment.ExcludedNumbersFragment;
import com.selrirel.callrecorder.util.AppUtils;
import com.tool.auto.recorder_apps.callrecorder.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {
    private SharedPreferences preferences() {
        return AppUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    private View openSettings() {
        start();
        // Settings opens inside MainFragment's content area, while the excluded list opens over it
        // in the main layout.
        click(mainFragment().getView(), R.id.nav_setting);
        return content().getView();
    }

    private ExcludedNumbersFragment openExcluded() {
        click(openSettings(), R.id.setting_excluded_numbers);
        return (ExcludedNumbersFragment) top();
    }

    /** Taps the add button and picks an option of the dialog. */
    private void chooseAddOption(ExcludedNumbersFragment excluded, int option) {
        click(excluded.getView(), R.id.btn_action);
        // Option 0 types a number into a dialog; option 1 opens the contact picker.
        latestDialog().getListView().performItemClick(null, option, option);
        idle();
    }

    @Test
    public void settingsSwitchesWriteTheirPreferences() {
        View settings = openSettings();
        // Outgoing recording starts off, so one tap turns it on. start() had set enable_record to
        // true, so its tap turns it off.
        click(settings, R.id.switch_record_outgoing);
        assertTrue(preferences().getBoolean("enable_record_outgoing", false));
        click(settings, R.id.switch_enable_record);
        assertFalse(preferences().getBoolean("enable_record", true));
    }

    @Test
    public void typedNumberIsAddedUnlessEmptyMalformedOrThere() {
        ExcludedNumbersFragment excluded = openExcluded();
        // Each typed text is paired with the toast it should raise, where 0 means none is checked.
        // "1 23" counts as a duplicate of "123", so spaces are ignored when comparing.
        String[] typed = {"", "12a", "123", "1 23"};
        int[] toasts = {R.string.msg_number_empty, R.string.msg_incorrect_phone_number_format, 0, R.string.msg_exist_number};
        for (int i = 0; i < typed.length; i++) {
            chooseAddOption(excluded, 0);
            ((EditText) latestDialog().findViewById(R.id.edit_text)).setText(typed[i]);
            clickOk();
            if (toasts[i] != 0) {
                assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals(";123;", preferences().getString("excluded_numbers", ""));
        assertEquals(1, count(excluded));
    }

    @Test
    public void selectedNumbersAreDeleted() {
        preferences().edit().putString("excluded_numbers", ";111;222;").commit();
        ExcludedNumbersFragment excluded = openExcluded();
        Toolbar toolbar = excluded.getView().findViewById(R.id.toolbar);
        // The title shows the selection count: 2 after select all, then 1 once the second press
        // and the row tap leave one number chosen.
        toolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("2", toolbar.getTitle());
        toolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        list(excluded).getChildAt(0).performClick();
        assertEquals("1", toolbar.getTitle());
        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        idle();
        clickOk();
        // Only the one chosen number is deleted, leaving a single entry.
        assertEquals(";222;", preferences().getString("excluded_numbers", ""));
        assertEquals(1, count(excluded));
    }

    /** The phone's contacts: one contact. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true reports the provider as loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same row, filled into the caller's projection in order. It
            // therefore fits only a projection of exactly two columns, number then name, since
            // MatrixCursor rejects a row of any other length.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"555-0100", "Ann"});
            return cursor;
        }

        /**
         * The provider is read-only: it gives no type, and writes change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedContactJoinsTheExcludedList() {
        // Registers the fake provider under the contacts authority, so the picker reads its one
        // contact.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ExcludedNumbersFragment excluded = openExcluded();
        chooseAddOption(excluded, 1);
        list(top()).getChildAt(0).performClick();
        click(top().getView(), R.id.btn_action);
        // The dash in "555-0100" is dropped before storing, and the name is kept under that
        // number.
        assertEquals(";5550100;", preferences().getString("excluded_numbers", ""));
        assertEquals("Ann", AppUtils.getContactPreferences(activity).getString("5550100", null));
        assertEquals("Ann", rowName(top(), 0));
    }
}
