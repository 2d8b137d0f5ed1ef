/*
 * Shows a list of menu labels, each with a divider view. The first entry starts highlighted. A tap
 * hovers the tapped row's divider, turns its label white, dims every other stored row and reports
 * the position to the listener. The views bound at each position are stored in dividers and labels
 * so a tap can reach every row.
 */
package gttv.views.show.adapter.menu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.R;
import gttv.views.show.util.ShowUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {
    public static final String TAG = "c";

    private Activity activity;

    private ArrayList<String> items;

    private MenuListener listener;

    private List<View> dividers;

    private List<TextView> labels;

    public MenuAdapter(Activity activity, ArrayList<String> items, MenuListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        dividers = new ArrayList<>();
        labels = new ArrayList<>();
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    /**
     * position is used as an index into dividers and labels, which hold the rows by position.
     */
    private void onItemClicked(int position, View view) {
        // The loop bound comes from dividers alone, so labels must be at least as long. The shared
        // keepAt calls in onBindViewHolder keep the two lists the same length.
        for (int i=0; i < dividers.size(); i++) {
            dividers.get(i).setHovered(false);
            labels.get(i).setTextColor(ContextCompat.getColor(activity, R.color.sixtyPercentWhite));
        }

        // The highlight is applied to the views stored for that position, not to the clicked view
        // passed in.
        dividers.get(position).setHovered(true);
        labels.get(position).setTextColor(ContextCompat.getColor(activity, R.color.white));
        listener.onItemSelected(position);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        holder.label.setText(items.get(position));

        // Position 0 is highlighted on every bind, whatever was tapped last, so rebinding the
        // first row marks it highlighted again.
        if (position == 0) {
            holder.divider.setHovered(true);
            holder.label.setTextColor(ContextCompat.getColor(activity, R.color.white));
        } else if (position != 0){
            holder.divider.setHovered(false);
            holder.label.setTextColor(ContextCompat.getColor(activity, R.color.sixtyPercentWhite));
        }

        holder.label.setOnClickListener(view -> onItemClicked(position, view));
        // Both lists hold the views last bound at each position, so they stay the same length.
        ShowUtils.keepAt(dividers, position, holder.divider);
        ShowUtils.keepAt(labels, position, holder.label);
    }

    @Override
    public MenuAdapter.MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false);
        return new MenuHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type, so any holder can be reused for any position.
        return 0;
    }

    class MenuHolder extends RecyclerView.ViewHolder {

        TextView label;
        View divider;

        MenuHolder(View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.menu_title);
            divider = itemView.findViewById(R.id.menu_divider);
        }

    }

    public interface MenuListener {
        void onItemSelected(int position);
    }

}
