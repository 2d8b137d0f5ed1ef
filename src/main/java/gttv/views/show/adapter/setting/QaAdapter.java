/*
 * Shows a two-level question-and-answer list: each FirstLayerObj becomes a titled row whose nested
 * RecyclerView, filled by QaItemAdapter, lists its SecondLayerObj entries. Tapping a row fades its
 * nested list in or out and flips its arrow. Tapping an entry whose redirection URL or subtitle
 * matches fixed markers calls the QaListener given to the outer adapter, which the inner adapter
 * reaches because it is a non-static inner class. Entry views are built in code rather than
 * inflated.
 */
package gttv.views.show.adapter.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.R;
import gttv.views.show.service.object.FirstLayerObj;
import gttv.views.show.service.object.SecondLayerObj;

import java.util.ArrayList;

public class QaAdapter extends RecyclerView.Adapter<QaAdapter.QaViewHolder> {

    private Context context;
    private ArrayList<FirstLayerObj> items;
    /**
     * Called from QaItemAdapter.onItemClick; it is the only way an entry click reaches code
     * outside this adapter.
     */
    private QaListener listener;

    public QaAdapter(Context context, ArrayList<FirstLayerObj> items , QaListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public long getItemId(int position){
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull QaViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).firstLayerTitle);
        // Each bind builds a new inner adapter and layout manager for this row's entries and
        // resets the list to shown at full alpha, so a recycled row starts expanded whatever state
        // its last use left.
        QaItemAdapter itemAdapter = new QaItemAdapter(context , items.get(position).secondLayers);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        holder.recyclerView.setLayoutManager(manager);
        holder.recyclerView.setAdapter(itemAdapter);
        holder.recyclerView.animate().translationY(0).alpha(1).setDuration(300);
        holder.recyclerView.setVisibility(View.VISIBLE);

        holder.itemView.setOnClickListener( view ->{
            // Visibility decides the direction: a gone list is made visible at the start of the
            // fade-in, and a shown one is set GONE only when the fade-out ends, so it fades rather
            // than vanishing at once. translationY stays 0, so only alpha changes.
            if ( holder.recyclerView.getVisibility() == View.GONE ) {
                holder.recyclerView.animate().translationY(0).alpha(1).setDuration(300)
                        .withStartAction( () -> holder.recyclerView.setVisibility(View.VISIBLE));
            }else{
                holder.recyclerView.animate().translationY(0).alpha(0).setDuration(300)
                        .withEndAction( () -> holder.recyclerView.setVisibility(View.GONE));
            }
            // rotationXBy adds 180 degrees around the X axis on each tap, so two taps turn the
            // arrow back to where it began.
            holder.arrowView.animate().rotationXBy(180).setDuration(300);
        });
    }


    @NonNull
    @Override
    public QaViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.qa_content_list_item, parent,false);
        return new QaViewHolder(view);
    }

    public class QaViewHolder extends RecyclerView.ViewHolder{

        public TextView titleView;
        public ImageView arrowView;
        public RecyclerView recyclerView;

        public QaViewHolder(@NonNull View itemView){
            super(itemView);
            titleView = itemView.findViewById(R.id.title_view);
            arrowView = itemView.findViewById(R.id.arrow_down);
            recyclerView = itemView.findViewById(R.id.qa_content_recycler);
        }
    }

    public class QaItemAdapter extends RecyclerView.Adapter<QaItemAdapter.ItemViewHolder> {
        private Context context;
        private ArrayList<SecondLayerObj> items;

        private QaItemAdapter(Context context , ArrayList<SecondLayerObj> items ){
            this.context = context;
            this.items = items;
        }

        private void onItemClick(int position , View view){
            // An entry fires the listener if its redirection URL contains either the in/ or out/
            // QA_android.html token path, or its subtitle contains "退租"; any other entry does
            // nothing when tapped.
            if ( items.get(position).redirectionUrl.contains("in/QA_android.html?token=") ||
                    items.get(position).redirectionUrl.contains("out/QA_android.html?token=") ||
                    items.get(position).subtitle.contains("退租")){
                listener.onAction();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.titleView.setText(items.get(position).subtitle);
            holder.contentView.setText(items.get(position).content);
            holder.itemView.setClickable(true);
            holder.itemView.setOnClickListener(view->onItemClick(position , view));
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Built in code as a vertical LinearLayout holding the title, the content and a
            // divider, in that order, which ItemViewHolder relies on when it reads children 0 and
            // 1. Margins and padding here are in pixels, while setTextSize takes sp.
            LinearLayout linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = 5;

            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);

            title.setTextSize(18f);
            title.setTextColor(ContextCompat.getColor(context , R.color.white));
            title.setPadding(0 , 0 , 0 , 5 );

            TextView content = new TextView(context);
            content.setTextSize(14f);
            content.setTextColor(ContextCompat.getColor(context , R.color.epgTitleDividerColor));

            // An ImageView with only a background colour and 1-pixel height serves as the divider
            // line; its 40-pixel bottom margin spaces one entry from the next.
            View view = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.rightMargin = 5;
            params.bottomMargin = 40 ;
            view.setLayoutParams(params);
            view.setBackgroundColor(ContextCompat.getColor(context , R.color.epgTitleDividerColor));

            linearLayout.addView(title);
            linearLayout.addView(content);
            linearLayout.addView(view);

            return new ItemViewHolder(linearLayout);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView contentView;

            public ItemViewHolder(View itemView){
                super(itemView);
                LinearLayout linearLayout = (LinearLayout) itemView;
                // Children are found by index, so changing the addView order in onCreateViewHolder
                // would make these casts pick the wrong view or fail.
                titleView = (TextView) linearLayout.getChildAt(0);
                contentView = (TextView) linearLayout.getChildAt(1);
            }
        }
    }

    public interface QaListener{
        void onAction();
    }
}
