/*
 * Each test seeds the store before start(), so the first list already shows those rows. It then
 * acts through taps and menu actions and checks both the store and what the lists show. Rows are
 * read by position, so the seeded times fix which row is which.
 */
package com.selrirel.callrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.google.android.gms.drive.DriveId;
import com.selrirel.callrecorder.fragment.CallHistoryFragment;
import com.selrirel.callrecorder.fragment.MainFragment;
import com.selrirel.callrecorder.service.DriveUploadService;
import com.selrirel.callrecorder.util.AppUtils;
import com.tool.auto.recorder_apps.callrecorder.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The record lists, the action sheet, search, history and the Drive upload. */
public class RecordsTest extends AppTest {
    @Test
    public void drawerFiltersListTheirRecordsNewestFirst() {
        // Time 2000 is later than 1000, so "222" is the first row of the full list; type 1 is
        // incoming and type 2 outgoing.
        addRecord("111", null, 1, 1000, "/a");
        addRecord("222", null, 2, 2000, "/b");
        start();
        assertEquals("222", rowName(content(), 0));
        assertEquals("111", rowName(content(), 1));
        click(mainFragment().getView(), R.id.nav_incoming_calls);
        assertEquals(1, count(content()));
        assertEquals("111", rowName(content(), 0));
        click(mainFragment().getView(), R.id.nav_outgoing_calls);
        assertEquals(1, count(content()));
        assertEquals("222", rowName(content(), 0));
    }

    @Test
    public void chosenListStaysWhenTheScreenIsRecreated() {
        addRecord("111", null, 1, 1000, "/a");
        addRecord("222", null, 2, 2000, "/b");
        start();
        click(mainFragment().getView(), R.id.nav_incoming_calls);
        // After recreation the incoming filter must still be chosen, so only "111" shows.
        activity = controller.recreate().get();
        idle();
        assertEquals(1, count(content()));
        assertEquals("111", rowName(content(), 0));
    }

    @Test
    public void sheetTogglesFavouriteAndDeletesRecordWithItsFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "records/a.m4a");
        // Both calls must succeed, so the test fails if the directory or the file already exists.
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        int id = addRecord("111", "Ann", 1, 1000, file.getPath());
        start();
        click(openSheet(0), R.id.action_add_to_fav);
        assertTrue(store().getRecord(id).isFavorite());
        click(mainFragment().getView(), R.id.nav_fav_calls);
        assertEquals("Ann", rowName(content(), 0));
        click(openSheet(0), R.id.action_open_with);
        // The chooser wraps the viewing intent in EXTRA_INTENT, and that intent must grant read
        // access so the chosen app can open the content URI.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The sheet is left open across recreation, so the delete below runs in the restored
        // sheet.
        openSheet(0);
        activity = controller.recreate().get();
        idle();
        click(sheet(), R.id.action_delete);
        clickOk();
        assertNull(store().getRecord(id));
        assertFalse(file.exists());
        assertEquals(0, count(content()));
    }

    @Test
    public void searchFindsRecordsByNameOrNumber() {
        addRecord("111", "Ann", 1, 1000, "/a");
        addRecord("222", "Bob", 2, 2000, "/b");
        start();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        idle();
        // Search replaces the main layout, so its list is found under top(), not content().
        EditText input = top().getView().findViewById(R.id.edit_search);
        input.setText("bo");
        assertEquals(1, count(top()));
        assertEquals("Bob", rowName(top(), 0));
        // "11" matches only the number 111; neither name contains that text.
        input.setText("11");
        assertEquals(1, count(top()));
        assertEquals("Ann", rowName(top(), 0));
    }

    @Test
    public void historyListsTheNumbersRecordsAndBackReturns() {
        addRecord("111", "Ann", 1, 1000, "/a");
        addRecord("111", "Ann", 2, 2000, "/b");
        addRecord("222", null, 1, 3000, "/c");
        start();
        // Rows go newest first: 222 at 3000, then Ann's 111 at 2000. So row 1 is Ann's, and her
        // history holds both of her records.
        click(openSheet(1), R.id.action_history);
        assertTrue(top() instanceof CallHistoryFragment);
        assertEquals(2, count(top()));
        assertEquals("Ann", ((Toolbar) top().getView().findViewById(R.id.toolbar)).getTitle());
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof MainFragment);
    }

    @Test
    public void uploadPicksAFolderAndCopiesTheRecordingThere() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1.m4a");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        addRecord("111", null, 1, 1000, file.getPath());
        start();
        click(openSheet(0), R.id.action_upload);
        // Upload first asks for a Drive folder through an intent sender with request code 198.
        assertEquals(198, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // The picker's answer is faked as a result carrying a DriveId named Calls; after it, both
        // forms of the id are saved and the upload service is started.
        shadowOf(activity).callOnActivityResult(198, Activity.RESULT_OK, new Intent().putExtra("response_drive_id", new DriveId("Calls")));
        SharedPreferences preferences = AppUtils.getPreferences(activity);
        assertEquals("Calls", preferences.getString("com.bsoft.keys.DRIVE_FOLDER_RES_ID", null));
        assertEquals("DriveId:Calls", preferences.getString("com.bsoft.keys.DRIVE_FOLDER_ENCODE_ID", null));
        Intent service = shadowOf(activity).getNextStartedService();
        assertArrayEquals(new String[]{file.getPath()}, service.getStringArrayExtra("com.bsoft.keys.LIST_FILE_PATH"));
        // handleIntent runs onHandleIntent on the test thread; idle then shows the toast that it
        // posted to the main looper.
        Robolectric.buildIntentService(DriveUploadService.class, service).create().handleIntent();
        idle();
        // The three bytes must land in drive/Calls/1.m4a, beside the source file.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(file.getParent(), "drive/Calls/1.m4a").toPath()));
        assertEquals(activity.getString(R.string.msg_upload_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadWithoutNetworkSaysSoAndStartsNothing() {
        addRecord("111", null, 1, 1000, "/a");
        start();
        // A null active network makes isNetworkAvailable return false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(openSheet(0), R.id.action_upload);
        assertEquals(activity.getString(R.string.not_connect_internet), ShadowToast.getTextOfLatestToast());
        // No folder picker was launched.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }
}
