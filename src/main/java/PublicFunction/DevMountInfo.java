/*
 * Lazily created singleton that reports storage roots. init must run with a context before
 * getExternalSDCardPath can find anything, while getSDCardPath depends only on the mount state of
 * the primary external storage.
 */
package PublicFunction;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 存储器信息：手机存储（主外部存储）与外置 SD 卡的路径，不存在时为 null
 */
public class DevMountInfo {
	private static DevMountInfo instance;
	private Context context;

	private DevMountInfo() {
	}

	public static DevMountInfo getInstance() {
		if (instance == null) {
			instance = new DevMountInfo();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 手机存储路径，未挂载时为 null
	 */
	public String getSDCardPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 外置 SD 卡路径（第二个外部存储卷的根），没有时为 null
	 */
	public String getExternalSDCardPath() {
		if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return null;
		File[] dirs = context.getExternalFilesDirs(null);
		// Index 0 is the primary volume, so the loop starts at 1 and takes the first secondary
		// volume that is available (not null).
		for (int i = 1; i < dirs.length; i++) {
			if (dirs[i] != null) {
				String path = dirs[i].getPath();
				int end = path.indexOf("/Android/data/");
				// Cuts off the app-specific part, so /storage/sdcard1/Android/data/pkg/files
				// becomes /storage/sdcard1.
				return end > 0 ? path.substring(0, end) : path;
			}
		}
		return null;
	}
}
