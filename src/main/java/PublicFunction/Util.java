/*
 * Encodes a bitmap as PNG bytes. The quality value 100 has no effect on lossless PNG, and with
 * needRecycle set the caller must not use bmp afterwards.
 */
package PublicFunction;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {
	/**
	 * 将位图压缩为 PNG 字节数组（用作分享缩略图），needRecycle 为 true 时回收原位图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
