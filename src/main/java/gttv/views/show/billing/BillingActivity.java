/*
 * Runs a Google Play Billing purchase inside an activity that subclasses extend. onCreate builds
 * the billing client with this activity as purchase listener and connects, so startPurchase can
 * only work after onCreate. startPurchase stores the server transaction id, looks up the SKU as a
 * subscription or one-time item and launches the billing flow. The outcome returns through
 * onPurchasesUpdated. On success it consumes and acknowledges the first purchase, and the
 * acknowledgment callback authorizes the transaction with the server. Failures are shown to the
 * user and reported to the server under the same transaction id.
 */
package gttv.views.show.billing;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import gttv.views.show.api.TransactionAuthorizeFailed;
import gttv.views.show.api.TransactionAuthorizeSuccess;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.PaymentPlanObj;
import gttv.views.show.util.Logger;
import gttv.views.show.util.Preferences;
import gttv.views.show.util.ShowUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BillingActivity extends AppCompatActivity implements PurchasesUpdatedListener {

  private static String TAG = "IabService";
  private BillingClient billingClient;
  /**
   * Static, so every instance shares it and it keeps its value until the next startPurchase. While
   * it is empty, onPurchasesUpdated neither consumes purchases nor reports failures.
   */
  private static String transactionId = "";
  private ContentObj content;
  // Indexed by response code + 3
  private String responseCodeNames[] = {
          "SERVICE_TIMEOUT",
          "FEATURE_NOT_SUPPORTED",
          "SERVICE_DISCONNECTED",
          "OK",
          "USER_CANCELED",
          "SERVICE_UNAVAILABLE",
          "BILLING_UNAVAILABLE",
          "ITEM_UNAVAILABLE",
          "DEVELOPER_ERROR",
          "ERROR",
          "ITEM_ALREADY_OWNED",
          "ITEM_NOT_OWNED"
  };

  /**
   * Acts only when the purchase is PURCHASED and not yet acknowledged. dealWithPurchaseSuccess runs
   * only from this callback, which does not check billingResult.
   */
  private void acknowledgePurchase(final Purchase purchase) {
    //purchaseToken is obtained when a purchase is successful.
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
      @Override
      public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        dealWithPurchaseSuccess(purchase);
      }
    };
    // Pending purchases fall through here with nothing done, so no server authorization happens
    // for them.
    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
      if (!purchase.isAcknowledged()) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // The server report waits for this asynchronous response, so it happens after
        // acknowledgment and not on the purchase update itself.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
      }
    }
  }

  /**
   * Consuming a one-time item lets the same SKU be bought again; the consume result is ignored.
   */
  private void consumePurchase(final Purchase purchase) {

    ConsumeParams consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.getPurchaseToken())
            .build();


    ConsumeResponseListener listener = new ConsumeResponseListener() {
      @Override
      public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
      }
    };

    billingClient.consumeAsync(consumeParams, listener);
  }

  /**
   * Gives the server authorization call a non-empty order id, substituting "empty_order_id" when
   * the purchase has none.
   */
  private void dealWithPurchaseSuccess(Purchase purchase) {
    Logger.logInfo(TAG, "dealWithPurchaseSuccess = " + purchase);
    String orderId = purchase.getOrderId();
    if (TextUtils.isEmpty(orderId)) {
      orderId = "empty_order_id";
    }

    // Constructing this anonymous subclass is the whole call; no method is invoked on the object
    // afterwards.
    new TransactionAuthorizeSuccess(BillingActivity.this, transactionId, orderId, purchase.getOriginalJson()) {

      @Override
      public void onFailure(int code, String message) {
        Logger.logInfo(TAG, "calling TransactionAuthSuccessAPI.onError(code/message): " + code + "/" + message);
        // Kept for MainNewActivity.checkPendingPurchase, which retries the authorization.
        Preferences.UserPrefs.setUserString(BillingActivity.this, "purchase_info", purchase.getOriginalJson());
        // Saved next to purchase_info so that a later retry has both the purchase and its
        // transaction id.
        Preferences.UserPrefs.setUserString(BillingActivity.this, "vasc_text_id", transactionId);
        ShowUtils.showSnackbarOrToast(BillingActivity.this, message, Toast.LENGTH_SHORT);
      }

      @Override
      protected void onSuccess(JSONObject data, String message) {
        // The subclass hook runs before the toast and only after the server accepts the
        // transaction.
        BillingActivity.this.onTransactionComplete();
        ShowUtils.showSnackbarOrToast(BillingActivity.this, message, Toast.LENGTH_SHORT);
      }
    };
  }

  /**
   * Tells the server that the transaction startPurchase opened ended unpaid.
   */
  private void reportPurchaseFailed(String message) {
    // The empty onSuccess means the server's reply to the failure report is discarded.
    new TransactionAuthorizeFailed(BillingActivity.this, transactionId, message) {
      @Override
      protected void onSuccess(JSONObject response) {
      }
    };
  }

  /**
   * Empty hook that subclasses override; called only from the server-success path in
   * dealWithPurchaseSuccess.
   */
  protected void onTransactionComplete() {

  }


  @Override
  public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

    int responseCode = billingResult.getResponseCode(); // BillingClient.BillingResponseCode  [-3, +8]

    if (responseCode == BillingClient.BillingResponseCode.OK ||
            responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

      // Only the first purchase in the list is handled, and only if startPurchase has set a
      // transaction id.
      if (null != list && !transactionId.isEmpty() && list.size() > 0) {
        consumePurchase(list.get(0));
        acknowledgePurchase(list.get(0));
      }
    } else {

      // The code is shifted by 3 to index the names, e.g. USER_CANCELED (1) gives index 4 and
      // "USER_CANCELED", which is both shown and sent as the failure message.
      ShowUtils.showShortMessage(BillingActivity.this, responseCodeNames[billingResult.getResponseCode() + 3]);
      if (!transactionId.isEmpty()) {
        reportPurchaseFailed(responseCodeNames[billingResult.getResponseCode() + 3]);
      }

    }

  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Both callbacks do nothing, so startPurchase relies on the connection having finished setting
    // up before it is called.
    BillingClientStateListener clientStateListener = new

            BillingClientStateListener() {
              @Override
              public void onBillingServiceDisconnected() {
              }

              @Override
              public void onBillingSetupFinished(BillingResult billingResponseCode) {
                if (billingResponseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                  //The BillingClient is ready. You can query purchase or show a purchase flow.

                }
              }
            };

    // setListener(this) routes every purchase result to onPurchasesUpdated.
    billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases() // This is required to ensure your app can handle pending purchases.
            .setListener(this)
            .build();

    billingClient.startConnection(clientStateListener);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Both purchase types are queried on each resume, but both responses are ignored.
    if (billingClient != null) {
      billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult responseCode, @NonNull List<Purchase> list) {
        }
      });
      billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult responseCode, @NonNull List<Purchase> list) {
        }
      });
    }

  }

  /**
   * Stores txId before the SKU query so the later callbacks report under it. A quotaType of 1
   * queries a subscription; any other value, such as 0 or 2, queries a one-time item.
   */
  public void startPurchase(final String sku, String txId, PaymentPlanObj paymentPlan) {
    transactionId = (txId);
    content = content;
    
    List<String> skuList = new ArrayList<>();
    skuList.add(sku);

    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

    if (paymentPlan.quotaType == 1) {
      params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS); // SUBS
    } else {
      params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP); // INAPP
    }

    billingClient.querySkuDetailsAsync(
            params.build(),
            // 获取商品信息
            new SkuDetailsResponseListener() { // 商品信息
              @Override
              public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                // A null list shows the response code name and ends the transaction unpaid. An
                // empty list, or one with no entry matching sku, shows nothing.
                if (null != list) {

                  for (SkuDetails skuDetails : list) {
                    String toSku = skuDetails.getSku();

                    // Only the entry whose SKU equals the requested one launches the flow. The
                    // launch response code is read but discarded, since the result arrives in
                    // onPurchasesUpdated.
                    if (sku.equals(toSku)) {
                      BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                              .setSkuDetails(skuDetails)
                              .build();
                      billingClient.launchBillingFlow(BillingActivity.this, billingFlowParams).getResponseCode();

                    }

                  }
                } else {
                  ShowUtils.showShortMessage(BillingActivity.this, responseCodeNames[billingResult.getResponseCode() + 3]);
                  reportPurchaseFailed(responseCodeNames[billingResult.getResponseCode() + 3]);
                }
              }
            }); // 获取商品信息 end


  }





}
