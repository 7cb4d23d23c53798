/*
 * Base fragment for screens that share dialog and toolbar behaviour. It caches the Context given
 * in onAttach and serves it from getContext. It records the last dialog opened through showDialog
 * so that onPause can close it. The toolbar helpers pop the activity's fragment back stack.
 */
package com.selrirel.callrecorder.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.tool.auto.recorder_apps.callrecorder.R;
import com.selrirel.callrecorder.util.AppUtils;

public abstract class BaseFragment extends Fragment {
    protected AlertDialog alertDialog = null;
    /**
     * Set in onAttach and never cleared, so getContext keeps returning it even after the fragment
     * detaches.
     */
    private Context context = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Context getContext() {
        // Falls back to the framework value only before the first onAttach.
        if (context != null) {
            return context;
        }
        return super.getContext();
    }

    @Override
    public void onPause() {
        // The tracked dialog is dismissed on pause only when the app-lock preference is on; if it
        // is off, the dialog stays open across pause.
        if (AppUtils.getPreferences(getActivity()).getBoolean("enable_app_lock", false)) {
            if (null != alertDialog && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        super.onPause();
    }

    public void showDialog(AlertDialog.Builder builder) {
        // Replaces the tracked dialog, so only the most recent dialog is closed by onPause.
        alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        alertDialog.show();
    }

    /** Shows the toolbar with the title and a back arrow that goes back. */
    protected void showBackToolbar(Toolbar toolbar, CharSequence title) {
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
    }

    public void navigateBack() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }
}
