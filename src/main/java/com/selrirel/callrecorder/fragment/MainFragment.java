/*
 * Acts as the app's home screen: a navigation drawer chooses what fills the child content area,
 * either a RecordListFragment with a call-filter key or the settings screen, and the toolbar title
 * follows that choice. selectedNavId is the one piece of state that ties the drawer highlight, the
 * toolbar menu visibility and the restored content together, and it survives recreation through
 * the saved instance state. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, refreshes the record list when a recording finishes. Back presses close the drawer
 * first, then go from settings back to all calls, and only after that pass to the activity.
 */
package com.selrirel.callrecorder.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bsoft.core.MoreAppsHelper;
import com.tool.auto.recorder_apps.callrecorder.R;
import com.selrirel.callrecorder.MainActivity;
import com.selrirel.callrecorder.util.AppUtils;
import com.selrirel.callrecorder.util.DialogFactory;
import com.selrirel.callrecorder.service.CallRecorderService;
import com.selrirel.callrecorder.view.ToastHelper;

public class MainFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener,
    View.OnClickListener {
    /**
     * Action of the broadcast that FinishRecordReceiver listens for; whatever sends it must use
     * this exact string.
     */
    public static final String ACTION_FINISH_RECORD = "com.bsoft.callrecord.FINISH_RECORD";
    private static final String NAV_SELECTED_KEY = "navSelected";
    private Toolbar toolbar;
    /**
     * Starts on all calls; onSaveInstanceState stores this value and onCreate reads it back.
     */
    private int selectedNavId = R.id.nav_all_calls;
    private DrawerLayout drawerLayout;
    private FinishRecordReceiver finishReceiver;
    private SharedPreferences preferences;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = AppUtils.getPreferences(getActivity());
        if (savedInstanceState != null) {
            // Restores the drawer choice so onViewCreated rebuilds the same content after
            // recreation.
            selectedNavId = savedInstanceState.getInt(NAV_SELECTED_KEY, R.id.nav_all_calls);
        }
        IntentFilter intentFilter = new IntentFilter(ACTION_FINISH_RECORD);
        finishReceiver = new FinishRecordReceiver();
        // Registered on the activity here and unregistered in onDestroy; both calls must stay on
        // the same activity instance and in these two lifecycle methods.
        requireActivity().registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        requireActivity().unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    class FinishRecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a record list currently in the content area gets refreshed; settings, or an
            // empty content area, ignore the broadcast.
            Fragment fragment = MainFragment.this.getChildFragmentManager().findFragmentById(R.id.content_layout);
            if (fragment instanceof RecordListFragment) {
                ((RecordListFragment) fragment).refreshRecords();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        setupDrawer(view);
        // Only the four list entries are rebuilt here, and each maps to its filter key and title,
        // the same way as in onClick.
        switch (selectedNavId) {
            case R.id.nav_all_calls:
                showFragment(RecordListFragment.newInstance("filter_all_calls"), R.string.all_calls);
                break;
            case R.id.nav_outgoing_calls:
                showFragment(RecordListFragment.newInstance("filter_outgoing_call"), R.string.outgoing_calls);
                break;
            case R.id.nav_incoming_calls:
                showFragment(RecordListFragment.newInstance("filter_incoming_call"), R.string.incoming_calls);
                break;
            case R.id.nav_fav_calls:
                showFragment(RecordListFragment.newInstance("filter_favorite_call"), R.string.favorite_calls);
                break;
        }

        // Highlights the active drawer entry; selectNavItem later moves the highlight by resetting
        // the old entry to white.
        view.findViewById(selectedNavId).setBackgroundColor(getResources().getColor(R.color.colorBackgroundItem));
        // Until recording has been enabled once, this confirmation shows on every view creation.
        if (!preferences.getBoolean("enable_record", false)) {
            showEnableRecordDialog();
        }
    }

    private void setupToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.inflateMenu(R.menu.menu_main);
        // Hidden at first because the first screen is a call list; onResume and selectNavItem show
        // it only on settings.
        toolbar.getMenu().findItem(R.id.action_more_app).setVisible(false);
        toolbar.setOnMenuItemClickListener(this);
    }

    private void setupDrawer(View view) {
        drawerLayout = view.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Syncs the hamburger icon with the drawer's current open or closed state right after the
        // toggle is attached.
        drawerToggle.syncState();

        view.findViewById(R.id.nav_all_calls).setOnClickListener(this);
        view.findViewById(R.id.nav_outgoing_calls).setOnClickListener(this);
        view.findViewById(R.id.nav_incoming_calls).setOnClickListener(this);
        view.findViewById(R.id.nav_fav_calls).setOnClickListener(this);
        view.findViewById(R.id.nav_setting).setOnClickListener(this);
        view.findViewById(R.id.nav_rate).setOnClickListener(this);
        view.findViewById(R.id.nav_feedback).setOnClickListener(this);
        view.findViewById(R.id.nav_info).setOnClickListener(this);
        view.findViewById(R.id.nav_more_app).setOnClickListener(this);
    }

    private void showEnableRecordDialog() {
        // Not cancelable, so it closes only through OK or Cancel. OK turns on recording for both
        // call directions and starts the recorder service in its foreground action.
        showDialog(new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
            .setTitle(R.string.dialog_title_confirm)
            .setMessage(R.string.msg_enable_call_recorder)
            .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    preferences.edit().putBoolean("enable_record", true).apply();
                    preferences.edit().putBoolean("enable_record_incoming", true).apply();
                    preferences.edit().putBoolean("enable_record_outgoing", true).apply();
                    Intent service = new Intent(getContext(), CallRecorderService.class);
                    service.setAction("action_start_foreground");
                    requireActivity().startService(service);
                }
            })
            .setNegativeButton(R.string.dialog_btn_cancel, null)
            .setCancelable(false));
    }

    /**
     * Replaces the child content with no back stack, so switching drawer entries never builds up
     * history.
     */
    public void showFragment(Fragment fragment, int titleId) {
        getChildFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
        toolbar.setTitle(titleId);
    }

    /**
     * Unlike showFragment, this adds on top of the activity's main layout and goes on the back
     * stack. With animationStyle set, the same slide pair is used for entering, exiting and
     * popping.
     */
    public void addFragment(BaseFragment fragment, boolean animationStyle) {
        FragmentTransaction transaction =
            requireActivity().getSupportFragmentManager().beginTransaction();
        if (animationStyle) {
            transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit,
                R.anim.slide_right_enter, R.anim.slide_right_exit);
        }
        transaction.add(R.id.main_layout, fragment)
            .addToBackStack(null).commit();
    }

    /**
     * Returns null when the content area holds settings or nothing.
     */
    public RecordListFragment getContentFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.content_layout);
        if (fragment instanceof RecordListFragment) {
            return (RecordListFragment) fragment;
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_all_calls:
                // selectNavItem returns false when the entry is already selected, so tapping the
                // current entry again does not rebuild its fragment.
                if (selectNavItem(R.id.nav_all_calls)) {
                    showFragment(RecordListFragment.newInstance("filter_all_calls"), R.string.all_calls);
                }
                break;
            case R.id.nav_outgoing_calls:
                if (selectNavItem(R.id.nav_outgoing_calls)) {
                    showFragment(RecordListFragment.newInstance("filter_outgoing_call"), R.string.outgoing_calls);
                }
                break;
            case R.id.nav_incoming_calls:
                if (selectNavItem(R.id.nav_incoming_calls)) {
                    showFragment(RecordListFragment.newInstance("filter_incoming_call"), R.string.incoming_calls);
                }
                break;
            case R.id.nav_fav_calls:
                if (selectNavItem(R.id.nav_fav_calls)) {
                    showFragment(RecordListFragment.newInstance("filter_favorite_call"), R.string.favorite_calls);
                }
                break;
            case R.id.nav_setting:
                if (selectNavItem(R.id.nav_setting)) {
                    showFragment(SettingsFragment.newInstance(), R.string.nav_setting);
                    ((MainActivity) requireActivity()).showInterstitialAd();
                }
                break;
            case R.id.nav_rate:
                AppUtils.rateApp(requireActivity(), requireActivity().getPackageName());
                break;
            case R.id.nav_feedback:
                AppUtils.sendFeedback(requireActivity(), getString(R.string.app_name), "feedback@recorder.example");
                break;
            case R.id.nav_info:
                try {
                    // Reads the installed version name. Any failure, including an unknown package,
                    // is caught and shown as an error toast.
                    PackageInfo packageInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
                    String message = getString(R.string.msg_about) + ": " + packageInfo.versionName;
                    alertDialog = DialogFactory.createMessageDialog(getActivity(), getString(R.string.nav_info), message);
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.show(getActivity(), R.string.msg_error_about, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.nav_more_app:
                MoreAppsHelper.show(requireActivity().getSupportFragmentManager());
                break;
        }
        // Runs after every drawer tap, including rate, feedback, info and more apps, which do not
        // change the selection.
        drawerLayout.closeDrawers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Menu visibility is recomputed on resume from selectedNavId: search appears outside
        // settings, and more apps appears only on settings.
        toolbar.getMenu().findItem(R.id.action_search).setVisible(selectedNavId != R.id.nav_setting);
        toolbar.getMenu().findItem(R.id.action_more_app).setVisible(selectedNavId == R.id.nav_setting);
    }

    /**
     * Moves the highlight and updates the menu only on a real change. The getView null check
     * allows calls when no view exists, while selectedNavId still updates.
     */
    private boolean selectNavItem(int itemId) {
        if (selectedNavId != itemId) {
            if (getView() != null) {
                getView().findViewById(selectedNavId).setBackgroundColor(getResources().getColor(R.color.white));
                getView().findViewById(itemId).setBackgroundColor(getResources().getColor(R.color.colorBackgroundItem));
            }
            selectedNavId = itemId;
            toolbar.getMenu().findItem(R.id.action_search).setVisible(selectedNavId != R.id.nav_setting);
            toolbar.getMenu().findItem(R.id.action_more_app).setVisible(selectedNavId == R.id.nav_setting);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Search replaces the whole main layout and goes on the back stack, so back
                // returns to this screen.
                requireActivity().getSupportFragmentManager()
                    .beginTransaction().replace(R.id.main_layout, SearchFragment.newInstance())
                    .addToBackStack(null).commit();
                return true;
            case R.id.action_more_app:
                MoreAppsHelper.show(requireActivity().getSupportFragmentManager());
                return false;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the drawer choice that onCreate reads back.
        outState.putInt(NAV_SELECTED_KEY, selectedNavId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void navigateBack() {
        // Back is handled in order: an open drawer closes first, then settings returns to all
        // calls, and only a list screen passes back to the activity.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (selectedNavId == R.id.nav_setting) {
            // selectNavItem runs first to move the highlight and set the menu, then the all-calls
            // list replaces settings.
            selectNavItem(R.id.nav_all_calls);
            showFragment(RecordListFragment.newInstance("filter_all_calls"), R.string.all_calls);
        } else {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).onRootBackPressed();
            }
        }
    }


    /**
     * Needs the view to have been created, because drawerLayout is set only in setupDrawer.
     */
    public void setDrawerLockMode(int lockMode) {
        drawerLayout.setDrawerLockMode(lockMode);
    }
}
