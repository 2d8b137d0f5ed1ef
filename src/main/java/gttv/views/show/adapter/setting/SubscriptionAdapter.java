/*
 * Lists payment plans for purchase: every monthly plan and then every daily plan in one
 * RecyclerView, with a section heading on the first row of each group. Tapping a plan's button
 * takes one of three paths by cashflowPaymentType: 1 asks for confirmation and then sends a
 * PlanSubscribeRequest, 2 hands off to ShowUtils.subscribeMemberPlan, and 3 disables the button
 * and asks TransactionGetVascTxId for a transaction id before passing it to
 * BillingActivity.startPurchase. The Activity given at construction is used for dialogs and
 * requests and is finished once a subscription returns status 200.
 */
package gttv.views.show.adapter.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.api.PlanSubscribeRequest;
import gttv.views.show.api.TransactionGetVascTxId;
import gttv.views.show.analytics.AnalyticsEvents;
import gttv.views.show.billing.BillingActivity;
import gttv.views.show.service.object.PaymentPlanObj;
import gttv.views.show.service.object.VascTxObj;
import gttv.views.show.util.Logger;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.dialog.MessageDialogBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {

    /**
     * Both lists are read on every count and bind, so neither may be null; monthly plans take the
     * first positions and daily plans the rest.
     */
    public ArrayList<PaymentPlanObj> monthlyPlans;
    private Activity activity;

    public ArrayList<PaymentPlanObj> dailyPlans;

    class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        TextView planTitle;
        TextView channelTitle;
        TextView costText;
        TextView quantifierText;
        TextView subscriptionContent;
        Button planButton;

         SubscriptionViewHolder(View itemView){
            super(itemView);
            planTitle = itemView.findViewById(R.id.plan_title);
            channelTitle = itemView.findViewById(R.id.channel_title);
            costText = itemView.findViewById(R.id.cost_text);
            quantifierText = itemView.findViewById(R.id.quantifier_text);
            subscriptionContent = itemView.findViewById(R.id.subscription_content);
            planButton = itemView.findViewById(R.id.plan_button);
        }
    }

    public SubscriptionAdapter( Activity activity , ArrayList<PaymentPlanObj> monthlyPlans , ArrayList<PaymentPlanObj> dailyPlans){
        this.monthlyPlans =  monthlyPlans;
        this.dailyPlans = dailyPlans;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // For example, 3 monthly and 2 daily plans give 5 rows: positions 0 to 2 are monthly plans
        // and 3 to 4 are daily plans 0 and 1.
        return monthlyPlans.size() + dailyPlans.size();
    }

    /**
     * Passes the plan's name, session id and credit-card page code to ShowUtils; this is the path
     * for payment type 2.
     */
    private void openPlan(Context context , PaymentPlanObj plan){
        ShowUtils.subscribeMemberPlan(context , plan.name , plan.sessionId ,
                plan.redirectCreditCardPageCode);
    }

    private void onConfirmPurchase(PaymentPlanObj plan, DialogInterface dialogInterface, int i ){
        subscribeMemberPlan(activity , plan);
    }

    /**
     * Only builds the request; both of its callbacks re-enable the button disabled in onPlanClick.
     * On success the purchase is tracked as IAB and, if the context is a BillingActivity, started
     * with both transaction ids; on failure the returned message is shown.
     */
    private void purchaseByApp( Context context , PaymentPlanObj plan , Button  btn){
        new TransactionGetVascTxId(context , plan.planId ,plan.cashflowId , 3 , plan.sessionId) {
            @Override
            protected void onSuccess(JSONObject response, String paymentTransactionID) {
                // enable button , Do purchase
                btn.setEnabled(true);
                VascTxObj vascTxObj = new VascTxObj(response);
                AppController.getInstance().trackPurchaseEvent(plan , AnalyticsEvents.PurchaseType.IAB , plan.name);
                if ( context instanceof BillingActivity){
                    ((BillingActivity) context).startPurchase(paymentTransactionID , vascTxObj.vascTxId , plan);
                }
            }

            @Override
            protected void onFailure(int statusCode , String message) {
                btn.setEnabled(true);
                Toast.makeText(context , message , Toast.LENGTH_LONG).show();
            }
        };
    }

    private void onPlanClick(PaymentPlanObj plan , SubscriptionViewHolder holder , View view){
        // A payment type outside 1 to 3 makes the click do nothing.
        switch ( plan.cashflowPaymentType ){
            case 1 :
                // show message
                MessageDialogBuilder builder = new MessageDialogBuilder(activity);
                builder.setMessage("您確定要購買" + plan.name + "嗎?");
                builder.setPositiveButton(activity.getString(R.string.ok),
                        (dialogInterface, i) -> onConfirmPurchase(plan , dialogInterface ,  i ));
                builder.setNegativeButton(R.string.cancel);
                builder.show();
                break;
            case 2 :
                openPlan(activity , plan);
                break;
            case 3 :
                // iab : disable button
                holder.planButton.setEnabled(false);
                purchaseByApp(activity , plan , holder.planButton);
                break;
        }
    }

    private void subscribeMemberPlan( Context context , PaymentPlanObj plan ){
        new PlanSubscribeRequest(context , plan.planId , -1 , -1 ) {
            @Override
            protected void onSuccess(JSONObject response , String paymentTransactionID) {
                Logger.logInfo( "PlanListAdapter", "memberPlanSubscribe response : " + response );
                // A missing status reads as 0 and a missing message as empty; the toast shows
                // whatever message came back, and only status 200 closes the activity.
                int status = response.optInt( "status", 0 );
                String message = response.optString( "message", "" );
                Toast.makeText( context, message, Toast.LENGTH_SHORT ).show();
                if ( status == 200 ) {
                    activity.finish();
                }

            }

            @Override
            protected void onFailure( int statusCode , String message ) {
                super.onFailure( statusCode , message);
                Logger.logDebug( "PlanListAdapter", "memberPlanSubscribe response : " + message );
                Toast.makeText( context, statusCode + ", " +  message, Toast.LENGTH_SHORT ).show();
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull SubscriptionViewHolder holder, int position) {
        PaymentPlanObj plan;

        // Positions below the monthly count map straight to monthlyPlans, and later positions
        // subtract that count. With no monthly plans the subtraction is of 0, so both inner
        // branches pick the same daily plan.
        if ( position < monthlyPlans.size()  ) {
            plan = monthlyPlans.get(position);
        }else{
            if ( monthlyPlans.size() != 0 ){
                plan = dailyPlans.get(position - monthlyPlans.size());
            }else{
                plan = dailyPlans.get(position);
            }
        }

        // Headings go on the first monthly row ("月租", quantifier "月") and the first daily row
        // ("計次", quantifier "天"); with 3 monthly plans that is positions 0 and 3, and with none it
        // is position 0 only. Every other row hides the heading.
        if ( monthlyPlans.size() != 0 && position == 0 ){
            holder.planTitle.setVisibility(View.VISIBLE);
            holder.planTitle.setText("月租");
            holder.quantifierText.setText("月");
        }else if( monthlyPlans.size() != 0 && position - monthlyPlans.size() == 0) {
            holder.planTitle.setVisibility(View.VISIBLE);
            holder.planTitle.setText("計次");
            holder.quantifierText.setText("天");
        }
        else if ( monthlyPlans.size() == 0 && position == 0){
            // only daily plans
            holder.planTitle.setVisibility(View.VISIBLE);
            holder.planTitle.setText("計次");
            holder.quantifierText.setText("天");
        }
        else{
            holder.planTitle.setVisibility(View.GONE);
        }
        holder.channelTitle.setText(plan.name);
        holder.costText.setText( String.valueOf(plan.price));
        holder.subscriptionContent.setText(plan.description);
        // The button label follows the same payment type that onPlanClick uses to choose the
        // purchase path.
        switch (plan.cashflowPaymentType){
            case 1:
                holder.planButton.setText("電信帳單");
                break;
            case 2:
                holder.planButton.setText("信用卡購買");
                break;
            case 3:
                holder.planButton.setText("APP購買");
                break;
        }

        // Copied to a final local because plan is assigned in several branches and a lambda can
        // capture only effectively final variables.
        PaymentPlanObj finalObject = plan;
        holder.planButton.setOnClickListener(view -> onPlanClick(finalObject , holder , view));
    }

    @NonNull
    @Override
    public SubscriptionViewHolder onCreateViewHolder( @NonNull ViewGroup parent,  int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_item,  parent, false);
        return new SubscriptionViewHolder(view);
    }

}
