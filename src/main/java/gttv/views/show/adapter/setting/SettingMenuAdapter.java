/*
 * Shows a fixed menu of nine settings entries and opens the matching screen when one is tapped.
 * Each row takes its icon and title from two parallel arrays at the same position. Tapping passes
 * that position to openContent, which starts DeviceListActivity for position 4 and
 * SettingContentActivity for every other position.
 */
package gttv.views.show.adapter.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.R;
import gttv.views.show.menu.SettingContentActivity;
import gttv.views.show.setting.DeviceListActivity;

public class SettingMenuAdapter extends RecyclerView.Adapter<SettingMenuAdapter.MenuViewHolder> {
    private Context context;
    /**
     * iconIds and titles are parallel: entry n uses iconIds[n] and titles[n]. The row count comes
     * from titles, so iconIds must be at least as long or binding throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] iconIds = {R.drawable.ic_orderrecord, R.drawable.ic_notification, R.drawable.ic_qa, R.drawable.ic_about, R.drawable.ic_setting_mgr, R.drawable.ic_about_type, R.drawable.snake, R.drawable.ic_serial, R.drawable.ic_rebooking};
    private String[] titles = {"訂閱紀錄", "訊息通知", "常見Q&A", "說明", "裝置管理", "跨螢服務", "聯繫客服", "序號兌換","訂閱紀錄重整"};

    public SettingMenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * The context must be an Activity, or the cast throws. The content screen (the device list for
     * position 4) receives the position and title and is started with request code 404.
     */
    private void openContent(int position, View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        // The title is read from the same array that labels the row, so the content screen shows
        // the tapped entry's name.
        bundle.putString("title", this.titles[position]);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this.context, position == 4 ? DeviceListActivity.class : SettingContentActivity.class);
        ((Activity) this.context).startActivityForResult(intent, 404);
    }

    @Override
    public int getItemCount() {
        return this.titles.length;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder menuViewHolder, int position) {
        menuViewHolder.icon.setImageResource(this.iconIds[position]);
        menuViewHolder.name.setText(this.titles[position]);
        // The lambda captures position at bind time. The menu never changes, so the captured
        // position always matches the row.
        menuViewHolder.itemView.setOnClickListener(v -> openContent(position, v));
    }

    @Override
    @NonNull
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates with the context given to the adapter, not the parent's context.
        return new MenuViewHolder(LayoutInflater.from(this.context).inflate(R.layout.setting_menu_item, viewGroup, false));
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public MenuViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.setting_img);
            this.name = view.findViewById(R.id.setting_name);
        }
    }
}
