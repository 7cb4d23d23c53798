package com.google.android.gms.drive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Stand-in for the Drive folder picker of play-services-drive (not served): asks for a folder
 * name and hands it back as a DriveId in "response_drive_id".
 */
public class FolderPickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText nameInput = new EditText(this);
        nameInput.setHint("Drive folder");
        new AlertDialog.Builder(this)
            .setView(nameInput)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = nameInput.getText().toString().trim();
                    setResult(RESULT_OK, new Intent().putExtra("response_drive_id", new DriveId(name.isEmpty() ? null : name)));
                    finish();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            })
            .show();
    }
}
