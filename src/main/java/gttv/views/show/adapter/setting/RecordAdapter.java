/*
 * Lists a user's subscription records in a RecyclerView and turns taps on a row into web pages,
 * analytics events or a plan cancellation. onBindViewHolder fills a row from a SubscriptionObj and
 * attaches one RecordClickListener, bound to that record, to three of the row's views. onClick
 * then branches on the id of the tapped view. A cancel confirmed by a user of type 1 goes through
 * cancelPlan. That method calls the cancel API, shows the result in a dialog and, on status 200,
 * removes the plan from the shared items list. Users of other types are sent to a web page
 * instead.
 */
package gttv.views.show.adapter.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.analytics.AnalyticsEvents;
import gttv.views.show.api.SubscriptionCancelRequest;
import gttv.views.show.service.object.SubscriptionObj;
import gttv.views.show.util.Preferences;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.dialog.MessageDialogBuilder;
import gttv.views.show.view.webview.WebViewActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {
    /**
     * Set once at construction. When true, every row hides its date and more button and shows the
     * cancel layout.
     */
    private boolean compactMode;
    /**
     * Serves as the context for dialogs, resources and preferences, and starts every web screen.
     * cancelPlan also sets its result and finishes it.
     */
    private Activity activity;
    /**
     * The caller's list is kept by reference, not copied, so cancelPlan removes items from that
     * same list.
     */
    public ArrayList<SubscriptionObj> items;


    public RecordAdapter(Activity activity, ArrayList<SubscriptionObj> items, boolean compactMode) {
        this.items = items;
        this.activity = activity;
        this.compactMode = compactMode;
    }

    /**
     * Builds a SubscriptionCancelRequest for planId, and its callbacks do the rest. On success the
     * dialog shows the server's message, except at status 200, where a fixed success text replaces
     * it. Confirming the dialog sets result code 404 and finishes the activity, whatever the
     * status was.
     */
    private void cancelPlan(int planId) {
        new SubscriptionCancelRequest(activity, "android 退租", planId) {
            @Override
            protected void onSuccess(JSONObject jSONObject) {
                // optInt returns 0 when "status" is absent, so such a response counts as not
                // successful and the server message is shown as is.
                int status = jSONObject.optInt("status");
                String message = jSONObject.optString("message");
                if (status == 200) {
                    message = "您已退租成功！！有更優惠訊息片單及促銷再通知您參考。";
                }
                MessageDialogBuilder builder = new MessageDialogBuilder(activity) {
                    @Override
                    public void onConfirmed() {
                        super.onConfirmed();
                        activity.setResult(404);
                        activity.finish();
                    }
                };
                builder.setTitle(message);
                builder.setPositiveButton(R.string.ok);
                builder.showStyledDialog(builder.create());

                // The dialog is already on screen when the row is removed. Only the first item
                // with a matching planId is removed, and break ends the loop right after, so no
                // index is shifted mid-scan.
                if (status == 200) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).planId == planId) {
                            items.remove(i);
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            @Override
            protected void onFailure(int i, String str) {

            }
        };
    }

    @Override
    public int getItemCount() {
        // Reads items directly, so a removal made in cancelPlan shows up once notifyDataSetChanged
        // runs.
        return this.items.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull RecordViewHolder recordViewHolder, int position) {
        SubscriptionObj subscriptionRecord = this.items.get(position);
        // compactMode never changes, so every holder gets the same visibility. In non-compact mode
        // the visibilities from the layout are left alone.
        if (compactMode) {
            recordViewHolder.timeText.setVisibility(View.GONE);
            recordViewHolder.moreButton.setVisibility(View.GONE);
            recordViewHolder.cancelLayout.setVisibility(View.VISIBLE);
        }
        // A non-empty name wins; otherwise pName is shown. name is read without a null check, so
        // it must not be null.
        if (subscriptionRecord.name.length() > 0) {
            recordViewHolder.titleText.setText(subscriptionRecord.name);
        } else {
            recordViewHolder.titleText.setText(subscriptionRecord.pName);
        }
        // Status styling runs only on API 23 and above; on older versions the background and text
        // colour are left as they were. A status containing 中 gets the selected background and the
        // recordTitle colour; any other status gets the unselected background and
        // thirtyPercentWhite.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (subscriptionRecord.status.contains("中")) {
                recordViewHolder.statusText.setBackground(activity.getDrawable(R.drawable.status_select_background));
                recordViewHolder.statusText.setTextColor(ContextCompat.getColor(activity, R.color.recordTitle));
            } else {
                recordViewHolder.statusText.setBackground(activity.getDrawable(R.drawable.status_unselect_background));
                recordViewHolder.statusText.setTextColor(ContextCompat.getColor(activity, R.color.thirtyPercentWhite));
            }
        }

        recordViewHolder.statusText.setText(subscriptionRecord.status);
        // Each date is the part before the first space of the first non-empty source:
        // startDateTime over beginDate, and endDateTime over endDate. For example, "A B" becomes
        // "A". If both sources are empty the date stays "", so the label shows nothing on that
        // side of "~".
        String startDate = "";
        String endDate = "";
        if (subscriptionRecord.startDateTime.length() > 0) {
            startDate = subscriptionRecord.startDateTime.split(" ")[0];
        } else if (subscriptionRecord.beginDate.length() > 0) {
            startDate = subscriptionRecord.beginDate.split(" ")[0];
        }
        if (subscriptionRecord.endDateTime.length() > 0) {
            endDate = subscriptionRecord.endDateTime.split(" ")[0];
        } else if (subscriptionRecord.endDate.length() > 0) {
            endDate = subscriptionRecord.endDate.split(" ")[0];
        }
        recordViewHolder.timeText.setText("起訖日 " + startDate + "~" + endDate);
        // A new listener on each bind captures this record, so a recycled holder never acts on the
        // row it showed before. The same instance serves the more button, the carrier text and the
        // cancel button.
        recordViewHolder.clickListener = new RecordClickListener(subscriptionRecord);
        recordViewHolder.moreButton.setOnClickListener(recordViewHolder.clickListener);
        recordViewHolder.carrierText.setOnClickListener(recordViewHolder.clickListener);
        recordViewHolder.cancelPlanButton.setOnClickListener(recordViewHolder.clickListener);

    }

    @Override
    @NonNull
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself. The parent is
        // passed only so the layout params resolve.
        return new RecordViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.record_item, viewGroup, false));
    }


    /**
     * Looks up the row's views once per inflated layout. clickListener holds the listener from the
     * latest bind.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView statusText;
        TextView carrierText;
        TextView timeText;
        Button moreButton;
        Button cancelPlanButton;
        RecordClickListener clickListener;
        RelativeLayout cancelLayout;

        RecordViewHolder(View view) {
            super(view);
            cancelLayout = view.findViewById(R.id.cancel_layout);
            titleText = view.findViewById(R.id.record_title);
            statusText = view.findViewById(R.id.status_text);
            carrierText = view.findViewById(R.id.carrier_text);
            timeText = view.findViewById(R.id.time_text);
            moreButton = view.findViewById(R.id.more_view);
            cancelPlanButton = view.findViewById(R.id.cancel_plan_button);

        }
    }

    /**
     * record is fixed at creation, so every branch acts on the subscription of the row it was
     * bound to.
     */
    public class RecordClickListener implements View.OnClickListener {
        private final SubscriptionObj record;

        public RecordClickListener(SubscriptionObj subscriptionRecord) {
            this.record = subscriptionRecord;
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            // Dispatches on the tapped view's id. Any id other than the three cases does nothing.
            switch (view.getId()) {
                case R.id.carrier_text:
                    Intent intent = new Intent();
                    intent.putExtra("message", "");
                    intent.setClass(activity, WebViewActivity.class);
                    activity.startActivity(intent);
                    break;
                case R.id.cancel_plan_button:
                    // onConfirmed runs when the OK button is pressed. Because setCancelable(false)
                    // is set below, the dialog can't be dismissed by tapping outside it or
                    // pressing back.
                    MessageDialogBuilder dialog = new MessageDialogBuilder(activity) {
                        @Override
                        public void onConfirmed() {
                            // User type 1 cancels through the API in cancelPlan. Every other type
                            // is sent to the member settings page in the web screen.
                            if (Preferences.UserPrefs.getType(activity) == 1) {
                                cancelPlan(record.planId);
                            } else {
                                Intent intent = new Intent();
                                String apiUrl;
                                // substring(7) drops the first seven characters of the stored
                                // token. A token shorter than seven characters throws
                                // StringIndexOutOfBoundsException.
                                String accessToken = Preferences.UserPrefs.getAccessToken(activity).substring(7);
                                int environment = Preferences.AppPrefs.getApiEnvironment(AppController.getInstance());
                                // Environment 0 picks the first base address. Both 1 and any other
                                // value pick the stage address.
                                if (environment == 0) {
                                    apiUrl = "https://api.vendor.example/sso_site_v5/";
                                } else if (environment == 1) {
                                    apiUrl = "https://api-stage.vendor.example/sso_site_v5/";
                                } else {
                                    apiUrl = "https://api-stage.vendor.example/sso_site_v5/";
                                }
                                // The page address gets the trimmed access token, the UUID and the
                                // SSO token appended as query parameters, in that order, by plain
                                // string concatenation.
                                intent.putExtra("message", apiUrl + "out/memberInfoSetting.jsp?token=" + accessToken + "&uuid=" + Preferences.UserPrefs.getUuid(activity) + "&cptoken=" + Preferences.UserPrefs.getSsoToken(activity));
                                intent.setClass(activity, WebViewActivity.class);
                                activity.startActivity(intent);
                            }
                        }
                    };
                    ShowUtils.setupMessageDialog(dialog, activity.getString(R.string.cancel_plan), "", R.string.ok, R.string.cancel);
                    dialog.setCancelable(false);
                    dialog.showStyledDialog(dialog.create());
                    break;
                case R.id.more_view:
                    // Same seven-character trim as the cancel path, here reading the token through
                    // the application instance.
                    String accessToken = Preferences.UserPrefs.getAccessToken(AppController.getInstance()).substring(7);
                    Intent i = new Intent(activity, WebViewActivity.class);
                    // record.type picks the page: 1 shows monthly records, 2 shows count records,
                    // and 3 or any other value shows the redeem page. Type 3 and the rest differ
                    // only in the analytics label.
                    if (record.type == 1) {
                        AppController.getInstance().trackActionEvent(AnalyticsEvents.EventNames.more, "月租記錄");
                        i.putExtra("title", activity.getResources().getString(R.string.monthly_records));
                        i.putExtra("message", ShowUtils.buildApiUrl("subscription/month.jsp?token=") + accessToken);
                    } else if (record.type == 2) {
                        AppController.getInstance().trackActionEvent(AnalyticsEvents.EventNames.more, "計次記錄");
                        i.putExtra("title", activity.getResources().getString(R.string.count_records));
                        i.putExtra("message", ShowUtils.buildApiUrl("subscription/count.jsp?token=") + accessToken);
                    } else {
                        if (record.type == 3) {
                            AppController.getInstance().trackActionEvent(AnalyticsEvents.EventNames.more, "序號兌換");
                        } else {
                            AppController.getInstance().trackActionEvent(AnalyticsEvents.EventNames.more, "免費序號");
                        }
                        i.putExtra("title", activity.getResources().getString(R.string.redeem_exchange));
                        i.putExtra("message", ShowUtils.buildRedeemUrl(activity));
                    }
                    activity.startActivity(i);
                    // The new screen slides in from the right while this one fades out.
                    activity.overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
                    break;
            }
        }
    }
}
