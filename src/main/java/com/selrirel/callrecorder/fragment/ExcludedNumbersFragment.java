/*
 * Manages the list of phone numbers kept in the "excluded_numbers" preference, stored as one
 * string in which each number is followed by ";". onViewCreated reads that string once, splits it
 * into ContactItem rows named from the contact preferences, sorts them and hands them to a
 * CallListAdapter. Numbers are then added through a typed-number dialog or a contact picker, and
 * removed by selecting rows and confirming a delete. Each add or delete rewrites the whole
 * preference string and updates the adapter in step. Whenever the adapter's selection count
 * changes, the toolbar switches between normal mode (add button shown) and selection mode (delete
 * and select-all items shown).
 */
package com.selrirel.callrecorder.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tool.auto.recorder_apps.callrecorder.R;
import com.selrirel.callrecorder.MainActivity;
import com.selrirel.callrecorder.adapter.CallListAdapter;
import com.selrirel.callrecorder.model.ContactItem;
import com.selrirel.callrecorder.util.AppUtils;
import com.selrirel.callrecorder.view.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Each row is a ContactItem. The fragment keeps the adapter, the toolbar menu and the search field
 * in agreement with the adapter's selection state.
 */
public class ExcludedNumbersFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {
    /**
     * Indexes into R.array.list_choose_contact_from, so they must follow the order of that array's
     * entries.
     */
    private static final int ADD_NUMBER_OPTION = 0;
    private static final int PICK_CONTACT_OPTION = 1;
    private CallListAdapter adapter;
    /**
     * The same list is handed to the adapter, and onMenuItemClick compares the selection count
     * against its size.
     */
    private ArrayList<ContactItem> contacts;
    /**
     * Holds the toolbar's menu so showNormalMode and showSelectionMode can toggle the
     * menu_excluded_numbers group.
     */
    private Menu menu;
    private RecyclerView recyclerView;
    private FloatingActionButton addButton;
    private EditText searchInput;
    /**
     * Main app preferences, which hold both "excluded_numbers" and "white_list".
     */
    private SharedPreferences preferences;
    private Toolbar toolbar;

    public static ExcludedNumbersFragment newInstance() {
        return new ExcludedNumbersFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_excluded_numbers);
        toolbar.inflateMenu(R.menu.menu_excluded_numbers);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
        // Kept here because showNormalMode, called a few lines below, needs the menu to exist
        // before it runs.
        menu = toolbar.getMenu();

