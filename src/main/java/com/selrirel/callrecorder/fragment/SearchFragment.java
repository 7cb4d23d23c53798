/*
 * Turns RecordListFragment into a search screen: it shows the toolbar and the search field that
 * the base class hides. Each text change calls refreshRecords, which runs the overridden
 * loadRecords against the current text of the field.
 */
package com.selrirel.callrecorder.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.tool.auto.recorder_apps.callrecorder.R;
import com.selrirel.callrecorder.model.CallRecord;
import com.selrirel.callrecorder.util.CallRecordStore;

import java.util.List;

/** Finds the records whose contact name or number holds the typed text. */
public class SearchFragment extends RecordListFragment {
    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBackToolbar(toolbar, getString(R.string.action_search));
        searchInput.setVisibility(View.VISIBLE);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke reruns the store query.
                refreshRecords();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected List<CallRecord> loadRecords() {
        // Trimmed, so "  bob " searches for "bob". Resumes and edits also search with whatever the
        // field holds at that moment.
        return CallRecordStore.getInstance(getContext()).search(searchInput.getText().toString().trim());
    }
}
