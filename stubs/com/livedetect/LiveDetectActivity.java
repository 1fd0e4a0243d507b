// A stand-in for the liveness-detection SDK's screen, which cannot be had here (it needs a camera
// device): answers at once with a generated face photo.
package com.livedetect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class LiveDetectActivity extends Activity {
    /** Set by a test to choose the next answer only: a failed check, or the user backing out. */
    public static boolean nextPass = true, nextCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (nextCancel) {
            setResult(RESULT_CANCELED);
        } else {
            Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(0xE0, 0xC0, 0xA0));
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            Bundle result = new Bundle();
            result.putBoolean("check_pass", nextPass);
            result.putByteArray("pic_result", jpeg.toByteArray());
            setResult(RESULT_OK, new Intent().putExtra("result", result));
        }
        nextPass = true;
        nextCancel = false;
        finish();
    }
}
