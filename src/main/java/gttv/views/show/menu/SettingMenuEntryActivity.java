package gttv.views.show.menu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.R;
import gttv.views.show.adapter.setting.SettingMenuAdapter;

/**
 * The settings menu opened by the main screen's menu button: the entries of SettingMenuAdapter,
 * which open SettingContentActivity with request code 404 (the devices entry, DeviceListActivity).
 */
public class SettingMenuEntryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_menu);
        ImageButton backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> finish());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SettingMenuAdapter(this));
    }

    /**
     * RecordAdapter answers 404 once a subscription is cancelled: the records are opened again, so
     * the cancelled one is seen gone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 404 && resultCode == 404) {
            Intent intent = new Intent(this, SettingContentActivity.class);
            intent.putExtra("position", 0);
            intent.putExtra("title", "訂閱紀錄");
            startActivityForResult(intent, 404);
        }
    }
}