        searchInput = view.findViewById(R.id.edit_search);
        // The watcher uses recyclerView and adapter, which are set only later in this method; it
        // works because typing can only start after onViewCreated returns.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Jumps back to the first row before the filter changes, so the reduced result
                // list is not shown scrolled part-way down.
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                adapter.filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        addButton = view.findViewById(R.id.btn_action);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search stays disabled while the add-options dialog is open; the dialog's item
                // click and cancel handlers turn it back on.
                searchInput.setEnabled(false);
                showAddOptionsDialog();
            }
        });
        showNormalMode();

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        contacts = new ArrayList<>();

        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

        preferences =
            AppUtils.getPreferences(requireContext());
        SharedPreferences contactPreferences =
            AppUtils.getContactPreferences(requireContext());

        // A missing key gives "", which skips loading and leaves the list empty.
        String excludedStr = preferences.getString("excluded_numbers", "");
        if (!TextUtils.isEmpty(excludedStr)) {
            // Splitting ";123;456;" yields "", "123", "456"; the empty pieces from the leading ";"
            // are skipped below.
            String[] excluded = excludedStr.split(";");
            for (String s : excluded) {
                if (!TextUtils.isEmpty(s)) {
                    // Contact preferences are keyed by number; with no saved name, name stays
                    // null.
                    String name = contactPreferences.getString(s, null);
                    contacts.add(new ContactItem(s, name));
                }
            }
            // Uses ContactItem's natural ordering, so the first display is sorted; items added
            // later are not re-sorted here.
            Collections.sort(contacts);
        }
        // Loading runs synchronously on this thread, so the spinner is hidden as soon as the loop
        // ends.
        progressBar.setVisibility(View.GONE);

        adapter = new CallListAdapter(getActivity(), contacts);
        adapter.setOnSelectionChangedListener(new CallListAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int position) {
                updateSelectionTitle();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        // Dropping focus here keeps the search field from holding focus, and its keyboard, after
        // the fragment stops.
        searchInput.clearFocus();
        super.onStop();
    }

    private void showNormalMode() {
        this.menu.setGroupVisible(R.id.menu_excluded_numbers, false);
        addButton.show();
    }

    private void showSelectionMode() {
        this.menu.setGroupVisible(R.id.menu_excluded_numbers, true);
        addButton.hide();
    }

    /**
     * Called by the adapter on every selection change; 0 selected returns to normal mode, and any
     * positive count shows that count as the toolbar title.
     */
    private void updateSelectionTitle() {
        int selectedCount = adapter.getSelectedCount();
        if (selectedCount == 0) {
            searchInput.setEnabled(true);
            toolbar.setTitle(R.string.setting_excluded_numbers);
            showNormalMode();
        } else if (selectedCount > 0) {
            searchInput.setEnabled(false);
            toolbar.setTitle(String.valueOf(selectedCount));
            showSelectionMode();
        }
    }

    private void showAddOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setItems(R.array.list_choose_contact_from, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the search text calls the watcher, which resets the adapter filter, so
                // the full list shows before adding.
                searchInput.setEnabled(true);
                searchInput.clearFocus();
                searchInput.setText("");
                switch (which) {
                    case ADD_NUMBER_OPTION:
                        showAddNumberDialog();
                        break;
                    case PICK_CONTACT_OPTION:
                        // Replaces the whole main layout and goes on the back stack, so pressing
                        // back returns here. The key tells ContactsFragment which preference list
                        // to add to.
                        requireActivity().getSupportFragmentManager()
                            .beginTransaction().replace(R.id.main_layout,
                            ContactsFragment.newInstance("excluded_numbers")).addToBackStack(null).commit();
                        break;
                }
                // Runs for either choice, after the choice's follow-up screen or dialog has been
                // started.
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // A cancelled dialog never reaches the item click handler, so search must be
                // turned back on here too.
                searchInput.setEnabled(true);
            }
        });
        showDialog(builder);
    }

    /**
     * Validates the typed number, normalises it, then saves it to the excluded list and removes it
     * from the white list, unless the list already has it.
     */
    private void showAddNumberDialog() {
        View dialogLayout = View.inflate(getContext(), R.layout.dialog_add_number, null);
        final EditText editText = dialogLayout.findViewById(R.id.edit_text);
        alertDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
            .setTitle(R.string.action_add_new_number)
            .setView(dialogLayout)
            .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Surrounding whitespace is trimmed before the empty check, so a field holding
                    // only spaces counts as empty.
                    String number = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(number)) {
                        ToastHelper.show(getActivity(), getString(R.string.msg_number_empty), Toast.LENGTH_SHORT);
                    } else {
                        // Inner spaces are then removed: " +44 20 " becomes "+4420". That value
                        // passes, while "+" alone or "12-34" gets the format error.
                        number = number.replaceAll(" ", "");
                        if (number.startsWith("+")) {
                            // A leading "+" needs at least one more character, and every character
                            // after it must be a digit.
                            if (number.length() == 1 || !TextUtils.isDigitsOnly(number.substring(1))) {
                                ToastHelper.show(getActivity(), getString(R.string.msg_incorrect_phone_number_format), Toast.LENGTH_SHORT);
                                return;
                            }
                        } else {
                            if (!TextUtils.isDigitsOnly(number)) {
                                ToastHelper.show(getActivity(), getString(R.string.msg_incorrect_phone_number_format), Toast.LENGTH_SHORT);
                                return;
                            }
                        }

                        if (number.startsWith("+")) {
                            // Only international-style input is reformatted, using the device's
                            // country code; plain digit strings are stored exactly as typed.
                            number = AppUtils.formatNumber(number, AppUtils.getCountryCode(requireActivity()));
                        }

                        // The default ";" gives a new list its leading separator, so the first add
                        // stores ";123;".
                        String excludedStr = preferences.getString("excluded_numbers", ";");
                        String whiteList = preferences.getString("white_list", ";");
                        if (!TextUtils.isEmpty(whiteList)) {
                            // Removing ";number;" stops a number from being on both lists. For
                            // example, ";111;222;" without 111 becomes ";222;". This edited copy
                            // is saved only if the number is new.
                            whiteList = whiteList.replace(";" + number + ";", ";");
                        }

                        boolean exist = false;
                        // Duplicates are found against the adapter's current items rather than the
                        // stored string.
                        for (ContactItem item : adapter.getItems()) {
                            if (item.number.equalsIgnoreCase(number)) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            excludedStr = excludedStr + number + ";";
                            preferences.edit().putString(
                                "excluded_numbers", excludedStr).apply();
                            preferences.edit().putString(
                                "white_list", whiteList).apply();
                            // Clearing the selection before adding the row sends the screen back
                            // to normal mode.
                            adapter.clearSelection();

                            SharedPreferences contactPreferences =
                                AppUtils.getContactPreferences(getActivity());
                            String name = contactPreferences.getString(number, null);
                            adapter.addItem(new ContactItem(number, name));
                        } else {
                            ToastHelper.show(getActivity(), getString(R.string.msg_exist_number), Toast.LENGTH_SHORT);
                        }
                    }
                }
            })
            .setNegativeButton(R.string.dialog_btn_cancel, null)
            .create();
        // The dialog window can be null, so both the keyboard and the animation settings are
        // guarded.
        if (alertDialog.getWindow() != null) {
            // Opens the keyboard with the dialog so the number can be typed right away.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        alertDialog.show();
    }

    private void showDeleteConfirmDialog() {
        showDialog(new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
            .setTitle(R.string.action_delete)
            .setMessage(R.string.msg_confirm_delete_number)
            .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Each number is removed by matching it with its separators on both sides. For
                    // example, ";123;456;" without 123 becomes ";456;", and "1234" is left alone
                    // when 123 is removed.
                    String numbers = preferences.getString("excluded_numbers", "");
                    for (ContactItem item : adapter.getSelectedItems()) {
                        numbers = numbers.replace(";" + item.number + ";", ";");
                        adapter.removeItem(item);
                    }

                    // The trimmed string is written once, after the loop has removed every
                    // selected number.
                    preferences.edit().putString("excluded_numbers", numbers).apply();

                    adapter.clearSelection();
                    // Forces a full rebind after the removals, and the toolbar, add button and
                    // search field are put back in normal mode.
                    adapter.notifyDataSetChanged();
                    toolbar.setTitle(R.string.setting_excluded_numbers);
                    showNormalMode();
                    searchInput.setEnabled(true);
                }
            })
            .setNegativeButton(R.string.dialog_btn_cancel, null)
        );
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // The delete item shows only in selection mode, but the count is still checked so
                // an empty selection gets a toast instead of an empty confirmation.
                if (adapter.getSelectedCount() > 0) {
                    showDeleteConfirmDialog();
                } else {
                    ToastHelper.show(getActivity(), getString(R.string.msg_no_select_number), Toast.LENGTH_SHORT);
                }
                return true;
            case R.id.action_select_all:
                // The toggle result is read back: if every row is now selected the count becomes
                // the title, otherwise the toggle cleared the selection and the screen goes back
                // to normal mode.
                adapter.toggleSelectAll();
                if (adapter.getSelectedCount() == contacts.size()) {
                    toolbar.setTitle(String.valueOf(adapter.getSelectedCount()));
                } else {
                    searchInput.setEnabled(true);
                    toolbar.setTitle(R.string.setting_excluded_numbers);
                    showNormalMode();
                }
                return true;
        }
        return false;
    }

    @Override
    public void navigateBack() {
        // While rows are selected, back only leaves selection mode and keeps the fragment open.
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            toolbar.setTitle(R.string.setting_excluded_numbers);
            showNormalMode();
            searchInput.setEnabled(true);
        } else {
            // Search is disabled before leaving, so nothing can be typed into it during the exit.
            searchInput.setEnabled(false);
            // Only on about half of the back presses
            if (System.currentTimeMillis() % 2 == 0) {
                ((MainActivity) requireActivity()).showInterstitialAd();
            }

            super.navigateBack();
        }
    }
}
