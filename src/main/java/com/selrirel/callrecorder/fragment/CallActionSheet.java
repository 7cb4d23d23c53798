/*
 * Bottom sheet of actions for one stored call recording. onCreate loads the record by id from
 * CallRecordStore, setupDialog builds the view from it, and onClick either does the action itself
 * or hands the record to a CallActionListener, then dismisses the sheet. Upload is an asynchronous
 * chain: the click shows a progress dialog and calls connectDrive, the client's callbacks hide
 * that dialog, and onConnected opens a Drive folder picker through the activity. handleDriveResult
 * then stores the chosen folder in preferences and starts DriveUploadService with this recording's
 * path. The record, the client and the progress dialog are fields shared by all these steps.
 */
package com.selrirel.callrecorder.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;
import com.tool.auto.recorder_apps.callrecorder.R;
import com.selrirel.callrecorder.MainActivity;
import com.selrirel.callrecorder.MyApplication;
import com.selrirel.callrecorder.model.CallRecord;
import com.selrirel.callrecorder.util.AppUtils;
import com.selrirel.callrecorder.util.CallRecordStore;
import com.selrirel.callrecorder.util.DialogFactory;
import com.selrirel.callrecorder.util.FileUriUtils;
import com.selrirel.callrecorder.util.Logger;
import com.selrirel.callrecorder.service.DriveUploadService;
import com.selrirel.callrecorder.view.ToastHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CallActionSheet extends BottomSheetDialogFragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{
    public static final String TAG = CallActionSheet.class.getSimpleName();
    private CallRecord callRecord;
    private TextView noteText;
    private ImageView favIcon;
    private TextView favText;

    private CallActionListener listener;

    /**
     * Only the record id is read back from these arguments, in onCreate, so the record can be
     * reloaded from the store after the sheet is recreated.
     */
    public static CallActionSheet newInstance(int recordId, int index, CallActionListener listener) {
        CallActionSheet fragment = new CallActionSheet();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_call_id", recordId);
        bundle.putInt("extra_color", index);
        fragment.setArguments(bundle);
        // The listener is kept only in a field; a sheet the system recreates finds it again in
        // setupDialog.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On Lollipop and later, the window height is set to wrap content so the sheet is only as
        // tall as its action list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getDialog().getWindow() != null) {
                WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getDialog().getWindow().setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The record is fetched once here, and setupDialog, every click and the upload path all
        // read and change this same object.
        int callRecordId = getArguments().getInt("extra_call_id");
        callRecord = CallRecordStore.getInstance(MyApplication.getInstance()).getRecord(callRecordId);
    }

    @Override
    public void onPause() {
        // Disconnecting on pause keeps the client object; connectDrive calls connect on it again
        // the next time upload is tapped.
        if (googleApiClient != null)
            googleApiClient.disconnect();
        super.onPause();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Inflated with no parent because dialog.setContentView attaches it further down.
        @SuppressLint("InflateParams") View contentView = requireActivity().getLayoutInflater().inflate(R.layout.fragment_action_bottom_sheet, null);
        TextView nameView = contentView.findViewById(R.id.text_people_name);
        favIcon = contentView.findViewById(R.id.ic_fav);
        favText = contentView.findViewById(R.id.text_fav);
        TextView timeView = contentView.findViewById(R.id.text_call_at);
        TextView durationView = contentView.findViewById(R.id.text_duration);
        noteText = contentView.findViewById(R.id.text_note);
        ImageView typeCallIcon = contentView.findViewById(R.id.ic_call_type);

        // A call type of 1 gets the incoming icon; any other value gets the outgoing icon.
        if (callRecord.getCallType() == 1) {
            typeCallIcon.setImageResource(R.drawable.ic_incoming_calls);
        } else {
            typeCallIcon.setImageResource(R.drawable.ic_outgoing_calls);
        }

        String title = callRecord.getPhoneNumber();
        // A number stored as the literal "Incoming" or "Outgoing" cannot be dialled or added as a
        // contact, so those actions and history are hidden and rename is shown; rename gets its
        // click listener only on this branch.
        if (title.equals("Incoming") || title.equals("Outgoing")) {
            contentView.findViewById(R.id.action_add_to_contact).setVisibility(View.GONE);
            contentView.findViewById(R.id.action_history).setVisibility(View.GONE);
            contentView.findViewById(R.id.action_call).setVisibility(View.GONE);
            contentView.findViewById(R.id.action_rename).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.action_rename).setOnClickListener(this);

            if (TextUtils.isEmpty(callRecord.getContactName())) {
                nameView.setText(title);
            } else {
                nameView.setText(callRecord.getContactName());
            }
        } else {
            // Add to contact is offered only when the record has no contact name, and the name
            // falls back to the number.
            if (TextUtils.isEmpty(callRecord.getContactName())) {
                nameView.setText(title);
                contentView.findViewById(R.id.action_add_to_contact).setVisibility(View.VISIBLE);
            } else {
                nameView.setText(callRecord.getContactName());
                contentView.findViewById(R.id.action_add_to_contact).setVisibility(View.GONE);
            }
        }

        // The duration is shown in parentheses, for example "(" + formatDuration(...) + ")".
        durationView.setText("(" + AppUtils.formatDuration(callRecord.getDuration()) + ")");
        // Shows only the hour and minute of the call in 24-hour form; the full date appears in the
        // detail dialog.
        timeView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(callRecord.getCallTime())));

        // The label shows the current favourite state, and the click handler flips it.
        if (callRecord.isFavorite()) {
            favIcon.setImageResource(R.drawable.ic_favorite);
            favText.setText(R.string.action_remove_favorites_list);
        } else {
            favIcon.setImageResource(R.drawable.ic_favorite_border);
            favText.setText(R.string.action_add_to_favorites_list);
        }

        showNote(callRecord.getNote());

        // The fragment in main_layout decides two things: the history action is hidden when
        // history is already on screen, and it supplies the listener when none was passed.
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.main_layout);
        if (fragment instanceof CallHistoryFragment) {
            contentView.findViewById(R.id.action_history).setVisibility(View.GONE);
        }
        if (listener == null) {
            // When MainFragment hosts the screen, its inner content fragment is the one that
            // handles edit, delete, cut and rename.
            listener = (CallActionListener) (fragment instanceof MainFragment ? ((MainFragment) fragment).getContentFragment() : fragment);
        }

        dialog.setContentView(contentView);

        // Common actions are wired after the content is set; rename was wired earlier, only for
        // unnamed numbers.
        contentView.findViewById(R.id.action_add_to_fav).setOnClickListener(this);
        contentView.findViewById(R.id.action_edit).setOnClickListener(this);
        contentView.findViewById(R.id.action_delete).setOnClickListener(this);
        contentView.findViewById(R.id.action_share).setOnClickListener(this);
        contentView.findViewById(R.id.action_history).setOnClickListener(this);
        contentView.findViewById(R.id.action_upload).setOnClickListener(this);
        contentView.findViewById(R.id.action_add_to_contact).setOnClickListener(this);
        contentView.findViewById(R.id.action_call).setOnClickListener(this);
        contentView.findViewById(R.id.action_detail).setOnClickListener(this);
        contentView.findViewById(R.id.action_cut).setOnClickListener(this);
        contentView.findViewById(R.id.action_open_with).setOnClickListener(this);
    }

    /**
     * An empty note leaves the layout's default text. Otherwise the note is HTML-escaped, so any
     * markup in it shows literally inside the coloured parentheses.
     */
    private void showNote(String note) {
        if (!TextUtils.isEmpty(note)) {
            noteText.setText(Html.fromHtml(getString(R.string.action_edit_note) + " <font color='#8CC63F'>(" + TextUtils.htmlEncode(note) + ")</font>"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_open_with:
                // The read grant lets the chosen player open the content URI that FileUriUtils
                // builds for the recording file.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.setDataAndType(FileUriUtils.getUriForFile(getContext(), new File(callRecord.getFilePath())), "audio/*");

                startActivity(Intent.createChooser(intent, getString(R.string.action_open_with)));
                dismiss();
                break;
            case R.id.action_add_to_fav:
                // The flag is flipped in memory, written back through the store, and the toast
                // reports the new state.
                callRecord.setFavorite(!callRecord.isFavorite());
                CallRecordStore.getInstance(MyApplication.getInstance()).updateRecord(callRecord);
                if (callRecord.isFavorite()) {
                    ToastHelper.show(getContext(), getString(R.string.msg_added_to_fav_list), Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.show(getContext(), getString(R.string.msg_removed_from_fav_list), Toast.LENGTH_SHORT);
                }
                dismiss();
                break;
            case R.id.action_edit:
                // Edit, delete, cut and rename are not done here; the listener gets the record and
                // the sheet closes right away.
                listener.onEdit(callRecord);
                dismiss();
                break;
            case R.id.action_delete:
                listener.onDelete(callRecord);
                dismiss();
                break;
            case R.id.action_share:
                shareRecording();
                dismiss();
                break;
            case R.id.action_upload:
                // Offline, only a toast appears and the sheet stays open. Online, one progress
                // dialog is created, reused, and kept up until a connection callback dismisses it.
                // The sheet is not dismissed here because the callbacks still need this fragment's
                // client and record.
                if (!AppUtils.isNetworkAvailable(requireActivity())) {
                    Toast.makeText(getActivity(), R.string.not_connect_internet, Toast.LENGTH_LONG).show();
                } else {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.msg_loading));
                    }
                    progressDialog.show();
                    connectDrive();
                }
                break;
            case R.id.action_call:
                // ACTION_CALL dials the stored number directly rather than opening the dialer.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callRecord.getPhoneNumber())));
                dismiss();
                break;
            case R.id.action_add_to_contact:
                Intent addContact = new Intent(Intent.ACTION_INSERT);
                addContact.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                addContact.putExtra(ContactsContract.Intents.Insert.PHONE, callRecord.getPhoneNumber());
                // Started from the activity with request code 3, so the activity, not this sheet,
                // receives the result.
                requireActivity().startActivityForResult(addContact, 3);
                dismiss();
                break;
            case R.id.action_history:
                // Before opening history, the main activity state is reset and a Refreshable
                // current fragment is refreshed. The history screen then replaces main_layout on
                // the back stack, so back returns to the list.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).resetState();
                }
                Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.main_layout);
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_layout, CallHistoryFragment.newInstance(callRecord.getPhoneNumber(), callRecord.getContactName()))
                        .addToBackStack(null)
                        .commit();
                dismiss();
                break;
            case R.id.action_detail:
                // The detail text always has the number, time, duration and file path; a
                // contact-name line is added only when a name is stored.
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm - MMM, dd yyyy", Locale.getDefault());
                String detail = getString(R.string.detail_phone_number) + " " + callRecord.getPhoneNumber();
                if (!TextUtils.isEmpty(callRecord.getContactName())) {
                    detail += "\n" + getString(R.string.detail_contact_name) + " " + callRecord.getContactName();
                }
                detail += "\n" + getString(R.string.detail_call_at) + " " + dateFormat.format(new Date(callRecord.getCallTime()));
                detail += "\n" + getString(R.string.detail_duration) + " ";
                detail += AppUtils.formatDuration(callRecord.getDuration());
                detail += "\n" + getString(R.string.detail_file_path) + " " + callRecord.getFilePath();

                DialogFactory.createMessageDialog(getActivity(), getString(R.string.action_detail), detail).show();

                dismiss();
                break;
            case R.id.action_cut:
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).resetState();
                }
                listener.onCut(callRecord);
                dismiss();
                break;
            case R.id.action_rename:
                listener.onRename(callRecord);
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the recording as a content-URI stream with a read grant, so the receiving app can read
     * the file through that URI.
     */
    private void shareRecording() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, FileUriUtils.getUriForFile(getContext(), new File(callRecord.getFilePath())));
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
    }

    /**
     * Shared by the upload click, which shows it, and by all three connection callbacks, which
     * hide it.
     */
    private ProgressDialog progressDialog;

    /**
     * Actions that change the host's list; setupDialog falls back to the on-screen fragment, cast
     * to this type, when no listener was supplied.
     */
    interface CallActionListener {
        void onEdit(CallRecord callRecord);
        void onDelete(CallRecord callRecord);
        void onRename(CallRecord callRecord);
        void onCut(CallRecord callRecord);
    }

    /**
     * Built once by connectDrive and reused on every later connect, including reconnects from
     * handleDriveResult.
     */
    private GoogleApiClient googleApiClient;

    public void connectDrive() {
        // The permission request does not wait for an answer; the connection attempt goes ahead in
        // the same call.
        if (!AppUtils.checkPermission(getActivity())) {
            AppUtils.requestPermission(getActivity());
        }
        Logger.debug("connectDrive");
        // The client is created only on first use, with the Drive API, two scopes and this sheet
        // as both connection and failure callback.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(requireActivity())
                    .addApi(com.google.android.gms.drive.c.d)
                    .addScope(com.google.android.gms.drive.c.b)
                    .addScope(com.google.android.gms.drive.c.c)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        googleApiClient.connect();
    }

    private void launchDirChooser() {
        Logger.debug("startDirChooser");

        try {
            // The picker is limited to the folder MIME type and started from the activity with
            // code 198, so the chosen folder is returned to the activity.
            IntentSender intentSender = com.google.android.gms.drive.c.f.a()
                    .a(new String[]{"application/vnd.google-apps.folder"})
                    .a(getGoogleApiClient());
            // 198: request code of the Drive folder picker
            requireActivity().startIntentSenderForResult(intentSender, 198, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // A failed launch is only logged; the progress dialog is already gone, so the user
            // sees nothing further.
            Logger.debug("Unable to send intent: " + e.toString());
        }
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public void handleDriveResult(Intent data) {
        // If a() on the returned id is non-null, both id forms are saved and the upload starts.
        // Otherwise the picker is shown again when still connected, or connectDrive is called, and
        // its onConnected reopens the picker.
        DriveId folderId = data.getParcelableExtra("response_drive_id");
        if (folderId.a() != null) {
            SharedPreferences.Editor editor = AppUtils.getPreferences(getActivity()).edit();
            editor.putString("com.bsoft.keys.DRIVE_FOLDER_ENCODE_ID", folderId.f());
            editor.putString("com.bsoft.keys.DRIVE_FOLDER_RES_ID", folderId.a());
            editor.apply();

            Intent service = new Intent(getActivity(), DriveUploadService.class);
            Logger.debug(callRecord.getFilePath());
            // The service receives a one-element array holding only this sheet's recording path.
            service.putExtra("com.bsoft.keys.LIST_FILE_PATH", new String[]{callRecord.getFilePath()});
            requireActivity().startService(service);
        } else {
            if (getGoogleApiClient().isConnected()) {
                launchDirChooser();
            } else {
                connectDrive();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        launchDirChooser();
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }

        // Without a resolution, the Play services error dialog for the error code is shown with
        // request code 0, and the upload stops there.
        if (!result.hasResolution()) {
            // show the localized error dialog.
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), result.getErrorCode(), 0).show();
            return;
        }
        try {
            // 199: request code of the connection resolution
            result.startResolutionForResult(getActivity(), 199);
            Logger.debug("GoogleApiClient connection failed: REQUEST_CODE_RESOLUTION: " + result.toString());
        } catch (IntentSender.SendIntentException e) {
            Logger.debug("Exception while starting resolution activity: " + e.toString());
        }
    }
}
