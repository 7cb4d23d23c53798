/*
 * Tests recording end to end by feeding call-state changes through the shadow TelephonyManager to
 * a running CallRecorderService, then reading the store.
 */
package com.selrirel.callrecorder;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.selrirel.callrecorder.model.CallRecord;
import com.selrirel.callrecorder.service.CallRecorderService;
import com.selrirel.callrecorder.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RecorderTest extends AppTest {
    private void call(String number, boolean incoming) {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        // Only an incoming call rings, and it carries its number there; an outgoing call gives its
        // number when it goes off hook.
        if (incoming) {
            phone.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        }
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, incoming ? null : number);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Runs the tasks queued by the state changes before the test reads the store.
        idle();
    }

    @Test
    public void serviceStartedFromTheDialogRecordsACallAndTheListShowsIt() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // No recording preference is set, so the launch shows a dialog. Confirming it starts the
        // service, which is then built from that very intent.
        clickOk();
        Robolectric.buildService(CallRecorderService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        call("5551234", true);
        List<CallRecord> records = store().getRecords("filter_incoming_call");
        assertEquals(1, records.size());
        assertEquals("5551234", records.get(0).getPhoneNumber());
        assertEquals("5551234", rowName(content(), 0));
        // An outgoing call with an empty number is stored under the name Outgoing.
        call("", false);
        assertEquals("Outgoing", store().getRecords("filter_outgoing_call").get(0).getPhoneNumber());
    }

    @Test
    public void excludedNumbersAndSwitchedOffDirectionsAreNotRecorded() {
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("enable_record", true)
            .putBoolean("enable_record_incoming", true).putString("excluded_numbers", ";5551234;").commit();
        Robolectric.buildService(CallRecorderService.class, new Intent("action_start_foreground")).create().startCommand(0, 1);
        // The excluded list holds "5551234" while the call arrives as "555 1234", so the number
        // must be matched after the space is dropped.
        call("555 1234", true);
        // Outgoing recording is not switched on here, so this call leaves no record either.
        call("777", false);
        assertEquals(0, store().getRecords("filter_all_calls").size());
        call("777", true);
        assertEquals(1, store().getRecords("filter_all_calls").size());
    }
}
