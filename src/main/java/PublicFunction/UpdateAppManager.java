/*
 * The update runs in three stages. checkUpdateInfo asks the user; showDownloadDialog opens a
 * non-cancelable progress bar and starts a worker thread; downloadApk streams apkUrl into a fixed
 * file in primary external storage. Progress and the final result are posted to a main-looper
 * Handler, since the dialog and toast may only be touched there. On success the system installer
 * opens on the saved file; otherwise a toast reports the failure.
 */
package PublicFunction;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用更新：提示有新版本，确认后带进度下载安装包到存储卡，完成后打开安装界面
 */
public class UpdateAppManager {
	private Context context;
	private String apkUrl;
	/**
	 * The file name is fixed, so each download overwrites the previous one.
	 */
	private File apkFile = new File(Environment.getExternalStorageDirectory(), "update.apk");
	private ProgressDialog progressDialog;
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateAppManager(Context context, String apkUrl) {
		this.context = context;
		this.apkUrl = apkUrl;
	}

	/**
	 * 提示更新
	 */
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		builder.setMessage("有最新的软件包，是否下载更新？");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.create().show();
	}

	private void showDownloadDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("软件版本更新");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		}).start();
	}

	/**
	 * 在后台线程下载安装包，进度与结果交给主线程显示
	 */
	private void downloadApk() {
		boolean done = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(6000);
			// getContentLength is -1 when the server sends no length; then no progress is posted
			// and the bar stays at 0.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[8192];
			int count = 0;
			int read;
			while ((read = is.read(buf)) != -1) {
				fos.write(buf, 0, read);
				count += read;
				if (length > 0) {
					// Long arithmetic keeps count * 100 from overflowing int for large files; for
					// example, 4096 of 8192 bytes gives 50.
					final int progress = (int) (count * 100L / length);
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.setProgress(progress);
						}
					});
				}
			}
			done = true;
			fos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Copied into a final local because the Runnable can only capture effectively final
		// values.
		final boolean success = done;
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				if (success)
					installApk();
				else
					Toast.makeText(context, "下载失败，请稍候再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 打开安装界面
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the start work even when context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
