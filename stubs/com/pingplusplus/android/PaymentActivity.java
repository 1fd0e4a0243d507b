// A stand-in for the Ping++ payment SDK, which cannot be had here;
// its PaymentActivity answers unpaid unless a test chooses otherwise.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    /** Set only by a test: the pay_result of the next answer instead of "invalid" (unpaid). */
    public static String nextResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This answers at once; Ping++'s real screen first hands the charge to its payment
        // channel.
        String result = nextResult == null ? "invalid" : nextResult;
        nextResult = null;
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result)
                .putExtra("error_msg", "invalid".equals(result) ? "未安装支付组件" : "")
                .putExtra("extra_msg", ""));
        finish();
    }
}
