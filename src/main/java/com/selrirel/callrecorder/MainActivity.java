/*
 * Hosts the app's screens in one container and routes system events to them. On first creation it
 * adds MainFragment, then asks for the runtime permissions if they are missing. Back presses go to
 * the top screen's navigateBack, and onRootBackPressed gives screens a way to fall through to the
 * default back handling. Activity results are routed by request code: two go to a CallActionSheet
 * found by its tag, and a third refreshes the list currently shown.
 */
package com.selrirel.callrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;
import com.tool.auto.recorder_apps.callrecorder.R;
import com.selrirel.callrecorder.fragment.BaseFragment;
import com.selrirel.callrecorder.fragment.CallActionSheet;
import com.selrirel.callrecorder.fragment.MainFragment;
import com.selrirel.callrecorder.fragment.Refreshable;
import com.selrirel.callrecorder.util.AppUtils;

/**
 * Hosts every screen in main_layout: MainFragment at the root, other screens stacked over it.
 */
public class MainActivity extends AppCompatActivity {
    private final InterstitialAd interstitialAd = new InterstitialAd();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on first creation: after a recreation the fragment manager restores MainFragment
        // itself, so adding it here again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.main_layout, MainFragment.newInstance(), MainFragment.class.getSimpleName()).commit();
        }
        // Recording, contacts and calling need the runtime permissions.
        if (!AppUtils.checkPermission(this)) {
            AppUtils.requestPermission(this);
        }
    }

    /** Back goes to the screen on top, which decides what it means. */
    @Override
    public void onBackPressed() {
        // findFragmentById returns the fragment added to main_layout most recently, which is the
        // screen on top.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_layout);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).navigateBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs the default back handling directly; calling onBackPressed instead would reach the
     * override above and call navigateBack again.
     */
    public void onRootBackPressed() {
        super.onBackPressed();
    }

    public void showInterstitialAd() {
        interstitialAd.show();
    }

    /** Puts the main screen at rest before another screen covers it: drawer closed and unlocked. */
    public void resetState() {
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager()
            .findFragmentByTag(MainFragment.class.getSimpleName());
        if (mainFragment != null) {
            // Locking closed comes first, so the mode left in place at the end is the unlocked
            // one.
            mainFragment.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mainFragment.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sheet may already be gone; when it is, results 198 and 199 are dropped.
        Fragment sheet = getSupportFragmentManager().findFragmentByTag(CallActionSheet.TAG);
        // Codes 198 and 199 are acted on only with RESULT_OK and an open sheet, while code 3
        // refreshes whatever the result code.
        if (requestCode == 198 && resultCode == RESULT_OK && sheet instanceof CallActionSheet) {
            ((CallActionSheet) sheet).handleDriveResult(data);
        } else if (requestCode == 199 && resultCode == RESULT_OK && sheet instanceof CallActionSheet) {
            ((CallActionSheet) sheet).connectDrive();
        } else if (requestCode == 3) {
            // A contact was added: the shown list may now show its name.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_layout);
            // MainFragment wraps the visible list, so the refresh goes to its content fragment
            // instead.
            if (shown instanceof MainFragment) {
                shown = ((MainFragment) shown).getContentFragment();
            }
            if (shown instanceof Refreshable) {
                ((Refreshable) shown).refresh();
            }
        }
    }
}
