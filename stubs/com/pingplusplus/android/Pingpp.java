// A stand-in for the Ping++ payment SDK, which cannot be had here;
// its PaymentActivity answers unpaid unless a test chooses otherwise.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 0x4750;

    /** Opens the payment screen; its answer comes to activity.onActivityResult. No payment is
     *  taken here, so the charge is not read. Safe to call from any thread. */
    public static void createPayment(Activity activity, String charge) {
        activity.runOnUiThread(() ->
                activity.startActivityForResult(new Intent(activity, PaymentActivity.class), REQUEST_CODE_PAYMENT));
    }
}
