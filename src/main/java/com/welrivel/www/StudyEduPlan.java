/*
 * Lists the user's education plans under a title bar with back and refresh buttons. onCreate sizes
 * a ListView to fill the screen below the title bar and immediately calls seeSubFunc, which opens
 * a blocking spinner through setLoding and posts request EduPlan with callback code 10007. The
 * refresh button, and a child returning refresh true, repeat the same request. A separate list
 * collects bitmaps handed in through addBmp so that recycleAllBmp can free them together.
 */
package com.welrivel.www;

import PublicFunction.AppManager;
import PublicFunction.GetDataByVolley;
import PublicFunction.ParseToUseObj;
import PublicFunction.UserCompetence;

import SubControl.FunctionHeader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class StudyEduPlan extends Activity {

    private Intent wIntent;
    public ParseToUseObj wPTU;
    private int ScreenHeight;
    public int ScreenWidth;
    private RelativeLayout wsMain;

    private UserCompetence wUct;
    private FunctionHeader wsFH;
    public ListView listview;

    private final int TitleBarHeight = 75;
    public final int TextSize = 32;
    /**
     * Replaced with a new instance on every request by setLoding.
     */
    public GetDataByVolley dbk;
    private Button refresh;

    private ProgressDialog Loading;

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenHeight = dm.heightPixels;
        ScreenWidth = dm.widthPixels;

        wsMain = (RelativeLayout) getLayoutInflater().inflate(R.layout.center_page, null);
        setContentView(wsMain);
        // setScrollView reads wPTU.scaleXValue, so wPTU must exist before it runs.
        wPTU = new ParseToUseObj(ScreenWidth, ScreenHeight, this);

        setScrollView();

        wIntent = this.getIntent();
        if (wIntent != null) {
            wsFH = new FunctionHeader(this, "课程学习", new Intent(this, SelectPage.class)
                    .setType("CenterToFunctionSelect").putExtra("UserCompetence", wUct));
            wsFH.setLeftButton(true, R.drawable.title_button, 87, 55, this.getString(R.string.title_button_back));
            wsFH.setRightButton(true, R.drawable.btn_refresh, 87, 55);
            refresh = wsFH.getRightButton();
            wsMain.addView(wsFH);
            seeSubFunc();
        }
        refresh.setOnClickListener(RefreshUse);
        AppManager.getAppManager().addActivity(this);
    }

    private View.OnClickListener RefreshUse = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("WaterSituation_RefreshUse", "Listener work");
            seeSubFunc();
        }
    };

    public void setLoding() {
        Loading = new ProgressDialog(this);
        Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Loading.setMessage("数据获取中.....");
        Loading.setIndeterminate(false);
        Loading.setCancelable(false);
        Loading.show();
        dbk = new GetDataByVolley(this, Loading);
    }

    private void setScrollView() {
        listview = new ListView(this);
        // Height is the screen minus the scaled title bar; e.g. height 1280 with scaleXValue 1.0
        // leaves 1205 pixels, starting 75 pixels down.
        RelativeLayout.LayoutParams tpL = new RelativeLayout.LayoutParams(ScreenWidth,
                ScreenHeight - (int) (TitleBarHeight * wPTU.scaleXValue));
        tpL.topMargin = (int) (TitleBarHeight * wPTU.scaleXValue);
        tpL.leftMargin = 0;
        listview.setLayoutParams(tpL);
        wsMain.addView(listview);
    }

    public void seeSubFunc() {
        setLoding();
        dbk.setParam("EduPlan", new String[][]{{"CallBack", String.valueOf(10007)}});
        dbk.GetData();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // a finished child may return no data
        boolean result = data != null && data.getBooleanExtra("refresh", false);
        switch (requestCode) {
            case 0:
                // A child that returns no data does not trigger a reload here; only an explicit
                // refresh true does.
                if (result) {
                    refresh.callOnClick();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Bitmaps registered through addBmp; nulls and duplicates are accepted, and recycleAllBmp
     * copes with both.
     */
    private ArrayList<Bitmap> allBmp = new ArrayList<Bitmap>();

    public void addBmp(Bitmap bmp) {
        allBmp.add(bmp);
    }

    public void recycleAllBmp() {
        // Null entries and ones already recycled are skipped, so a bitmap added twice is recycled
        // only once.
        for (int i = 0; i < allBmp.size(); i++) {
            Bitmap bmp = allBmp.get(i);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }

        }
        // After clearing, a fresh list replaces the old one and a garbage collection is requested
        // so the recycled memory can be reclaimed.
        allBmp.clear();
        allBmp = new ArrayList<Bitmap>();
        System.gc();
    }

}
