/*
 * Narrows RecordListFragment to one number: newInstance stores the number and a name as arguments,
 * and loadRecords queries the store by that number on each refresh. The toolbar title is the name,
 * or the number when the name is empty.
 */
package com.selrirel.callrecorder.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.selrirel.callrecorder.model.CallRecord;
import com.selrirel.callrecorder.util.CallRecordStore;

import java.util.List;

/** The records of one number, titled with its contact name or the number. */
public class CallHistoryFragment extends RecordListFragment {
    public static CallHistoryFragment newInstance(String number, String name) {
        CallHistoryFragment fragment = new CallHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // super must run first, because it looks up toolbar.
        super.onViewCreated(view, savedInstanceState);
        String name = getArguments().getString("name");
        showBackToolbar(toolbar, TextUtils.isEmpty(name) ? getArguments().getString("number") : name);
    }

    @Override
    protected List<CallRecord> loadRecords() {
        return CallRecordStore.getInstance(getContext()).getRecordsByNumber(getArguments().getString("number"));
    }
}
