/*
 * Shows one education plan's study content for the EduPlanID and ContentID passed in the starting
 * Intent, and uploads study photos that child screens produce. onCreate builds the title bar, a
 * one-line label with the parent name and a scrolling content area, then seeSubFunc posts request
 * getStudyEduPlan with callback code 10012; the refresh button repeats that same request. Every
 * request goes through setLoding, which shows a fresh blocking spinner and creates a new
 * GetDataByVolley bound to it. onActivityResult handles three request codes: 0 reloads after a
 * child returns, 1 uploads a photo file, and 101 uploads a passed live-detection picture or offers
 * a retry. The isRefresh flag collects child results and is handed back to the caller when Back is
 * pressed.
 */
package com.welrivel.www;

import PublicFunction.AppManager;
import PublicFunction.FunctionCallBack;
import PublicFunction.GetDataByVolley;
import PublicFunction.ParseToUseObj;

import SubControl.FunctionHeader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.livedetect.LiveDetectActivity;

public class StudyCenter_UserEduPlan extends Activity {

    private Intent wIntent;
    public ParseToUseObj wPTU;
    private int ScreenHeight;
    public int ScreenWidth;
    private RelativeLayout wsMain;

    private FunctionHeader wsFH;

    /**
     * Title bar height in design units; it is multiplied by wPTU.scaleXValue wherever a pixel size
     * is needed.
     */
    private final int TitleBarHeight = 75;
    public final int TextSize = 24;
    private GetDataByVolley dbk;
    private Button refresh;
    public LinearLayout contentLayout;
    private ProgressDialog Loading;
    /**
     * Both IDs default to 0 when the Intent lacks them, and every refresh resends them unchanged.
     */
    private int EduPlanID = 0, ContentID = 0;
    /**
     * Becomes true once any child screen reports a change and is never reset; it is returned as
     * the refresh extra on Back.
     */
    private boolean isRefresh = false;

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Clears the static video duration held by GetDataByVolley before this screen loads
        // anything.
        GetDataByVolley.videoDuration = 0;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenHeight = dm.heightPixels;
        ScreenWidth = dm.widthPixels;
        wsMain = (RelativeLayout) getLayoutInflater().inflate(R.layout.center_page, null);
        setContentView(wsMain);
        // Scale factors come from the real screen size; setScrollView reads wPTU.scaleXValue, so
        // it must be called after this line.
        wPTU = new ParseToUseObj(ScreenWidth, ScreenHeight, this);

        setScrollView();

        wIntent = this.getIntent();
        if (wIntent != null) {
            EduPlanID = wIntent.getIntExtra("EduPlanID", 0);
            ContentID = wIntent.getIntExtra("ContentID", 0);
            String pName = wIntent.getStringExtra("pName");

            wsFH = new FunctionHeader(this, "课程学习", new Intent(this, SelectPage.class));
            wsFH.setLeftButton(true, R.drawable.title_button, 87, 55, this.getString(R.string.title_button_back));
            wsFH.setRightButton(true, R.drawable.btn_refresh, 87, 55);
            refresh = wsFH.getRightButton();
            wsMain.addView(wsFH);

            TextView parentName = new TextView(this);
            // The label is 60 design units tall and sits directly under the title bar;
            // setScrollView starts the content area below both.
            RelativeLayout.LayoutParams tpL = new RelativeLayout.LayoutParams(ScreenWidth, (int) (60 * wPTU.scaleXValue));
            tpL.topMargin = (int) (TitleBarHeight * wPTU.scaleXValue);
            tpL.leftMargin = 0;
            parentName.setLayoutParams(tpL);
            parentName.setText(pName);
            parentName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * wPTU.scaleXValue);
            parentName.setGravity(Gravity.CENTER);
            parentName.setBackgroundResource(R.drawable.bg_gray);
            parentName.setSingleLine(true);
            wsMain.addView(parentName);

