package gttv.views.show.menu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import gttv.views.show.R;
import gttv.views.show.billing.BillingActivity;
import gttv.views.show.util.ShowUtils;

/**
 * One settings page, chosen by the "position" extra: -1 plans, 0 records, 1 news and notices, 2
 * Q&A, 3 explanation texts, 7 redeem code, 8 re-reads the member's plans (4, the devices, is
 * DeviceListActivity). A BillingActivity, so the plan list can buy in-app.
 */
public class SettingContentActivity extends BillingActivity {

    /**
     * Static, so QAFragment can retitle the page it is shown in.
     */
    public static TextView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_content);
        titleView = findViewById(R.id.title_view);
        titleView.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.back_button).setOnClickListener(view -> finish());

        Fragment fragment = null;
        switch (getIntent().getIntExtra("position", -1)) {
            case -1:
            case 0:
            case 1:
            case 3:
                // MenuTitleFragment reads parentMenuId, menuId and position from its arguments.
                fragment = new MenuTitleFragment();
                fragment.setArguments(getIntent().getExtras());
                break;
            case 2:
                fragment = new QAFragment();
                break;
            case 7:
                fragment = new RedeemFragment();
                break;
            case 8:
                ShowUtils.syncPlan(this, getIntent().getStringExtra("title"), "訂閱紀錄已更新");
                break;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
        }
    }

    /**
     * The payment page (ShowUtils.subscribeMemberPlan) answers with the menu whose plans to show:
     * parentMenuId or menuId, the arguments MenuTitleFragment reads, with no position, so plans.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            titleView.setText("優惠方案");
            Fragment fragment = new MenuTitleFragment();
            fragment.setArguments(data.getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
        }
    }
}
