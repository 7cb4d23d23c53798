/*
 * Reads the phone's contacts once when the view is created, sorts them and shows them in a
 * CallListAdapter that the search field filters as the user types. Tapping rows selects them. The
 * action button merges the selected numbers into a ";"-separated preference string and stores each
 * number's name, then leaves the screen.
 */
package com.selrirel.callrecorder.fragment;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tool.auto.recorder_apps.callrecorder.R;
import com.selrirel.callrecorder.adapter.CallListAdapter;
import com.selrirel.callrecorder.model.ContactItem;
import com.selrirel.callrecorder.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the phone's contacts; the action button adds the chosen numbers to the ";a;b;" list in
 * the preference named by the argument, and their names to the contact preferences.
 */
public class ContactsFragment extends BaseFragment {
    private CallListAdapter adapter;

    public static ContactsFragment newInstance(String prefKey) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pref_key", prefKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBackToolbar(view.findViewById(R.id.toolbar), getString(R.string.pick_contacts));

        ArrayList<ContactItem> contacts = new ArrayList<>();
        // The projection fixes the column order, so column 0 is the number and column 1 the name.
        // A contact with several numbers gives one row for each.
        Cursor cursor = requireContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
            null, null, null);
        // A null cursor leaves the list empty and the screen shows no rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(new ContactItem(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        // Sorted with ContactItem.compareTo: by name ignoring case, with a null name sorting as
        // empty, then by number.
        Collections.sort(contacts);
        // Loading finishes before this point, so the progress bar is hidden straight away.
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);

        adapter = new CallListAdapter(getActivity(), contacts);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        EditText searchInput = view.findViewById(R.id.edit_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke refilters the full list.
                adapter.filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        view.findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is saved before the screen is left.
                addSelectedNumbers();
                navigateBack();
            }
        });
    }

    /** Adds each chosen number in the form the excluded list stores a typed one, skipping those already there. */
    private void addSelectedNumbers() {
        String prefKey = getArguments().getString("pref_key");
        SharedPreferences preferences = AppUtils.getPreferences(requireContext());
        SharedPreferences.Editor names = AppUtils.getContactPreferences(requireContext()).edit();
        // The default ";" makes the string always start and end with ";" so each entry can be
        // matched as ";number;". For example, ";123;" plus 456 becomes ";123;456;".
        String numbers = preferences.getString(prefKey, ";");
        for (ContactItem item : adapter.getSelectedItems()) {
            String number = AppUtils.toStoredNumber(requireContext(), item.number);
            // The surrounding semicolons stop "45" from matching inside ";456;".
            if (!numbers.contains(";" + number + ";")) {
                numbers = numbers + number + ";";
            }
            // The name is written even when the number was already listed, replacing any name
            // stored before.
            names.putString(number, item.name);
        }
        // The numbers and the names go to two separate preference files, each applied on its own.
        preferences.edit().putString(prefKey, numbers).apply();
        names.apply();
    }
}