            // The first load uses the same request name and callback code as the refresh button.
            seeSubFunc("getStudyEduPlan", 10012, EduPlanID, ContentID, null);
        }
        refresh.setOnClickListener(RefreshUse);
        AppManager.getAppManager().addActivity(this);
    }

    /**
     * Each call opens a new non-cancelable spinner and replaces dbk with a GetDataByVolley tied to
     * it, so each request has its own dialog.
     */
    private void setLoding() {
        Loading = new ProgressDialog(this);
        Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Loading.setMessage("数据获取中.....");
        Loading.setIndeterminate(false);
        Loading.setCancelable(false);
        Loading.show();
        dbk = new GetDataByVolley(this, Loading);
    }

    /**
     * Height is the screen minus the scaled title bar and the scaled label, each truncated
     * separately; e.g. height 1920 with scaleXValue 1.5 gives 112 + 90, so the area is 1718 pixels
     * tall and starts 202 pixels down.
     */
    private void setScrollView() {
        RelativeLayout scrollList = (RelativeLayout) getLayoutInflater().inflate(R.layout.scroll_list, null);
        RelativeLayout.LayoutParams tpL = new RelativeLayout.LayoutParams(ScreenWidth, ScreenHeight
                - (int) (TitleBarHeight * wPTU.scaleXValue) - (int) (60 * wPTU.scaleXValue));
        tpL.topMargin = (int) (TitleBarHeight * wPTU.scaleXValue) + (int) (60 * wPTU.scaleXValue);
        tpL.leftMargin = 0;
        scrollList.setLayoutParams(tpL);
        wsMain.addView(scrollList);
        contentLayout = (LinearLayout) scrollList.findViewById(R.id.contentLayout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On Back the accumulated isRefresh flag goes into the result so the opening screen can
        // decide whether to reload; super then performs the normal Back handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent mIntent = new Intent();
            mIntent.putExtra("refresh", isRefresh);
            setResult(RESULT_OK, mIntent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The parameters shadow the fields, so callers pass the IDs explicitly; all three values are
     * sent as strings, and otherInfo reaches dbk as given, null in both calls here.
     */
    public void seeSubFunc(String funcName, int callBack, int EduPlanID, int ContentID, Object[] otherInfo) {
        setLoding();
        dbk.setParam(funcName,
                new String[][]{{"CallBack", String.valueOf(callBack)}, {"EduPlanID", String.valueOf(EduPlanID)},
                        {"ContentID", String.valueOf(ContentID)}});
        dbk.setOtherInfo(otherInfo);
        dbk.GetData();
    }

    private View.OnClickListener RefreshUse = new View.OnClickListener() {
        public void onClick(View v) {
            seeSubFunc("getStudyEduPlan", 10012, EduPlanID, ContentID, null);
        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // The shared video duration is reset whenever a child started with code 0 returns.
                GetDataByVolley.videoDuration = 0;
                // A child that returns no Intent counts as a change and triggers a reload; one
                // that returns an Intent reloads only if it set refresh to true.
                boolean result = true;
                if (data != null) {
                    result = data.getBooleanExtra("refresh", false);
                }
                // The OR keeps isRefresh true once set, even if a later child reports no change.
                isRefresh |= result;
                wsFH.setIsRefresh(isRefresh);
                if (result) {
                    // callOnClick runs RefreshUse, which reissues the getStudyEduPlan request.
                    refresh.callOnClick();
                }
                break;
            case 1:
                if (resultCode != RESULT_OK) {
                    return;
                }

                // The photo is sent with callback 100301 and PhotoIndex "1", using the IDs from
                // get_vod_Json rather than this screen's fields. Any exception from reading the
                // file or the JSON skips the delete below; it is printed and the spinner closed.
                if (FunctionCallBack.file_go.exists()) {
                    try {
                        String fileByte = FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_go.getPath());
                        setLoding();
                        dbk = new GetDataByVolley(this, Loading);
                        dbk.setParam("uploadCamera", new String[][]{{"CallBack", String.valueOf(100301)},
                                {"EduPlanID", FunctionCallBack.get_vod_Json.getString("EduPlanID")},
                                {"ContentID", FunctionCallBack.get_vod_Json.getString("ContentID")},
                                {"PhotoIndex", "1"}, {"StudyPhoto", fileByte}});
                        dbk.GetData();
                        FunctionCallBack.file_go.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Loading.dismiss();
                    }
                }
                break;
            case 101:  //活体检测返回
                // A cancelled detection or a missing result Intent leaves the screen unchanged.
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }

                try {
                    Bundle thisResult = data.getBundleExtra("result");
                    if (thisResult != null) {
                        boolean isLivePassed = thisResult.getBoolean("check_pass");
                        if (isLivePassed) { //验证身份通过
                            // The passed picture bytes are Base64-encoded with DEFAULT flags and
                            // sent with the same callback 100301, PhotoIndex and get_vod_Json IDs
                            // as the file upload in case 1.
                            String fileByte = Base64.encodeToString(thisResult.getByteArray("pic_result"), Base64.DEFAULT);
                            setLoding();
                            dbk = new GetDataByVolley(this, Loading);
                            dbk.setParam("uploadCamera", new String[][]{{"CallBack", String.valueOf(100301)},
                                    {"EduPlanID", FunctionCallBack.get_vod_Json.getString("EduPlanID")},
                                    {"ContentID", FunctionCallBack.get_vod_Json.getString("ContentID")},
                                    {"PhotoIndex", "1"}, {"StudyPhoto", fileByte}});
                            dbk.GetData();

                        } else { //验证身份失败
                            // On failure, a non-cancelable dialog offers to restart live detection
                            // with the same request code 101, so its answer comes back to this
                            // branch; the negative button only closes the dialog.
                            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
                            MyAlertDialog.setTitle("提示");
                            MyAlertDialog.setMessage("验证身份失败，请重新验证身份");
                            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(StudyCenter_UserEduPlan.this, LiveDetectActivity.class);
                                    startActivityForResult(intent, requestCode);
                                }
                            };
                            MyAlertDialog.setPositiveButton("确定", OkClick);
                            MyAlertDialog.setNegativeButton("取消", null);
                            MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
                        }

                    }

                } catch (Exception e) {
                    // Errors from the Bundle, the encoding or the JSON lookups land here; the
                    // trace is printed and the current spinner is closed.
                    e.printStackTrace();
                    Loading.dismiss();
                }
                break;
            default:
                break;
        }
    }
}
