/*
 * Shows the records of one filter argument from CallRecordStore. Subclasses override loadRecords
 * to supply their own query. The records field is shared by the fragment and its inner adapter,
 * and refreshRecords replaces it on each resume, on Refreshable.refresh and after each edit or
 * delete. A row tap opens CallActionSheet with the record id, the row position and this fragment
 * as listener. The sheet then calls back onEdit, onRename, onDelete or onCut, and each of these
 * acts on the record and reloads the list.
 */
package com.selrirel.callrecorder.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tool.auto.recorder_apps.callrecorder.R;
import com.selrirel.callrecorder.model.CallRecord;
import com.selrirel.callrecorder.util.AppUtils;
import com.selrirel.callrecorder.util.CallRecordStore;
import com.selrirel.callrecorder.util.FileUriUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The records of one filter, newest first; a tap opens CallActionSheet, whose edit, delete,
 * rename and cut come back here. Search and history extend it with their own query.
 */
public class RecordListFragment extends BaseFragment implements Refreshable, CallActionSheet.CallActionListener {
    /**
     * Starts empty, so the adapter shows no rows until the first load in onResume.
     */
    private List<CallRecord> records = new ArrayList<>();
    /**
     * Null until the view is created, and refreshRecords does nothing while it is null.
     */
    private RecordAdapter adapter;
    /**
     * Protected so that subclasses can show these after super.onViewCreated has looked them up.
     */
    protected Toolbar toolbar;
    protected EditText searchInput;

    public static RecordListFragment newInstance(String filter) {
        RecordListFragment fragment = new RecordListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("filter", filter);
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
        // A plain list: subclasses show the toolbar and search they use.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        searchInput = view.findViewById(R.id.edit_search);
        searchInput.setVisibility(View.GONE);
        view.findViewById(R.id.btn_action).setVisibility(View.GONE);
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecordAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen returns, so changes made on other screens show up.
        refreshRecords();
    }

    /**
     * Called only from refreshRecords, which subclasses use to rerun their own query.
     */
    protected List<CallRecord> loadRecords() {
        return CallRecordStore.getInstance(getContext()).getRecords(getArguments().getString("filter"));
    }

    public void refreshRecords() {
        if (adapter != null) {
            // The list is replaced as a whole, so only a full notify fits.
            records = loadRecords();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refresh() {
        refreshRecords();
    }

    @Override
    public void onEdit(CallRecord callRecord) {
        // rename false means the text is saved as the note.
        showTextDialog(callRecord, R.string.action_edit_note, callRecord.getNote(), false);
    }

    @Override
    public void onRename(CallRecord callRecord) {
        showTextDialog(callRecord, R.string.action_rename, callRecord.getContactName(), true);
    }

    /** Asks for a note or, with rename, the name shown for the record, and saves it. */
    private void showTextDialog(final CallRecord callRecord, int titleId, String text, final boolean rename) {
        // Reuses the add-number dialog layout only for its edit_text.
        View dialogLayout = View.inflate(getContext(), R.layout.dialog_add_number, null);
        final EditText editText = dialogLayout.findViewById(R.id.edit_text);
        editText.setText(text);
        showDialog(new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
            .setTitle(titleId)
            .setView(dialogLayout)
            .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Trimmed, so blank input is saved as an empty string.
                    String value = editText.getText().toString().trim();
                    if (rename) {
                        // The record object is changed in place and then written back in full
                        // through updateRecord.
                        callRecord.setContactName(value);
                    } else {
                        callRecord.setNote(value);
                    }
                    CallRecordStore.getInstance(getContext()).updateRecord(callRecord);
                    refreshRecords();
                }
            })
            .setNegativeButton(R.string.dialog_btn_cancel, null));
    }

    @Override
    public void onDelete(final CallRecord callRecord) {
        showDialog(new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
            .setTitle(R.string.action_delete)
            .setMessage(R.string.msg_confirm_delete_record)
            .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CallRecordStore.getInstance(getContext()).deleteRecord(callRecord.getId());
                    // File.delete returns false instead of throwing, so a missing file does not
                    // stop the refresh.
                    new File(callRecord.getFilePath()).delete();
                    refreshRecords();
                }
            })
            .setNegativeButton(R.string.dialog_btn_cancel, null));
    }

    /** Hands the recording to an audio editor on the device. */
    @Override
    public void onCut(CallRecord callRecord) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // The file is shared through a content Uri from FileUriUtils, and the flags grant the
        // chosen app read and write access to it.
        intent.setDataAndType(FileUriUtils.getUriForFile(getContext(), new File(callRecord.getFilePath())), "audio/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.action_cut)));
        // This runs at once, before the editor finishes; onResume reloads again when the screen
        // comes back.
        refreshRecords();
    }

    class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CallRecord record = records.get(position);
            // Type 1 shows the incoming icon, and any other value shows the outgoing one.
            holder.typeIcon.setImageResource(record.getCallType() == 1 ? R.drawable.ic_incoming_calls : R.drawable.ic_outgoing_calls);
            holder.nameView.setText(TextUtils.isEmpty(record.getContactName()) ? record.getPhoneNumber() : record.getContactName());
            // Hour:minute, then the month, day and year in the default locale, then the formatted
            // duration in parentheses.
            holder.timeView.setText(new SimpleDateFormat("HH:mm - MMM, dd yyyy", Locale.getDefault()).format(new Date(record.getCallTime()))
                + " (" + AppUtils.formatDuration(record.getDuration()) + ")");
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final ImageView typeIcon;
            final TextView nameView;
            final TextView timeView;

            ViewHolder(View itemView) {
                super(itemView);
                typeIcon = itemView.findViewById(R.id.ic_call_type);
                nameView = itemView.findViewById(R.id.text_people_name);
                timeView = itemView.findViewById(R.id.text_call_at);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // The sheet looks the record up by id; the position is passed along with it.
                CallActionSheet.newInstance(records.get(position).getId(), position, RecordListFragment.this)
                    .show(requireActivity().getSupportFragmentManager(), CallActionSheet.TAG);
            }
        }
    }
}
