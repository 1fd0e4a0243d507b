/*
 * One-shot image loader: doInBackground fetches the bitmap through GetDataByVolley off the main
 * thread, and onPostExecute, back on the main thread, hands each decoded bitmap to the context.
 * The context must be a StudyEduPlan, or the cast fails.
 */
package PublicFunction;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.welrivel.www.StudyEduPlan;

/**
 * 后台下载图片并显示在 ImageView 中（ImageView 的 tag 仍是该地址时），
 * 图片登记到 StudyEduPlan，重新加载列表前统一回收
 */
public class AsyncViewTask extends AsyncTask<View, Void, Bitmap> {
	private Context context;
	private String imageUrl;
	private View view;

	public AsyncViewTask(Context context, String imageUrl) {
		this.context = context;
		this.imageUrl = imageUrl;
	}

	@Override
	protected Bitmap doInBackground(View... views) {
		view = views[0];
		return GetDataByVolley.getHttpBitmap(imageUrl);
	}

	@Override
	protected void onPostExecute(Bitmap bmp) {
		if (bmp == null)
			return;
		((StudyEduPlan) context).addBmp(bmp);
		// The tag check drops the image if the view was reused for another address while loading.
		if (imageUrl.equals(view.getTag()))
			((ImageView) view).setImageBitmap(bmp);
	}
}
