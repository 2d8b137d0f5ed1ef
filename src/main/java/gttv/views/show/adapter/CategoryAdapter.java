/*
 * Shows a list of menu entries as rows of two buttons, row n taking entries 2n and 2n+1. Each
 * bound button carries its list index in a PositionTag. A click reads that index back, marks that
 * single entry as selected, redraws every row, logs an analytics event with the entry's name and
 * asks a hosting PlayerActivity to open that menu. The items list is held by reference and its
 * selected fields are rewritten in place.
 */
package gttv.views.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.analytics.AnalyticsEvents;
import gttv.views.show.player.PlayerActivity;
import gttv.views.show.service.object.MenuObj;
import gttv.views.show.service.object.PositionTag;
import gttv.views.show.ui.MediaButtonStyles;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    public static final String TAG = "f";
    private Context context;
    private ArrayList<MenuObj> items;

    public CategoryAdapter(Context context, ArrayList<MenuObj> items) {
        this.context = context;
        this.items = items;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        final View root;
        final Button leftButton;
        final Button rightButton;

        CategoryViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.leftButton = itemView.findViewById(R.id.button_left);
            this.rightButton = itemView.findViewById(R.id.button_right);
        }
    }

    @Override
    public int getItemCount() {
        // Halving rounds down, so the list needs an even size: with 5 entries there are 2 rows and
        // the fifth entry is never shown. Entries with menuId -1 can fill out the last row.
        return this.items.size() >> 1;
    }

    private void onButtonClick(View v) {
        // The tag holds the list index, not the row: a click on the right button of row 2 gives 5.
        PositionTag tag = (PositionTag)v.getTag();
        setSelectedIndex(tag.position);
        AppController.getInstance().trackClickWithContent(AnalyticsEvents.EventNames.playerCategory, this.items.get(tag.position).menuName);

        // Only a PlayerActivity context opens the menu. In any other host the click still updates
        // the selection and sends the analytics event.
        if (this.context instanceof PlayerActivity) {
            PlayerActivity playerActivity = (PlayerActivity) CategoryAdapter.this.context;

            playerActivity.openMenu(this.items.get(tag.position));
        }
    }

    /**
     * index is the list index stored for the click handler. Styling follows menu.isSelected(), so
     * a rebind after setSelectedIndex shows the new state.
     */
    private void bindButton(Button button, MenuObj menu, int index) {
        PositionTag tag = new PositionTag();
        tag.position = index;
        button.setTag(tag);
        button.setText(menu.menuName);
        MediaButtonStyles.setGenreIcon(context, button, menu.menuName);

        MediaButtonStyles.tintCompoundDrawable(context, menu.isSelected(), button, 0);
        button.setTextColor(menu.isSelected() ?
            ContextCompat.getColorStateList(this.context, R.color.green_button_selected_color) :
            ContextCompat.getColorStateList(this.context, R.color.green_button_default_color));
        button.setOnClickListener((view) -> { onButtonClick(view); } );
    }

    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        // Row n maps to list entries 2n and 2n+1, e.g. row 3 reads entries 6 and 7.
        final MenuObj leftItem = this.items.get(position << 1);
        final MenuObj rightItem = this.items.get((position << 1) + 1);

        // menuId -1 marks an empty slot. Its button stays invisible but keeps its space and is
        // not bound.
        if (leftItem.menuId != -1) {
            holder.leftButton.setVisibility(View.VISIBLE);
            this.bindButton(holder.leftButton, leftItem, position << 1);
        } else {
            holder.leftButton.setVisibility(View.INVISIBLE);
        }

        if (rightItem.menuId != -1) {
            holder.rightButton.setVisibility(View.VISIBLE);
            this.bindButton(holder.rightButton, rightItem, (position << 1) + 1);
        } else {
            holder.rightButton.setVisibility(View.INVISIBLE);
        }
    }

    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        final View root = inflater.inflate(R.layout.linear_layout_category_item, parent, false);

        return new CategoryViewHolder(root);
    }

    public void setSelectedIndex(final int index) {
        for (int i=0 ; i < this.items.size() ; i++) {
            // An index outside 0..size-1 clears every selection, since no i matches it.
            this.items.get(i).selected = index == i ? 1 : 0;
        }
        notifyDataSetChanged();
    }
}
