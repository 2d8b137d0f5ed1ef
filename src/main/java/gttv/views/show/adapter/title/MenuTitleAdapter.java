/*
 * Lays out a row of tab titles that split the screen width equally. One tab is highlighted with
 * the menu_title_background drawable and white text; the others get a transparent background and
 * sixtyPercentWhite text. Tapping a title, or calling selectTab, moves the highlight and calls the
 * TabListener. A tap, and each bind of the first tab, also reports a screen view with the tab's
 * title to AppController. The containers and labels lists give updateHighlight access to every
 * bound tab by position.
 */
package gttv.views.show.adapter.title;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.util.ShowUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuTitleAdapter extends RecyclerView.Adapter<MenuTitleAdapter.TitleHolder> {

    private Activity activity;

    private TabListener listener;

    private ArrayList<String> titles;

    private int padding;

    private List<View> containers;

    private List<TextView> labels;

    public MenuTitleAdapter(Activity activity, TabListener listener, ArrayList<String> titles, int padding) {
        this.activity = activity;
        this.listener = listener;
        this.titles = titles;
        this.padding = padding;
        containers = new ArrayList<>();
        labels = new ArrayList<>();
    }

    @Override
    public int getItemCount(){
        return titles.size();
    }

    /**
     * Records the screen view first. It then clears every stored tab and highlights the holder
     * passed in, not the stored views at position.
     */
    private void onTitleClicked(int position, TitleHolder holder, View view) {
        AppController.getInstance().trackScreenView(titles.get(position));

        for (int i = 0; i < containers.size(); i++) {
            containers.get(i).setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            ShowUtils.setTextColorRes(activity, labels.get(i), R.color.sixtyPercentWhite);
        }

        ShowUtils.setTextColorRes(activity, holder.label, R.color.white);
        holder.itemView.setBackground(ContextCompat.getDrawable(activity, R.drawable.menu_title_background));

        listener.onTabSelected(position);
    }

    @Override
    public void onBindViewHolder(@NonNull TitleHolder holder, int position) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer division splits the screen width between the titles, minus the padding value run
        // through dpToPx. Example: with a 1080 px wide screen, 4 titles and dpToPx returning 20,
        // each label is 1080 / 4 - 20 = 250 px wide. titles is never empty here, since nothing is
        // bound when getItemCount is 0.
        int width = metrics.widthPixels / titles.size() - ShowUtils.dpToPx(activity,padding);
        // The label's height is taken from its maximum height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, holder.label.getMaxHeight());
        params.bottomMargin = ShowUtils.dpToPx(activity,12);
        params.topMargin = ShowUtils.dpToPx(activity,12);
        holder.label.setLayoutParams(params);
        holder.label.setGravity(Gravity.CENTER);
        holder.label.setText(titles.get(position));

        // containers and labels hold the views last bound at each position, so index i refers to
        // the same tab in both lists.
        ShowUtils.keepAt(containers, position, holder.container);
        ShowUtils.keepAt(labels, position, holder.label);

        // The first tab is highlighted and reported as a screen view each time it is bound, not
        // only the first time.
        if (position == 0) {
            ShowUtils.setTextColorRes(activity, holder.label, R.color.white);
            holder.itemView.setBackground(ContextCompat.getDrawable(activity, R.drawable.menu_title_background));
            AppController.getInstance().trackScreenView(titles.get(0));
        }

        holder.label.setOnClickListener(view -> {
            onTitleClicked(position, holder, view);
        });
    }

    @NonNull
    @Override
    public TitleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_title_item, parent, false);
        return new TitleHolder(view);
    }

    class TitleHolder extends RecyclerView.ViewHolder {

        View container;

        TextView label;

        TitleHolder(View itemView) {
            super(itemView);
            container = itemView;
            label = itemView.findViewById(R.id.menu_title);
        }
    }

    public interface TabListener {
        void onTabSelected(int position);
    }

    /**
     * Moves the highlight and notifies the listener. updateHighlight on its own only changes how
     * the tabs look.
     */
    public void selectTab(int position) {
        updateHighlight(position);
        listener.onTabSelected(position);
    }

    // Highlights the given tab, or the last one when the position is past the end.
    public void updateHighlight(int position) {
        for (int i = 0; i < containers.size(); i++) {
            containers.get(i).setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            ShowUtils.setTextColorRes(activity, labels.get(i), R.color.sixtyPercentWhite);
        }
        // Needs at least one bound tab, because the fallback reads index labels.size() - 1.
        // Example: with 3 tabs bound, position 5 highlights the tab at index 2.
        if(labels.size()>position) {
            ShowUtils.setTextColorRes(activity, labels.get(position), R.color.white);
            containers.get(position).setBackground(ContextCompat.getDrawable(activity, R.drawable.menu_title_background));
        }
        else{
            ShowUtils.setTextColorRes(activity, labels.get(labels.size()-1), R.color.white);
            containers.get(containers.size()-1).setBackground(ContextCompat.getDrawable(activity, R.drawable.menu_title_background));
        }
    }

}
