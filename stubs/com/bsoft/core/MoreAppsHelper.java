package com.bsoft.core;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/** Stand-in for the maker's more-apps library: a plain dialog that lists no apps. */
public class MoreAppsHelper extends DialogFragment {
    public static void show(FragmentManager manager) {
        new MoreAppsHelper().show(manager, "more_apps");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
            .setTitle("More apps")
            .setMessage("No other apps to show.")
            .setPositiveButton(android.R.string.ok, null)
            .create();
    }
}
