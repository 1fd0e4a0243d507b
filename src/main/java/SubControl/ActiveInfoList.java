/*
 * Builds one activation row for a learning plan from a JSON record. It inflates a layout, sizes
 * the cover image, name label and two input boxes by viewScale, and adds an activation button in
 * code. The cover image is fetched on a worker thread and handed back to the UI thread through
 * updateThread, which shares the bitmap field with that worker. Pressing the button plays an
 * animation; when it ends, both inputs are checked and an activation request goes through the
 * hosting EduActive screen. The context must be an Activity, and it must be an EduActive for the
 * button to work.
 */
package SubControl;

import PublicFunction.GetDataByVolley;
import PublicFunction.ParseToUseObj;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivel.www.EduActive;
import com.welrivel.www.R;

import org.json.JSONObject;

public class ActiveInfoList {
	private RelativeLayout listItem; // 单个按钮容器（RelativeLayout）
	private Context context;
	private int textSize;
	private float Scale;
	private float viewScale;
	private int ScreenWidth;
	private JSONObject json;
	private ParseToUseObj thisPTU;
	private Bitmap bitmap;
	private ImageView active_eduPlanImg;
	/**
	 * Cover size in design pixels; both are multiplied by viewScale, so viewScale 2 gives a 1000
	 * by 560 pixel image.
	 */
	private final int imgWidth = 500;
	private final int imgHeight = 280;
	private TextView active_eduPlanIName;
	private EditText active_CodeNo;
	private EditText active_Code;
	private Button btn_active;

	/**
	 * Field initializers such as updateThread and onActive run before this body, so they already
	 * exist when generateLayout wires the button listener.
	 */
	public ActiveInfoList(Context context, JSONObject json, int textSize, float Scale,
			float viewScale, int ScreenWidth) {
		thisPTU = new ParseToUseObj();
		this.context = context;
		this.textSize = textSize;
		this.Scale = Scale;
		this.viewScale = viewScale;
		this.ScreenWidth = ScreenWidth;
		this.json = json;
		generateLayout();
	}

	private void generateLayout() {
		int itemHeight = 640;
		// A missing JSON key makes getString throw; the catch below then stops the rest of the
		// setup, leaving the row partly built.
		try {
			listItem = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(
					R.layout.active_list, null);
			thisPTU.setHeight(listItem, (int) (itemHeight * viewScale));

			active_eduPlanImg = (ImageView) listItem.findViewById(R.id.active_eduPlanImg);
			thisPTU.setViewLayoutParameter(active_eduPlanImg, (int) (imgWidth * viewScale),
					(int) (imgHeight * viewScale), (int) (15 * viewScale), (int) (20 * viewScale),
					-1);

			active_eduPlanIName = (TextView) listItem.findViewById(R.id.active_eduPlanIName);
			thisPTU.setViewLayoutParameter(active_eduPlanIName, (int) (460 * viewScale),
					(int) (80 * viewScale), (int) (300 * viewScale), (int) (40 * viewScale), -1);
			active_eduPlanIName.setText(json.getString("Name"));
			active_eduPlanIName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize * Scale);

			active_CodeNo = (EditText) listItem.findViewById(R.id.active_CodeNo);
			thisPTU.setViewLayoutParameter(active_CodeNo, (int) (460 * viewScale),
					(int) (80 * viewScale), (int) (390 * viewScale), (int) (40 * viewScale), -1);
			active_CodeNo.setFocusable(true);

			active_Code = (EditText) listItem.findViewById(R.id.active_Code);
			thisPTU.setViewLayoutParameter(active_Code, (int) (460 * viewScale),
					(int) (80 * viewScale), (int) (470 * viewScale), (int) (40 * viewScale), -1);
			active_Code.setFocusable(true);

			// 激活
			btn_active = new Button(context);
			RelativeLayout.LayoutParams ResetUse = new RelativeLayout.LayoutParams(
					(int) (500 * viewScale), (int) (70 * viewScale));
			ResetUse.topMargin = (int) (560 * viewScale); // 设置距离顶部的位置
			// Centers the button horizontally: with ScreenWidth 1080 and viewScale 2 the left
			// margin is (1080 - 1000) / 2 = 40.
			ResetUse.leftMargin = (int) ((float) (ScreenWidth - 500 * viewScale) / 2); // 设置距离左边的位置
			btn_active.setLayoutParams(ResetUse);
			btn_active.setText("激活");
			btn_active.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * viewScale);
			btn_active.setTextColor(Color.WHITE);
			btn_active.setBackgroundResource(R.drawable.btn_space);
			listItem.addView(btn_active);
			btn_active.setOnClickListener(onActive);

			final String strUrl = json.getString("ImgSmall"); // 获取封面图
			// The download runs off the UI thread; only the view update is posted back, since
			// views must be changed on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// If the download throws, the post is skipped and the image view keeps
						// what the layout gave it.
						bitmap = GetDataByVolley.getHttpBitmap(strUrl);
						((Activity) context).runOnUiThread(updateThread);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public RelativeLayout getContentLayout() {
		return listItem;
	}

	Runnable updateThread = new Runnable() {
		public void run() {
			/* 把bitmap画出来 */
			active_eduPlanImg.setImageBitmap(bitmap);
		}
	};

	// 按钮响应
	View.OnClickListener onActive = new View.OnClickListener() {
		public void onClick(View v) {
			Animation buttonAnimation = AnimationUtils.loadAnimation(context,
					R.anim.new_button_animation);
			buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				// Validation runs only after the press animation finishes, so the inputs are read
				// as they stand at that moment.
				public void onAnimationEnd(Animation animation) {
					try {

						String codeno = active_CodeNo.getText().toString();
						String code = active_Code.getText().toString();

						// The card number is checked before the password; only the first empty
						// field gets a message and the focus.
						if (codeno.equals("")) {
							Toast.makeText(context, "请输入卡号", Toast.LENGTH_SHORT).show();
							active_CodeNo.requestFocus();
						} else if (code.equals("")) {
							Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
							active_Code.requestFocus();
						} else {
							// The plan id comes from the same JSON record that built the row;
							// setLoding is called before the request parameters are set and
							// GetData sends them.
							String eduPlanID = json.getString("EduPlanID");
							((EduActive) (context)).setLoding();
							// 激活
							((EduActive) (context)).dbk.setParam(
									"ActiveEduPlan",
									new String[][] { { "CallBack", String.valueOf(10006) },
											{ "EduPlanID", eduPlanID },
											{ "ActiveCodeNO", codeno }, { "ActiveCode", code } });
							((EduActive) (context)).dbk.GetData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			btn_active.startAnimation(buttonAnimation);
		}
	};
}
