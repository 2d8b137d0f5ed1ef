/*
 * Shows one group's filter entries as selectable text labels and reports each tap to a listener
 * with the tapped position and this adapter's type number. Every label bound so far is kept in
 * views, so a tap can clear the highlight on all of them and setItemsEnabled can switch them on or
 * off together. selectedPosition decides which label comes up selected on its next bind.
 */
package gttv.views.show.adapter.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    /**
     * Starts at 0, so the first entry shows selected. resetSelection sets it back to 0 but does
     * not rebind anything itself.
     */
    private int selectedPosition = 0;

    private ArrayList<String> items;

    private int type;

    private FilterListener listener;

    private ArrayList<TextView> views;

    public FilterAdapter(ArrayList<String> items, int type, FilterListener listener) {
        this.items = items;
        this.type = type;
        this.listener = listener;
        views = new ArrayList<>();
    }

    /**
     * Clears the selected state on every tracked label, then marks the tapped view and passes the
     * new position and type to the listener. Labels never bound are not in views and are not
     * cleared.
     */
    private void selectItem(int position, View view) {
        selectedPosition = position;

        for (int i = 0; i < views.size(); i++) {
            views.get(i).setSelected(false);
        }

        view.setSelected(true);
        listener.onSelected(selectedPosition, type);
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    @Override
    public int getItemViewType(int position){
        // Each position is its own view type, so RecyclerView only reuses a holder for the
        // position it was made for.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        // Each label is tracked once, matched by its text.
        boolean viewExists = false;

        for (int i = 0; i < views.size(); i++) {
            // Labels are matched by text, so with duplicate entries only the first label bound for
            // that text is tracked.
            if (views.get(i).getText().toString().equals(items.get(position))) {
                viewExists = true;
                break;
            }
        }

        if (!viewExists) {
            views.add(holder.label);
        }

        if (position == selectedPosition) {
            holder.label.setSelected(true);
        } else {
            holder.label.setSelected(false);
        }

        holder.label.setText(items.get(position));
        // The position is captured when the row is bound and is the value reported on tap.
        holder.label.setOnClickListener(view -> selectItem(position, view));
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
        return new FilterHolder(view);
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public FilterHolder(@NonNull View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.menu_title);
        }
    }

    public void resetSelection() {
        selectedPosition = 0;
    }

    public void setItemsEnabled(boolean enabled) {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setEnabled(enabled);
        }
    }

    public interface FilterListener {
        void onSelected(int position, int type);
    }
}
