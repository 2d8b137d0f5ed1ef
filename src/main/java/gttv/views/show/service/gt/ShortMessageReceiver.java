/*
 * Watches incoming SMS for the registration message and, when one is found, cuts out the code and
 * hands it to the app through AppController.forwardToRegister.
 */
package gttv.views.show.service.gt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsMessage;

import gttv.views.show.AppController;

public class ShortMessageReceiver extends BroadcastReceiver {

    public static final String TAG = ShortMessageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Object pdus = intent.getExtras().get("pdus");
        if (pdus != null) {
            SmsMessage message;
            // On API 23 and above the format argument is required, and 3gpp selects GSM PDU
            // decoding. Only the first PDU in the array is decoded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                message = SmsMessage.createFromPdu((byte[]) ((Object[]) pdus)[0], "3gpp");
            } else {
                message = SmsMessage.createFromPdu((byte[]) ((Object[]) pdus)[0]);
            }
            String body = message.getMessageBody();
            // Only messages containing the registration phrase are acted on; all others are
            // ignored.
            if (body.contains("Nova行動電視會員的註冊")) {
                // The six-character code follows the eight-character marker phrase
                int index = body.indexOf("服務啟用驗證碼為");
                // The code spans offsets index+8 up to index+14 exclusive, e.g. a marker at 20
                // gives characters 28 through 33.
                String otp = body.substring(index + 8, index + 14);
                AppController.getInstance().forwardToRegister(otp);
            }
        }
    }
}
