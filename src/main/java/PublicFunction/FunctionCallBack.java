/*
 * Static state shared across screens: fixed photo paths under one directory in primary external
 * storage, the current video row, the single loading dialog, the camera sizes and the app version.
 * Login ties these together by showing the spinner and then passing it, the destination intent,
 * the stored preferences and the credentials to a GetDataByVolley request that it sends.
 * readFileSdcardFile turns a saved photo into Base64 text, using cameraWidth and cameraHeight
 * unless explicit sizes are given.
 */
package PublicFunction;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.welrivel.www.R;
import com.welrivel.www.SelectPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 各界面共用的静态数据与方法：拍照文件、当前学习视频信息、加载框、版本号、登录
 */
public class FunctionCallBack {
	/** 拍照文件所在目录 */
	public static File mars_file = new File(Environment.getExternalStorageDirectory(), "mars_file");
	/** 学习结束/交卷前拍照 */
	public static File file_go = new File(mars_file, "go.jpg");
	/** 考试开始拍照 */
	public static File file_exambegin = new File(mars_file, "exambegin.jpg");
	/** 考试中途拍照 */
	public static File file_exammiddle = new File(mars_file, "exammiddle.jpg");
	/** 在线报名身份证照片 */
	public static File file_IDCardPicUrl1 = new File(mars_file, "idcardpic1.jpg");
	/** 当前学习视频（get_VOD 返回的一行） */
	public static JSONObject get_vod_Json;
	/** setLoding 建立的加载框 */
	public static ProgressDialog Loading;
	/** true：用活体检测验证身份；false：普通拍照 */
	public static boolean examShootCheck = true;
	/** 服务器要求的照片尺寸，为 0 时照片不缩放 */
	public static int cameraWidth;
	/**
	 * Used with cameraWidth by the one-argument readFileSdcardFile; scaling happens only when both
	 * are positive.
	 */
	public static int cameraHeight;
	/** 应用版本号 */
	public static String AppVer = "";
	/** 加密试卷临时压缩文件名 */
	public static String zipFileName = "exam.zip";
	/** 新下载记录的默认清晰度：1 流畅 */
	public static int bitRate = 1;

	public static void setLoding(Context ctx) {
		// Each call replaces Loading with a new dialog; the previous reference is dropped, not
		// dismissed.
		Loading = new ProgressDialog(ctx);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		Loading.setMessage("数据获取中.....");
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);
		Loading.show();
	}

	public static String getVersion(Context ctx) {
		String versionName;
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to the version string in the app's resources when the package lookup
			// fails.
			versionName = ctx.getString(R.string.ver);
		}
		return versionName;
	}

	/**
	 * 登录，成功后进入 SelectPage 并关闭当前界面
	 */
	public static void Login(String id, String pwd, SharedPreferences sp, SharedPreferences.Editor ed, Context ctx) {
		Intent intent = new Intent(ctx, SelectPage.class);
		setLoding(ctx);
		// The request is given the same Loading dialog that was just shown.
		GetDataByVolley dbk = new GetDataByVolley(ctx, Loading);
		dbk.setIntentToNextClass(intent);
		dbk.setSharedPreferences(sp, ed);
		dbk.setAccountandPassword(id, pwd);
		dbk.setParam("login", new String[][] {
				{ "CallBack", String.valueOf(10001) },
				{ "username", id }, { "password", pwd },
				{ "PhoneModel", Build.MODEL },
				{ "ver", getVersion(ctx) },
				{ "PhoneOsVer", Build.VERSION.RELEASE } });
		dbk.GetData();
	}

	/**
	 * 读取照片，按服务器要求的尺寸缩放后返回 Base64 文本
	 */
	public static String readFileSdcardFile(String path) throws IOException {
		return readFileSdcardFile(path, cameraWidth, cameraHeight);
	}

	/**
	 * 读取照片，缩放为 width x height（为 0 时不缩放）后以 JPEG 编码，返回 Base64 文本
	 */
	public static String readFileSdcardFile(String path, int width, int height) throws IOException {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp == null)
			throw new IOException("无法读取照片：" + path);
		if (width > 0 && height > 0) {
			// createScaledBitmap can return the source bitmap itself when the size already
			// matches, so the source is recycled only when a new bitmap was made; a 320x240 photo
			// asked for at 320x240 is not recycled here.
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, height, true);
			if (scaled != bmp)
				bmp.recycle();
			bmp = scaled;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		bmp.recycle();
		// Base64.DEFAULT wraps lines, so the returned text contains line breaks.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}
