/*
 * Backs a RecyclerView with a caller-owned contact list and keeps two derived lists beside it.
 * shownItems holds the matches for the current filter and is what positions index into.
 * selectedItems holds chosen items and may include items the filter hides. Each change to the list
 * or the filter reruns filter, which rebuilds shownItems and redraws all rows.
 */
package com.selrirel.callrecorder.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tool.auto.recorder_apps.callrecorder.R;
import com.selrirel.callrecorder.model.ContactItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Selectable rows of numbers with their names. It works on the caller's list: addItem and
 * removeItem change that list, and filter shows the part of it that holds a text.
 */
public class CallListAdapter extends RecyclerView.Adapter<CallListAdapter.ViewHolder> {
    private final Context context;
    private final List<ContactItem> items;
    /**
     * Row positions index this list, not items.
     */
    private final List<ContactItem> shownItems = new ArrayList<>();
    private final List<ContactItem> selectedItems = new ArrayList<>();
    /**
     * Stored in lower case so addItem and removeItem can reapply the same filter.
     */
    private String filterText = "";
    private OnSelectionChangedListener listener;

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int position);
    }

    public CallListAdapter(Context context, List<ContactItem> items) {
        this.context = context;
        this.items = items;
        // An empty text matches every number, so the list starts fully shown.
        filter("");
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    /** Shows the items whose name or number holds the text, ignoring case. */
    public void filter(String text) {
        filterText = text.toLowerCase();
        shownItems.clear();
        for (ContactItem item : items) {
            // A null number would throw here; a null name is only skipped. For example, "AN"
            // becomes "an" and matches the name "Anna".
            if (item.number.toLowerCase().contains(filterText)
                || (item.name != null && item.name.toLowerCase().contains(filterText))) {
                shownItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public List<ContactItem> getItems() {
        return items;
    }

    /** A copy, so the caller may remove items while going through it. */
    public List<ContactItem> getSelectedItems() {
        return new ArrayList<>(selectedItems);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void addItem(ContactItem item) {
        items.add(item);
        filter(filterText);
    }

    public void removeItem(ContactItem item) {
        // ContactItem does not override equals, so both removals match by identity.
        items.remove(item);
        selectedItems.remove(item);
        filter(filterText);
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /** Selects every item, or none when all are selected already. */
    public void toggleSelectAll() {
        // Counts against all items, hidden ones included: with 3 items and 3 selected this clears,
        // and otherwise it selects all 3, even those outside the filter.
        boolean allSelected = selectedItems.size() == items.size();
        selectedItems.clear();
        if (!allSelected) {
            selectedItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_call, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ContactItem item = shownItems.get(position);
        holder.nameView.setText(TextUtils.isEmpty(item.name) ? item.number : item.name);
        holder.numberView.setText(item.number);
        // The background colour is the only visible mark of selection.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
            selectedItems.contains(item) ? R.color.colorBackgroundItem : R.color.white));
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;
        final TextView numberView;

        ViewHolder(View itemView) {
            super(itemView);
            // The row layout is shared with the record list, so the call type icon is hidden and
            // text_call_at shows the number.
            itemView.findViewById(R.id.ic_call_type).setVisibility(View.GONE);
            nameView = itemView.findViewById(R.id.text_people_name);
            numberView = itemView.findViewById(R.id.text_call_at);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            ContactItem item = shownItems.get(position);
            // remove returns false when the item was not selected, so the item is added instead;
            // one click toggles it.
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
            notifyItemChanged(position);
            if (listener != null) {
                // The position given is in the filtered list.
                listener.onSelectionChanged(position);
            }
        }
    }
}
