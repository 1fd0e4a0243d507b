/*
 * Shows either the user's study record list or the details for one education plan, chosen by
 * whether the starting Intent carries a string EduPlanID. If that extra is present, even as an
 * empty string, the screen runs in detail mode: the title changes, and seeSubFunc posts
 * StudyDetailList with callback 10021 and the ID as eid. Otherwise it posts StudyList with
 * callback 10020. contentLayout is the public inner layout of a scroll area that fills the screen
 * below the title bar. The refresh button reruns the same request in the same mode.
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
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class StudyInfo extends Activity {

    private Intent wIntent;
    public ParseToUseObj wPTU;
    private int ScreenHeight;
    public int ScreenWidth;
    private RelativeLayout wsMain;

    private UserCompetence wUct;
    private FunctionHeader wsFH;

    private final int TitleBarHeight = 75;
    public final int TextSize = 24;
    private GetDataByVolley dbk;
    private Button refresh;
    public LinearLayout contentLayout;
    private ProgressDialog Loading;
    /**
     * Set once in onCreate; it stays null in list mode, where it is never sent.
     */
    private String EduPlanID;
    /**
     * Fixed for the screen's lifetime, so refresh always repeats the mode chosen at creation.
     */
    private boolean isDetail = false;

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenHeight = dm.heightPixels;
        ScreenWidth = dm.widthPixels;
        wsMain = (RelativeLayout) getLayoutInflater().inflate(R.layout.center_page, null);
        setContentView(wsMain);
        wPTU = new ParseToUseObj(ScreenWidth, ScreenHeight, this);

        setScrollView();

        wIntent = this.getIntent();
        if (wIntent != null) {
            // Only a string extra counts; an int EduPlanID, like the one StudyCenter_UserEduPlan
            // reads, makes getStringExtra return null and leaves list mode on.
            if (wIntent.getStringExtra("EduPlanID") != null) {
                isDetail = true;
                EduPlanID = wIntent.getStringExtra("EduPlanID");
            }

            wsFH = new FunctionHeader(this, isDetail ? "详细信息" : "学习记录", new Intent(this, SelectPage.class)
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

    /**
     * Each call opens a new non-cancelable spinner and replaces dbk with a GetDataByVolley tied to
     * it.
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

    private void setScrollView() {
        RelativeLayout scrollList = (RelativeLayout) getLayoutInflater().inflate(R.layout.scroll_list, null);
        // There is no label row on this screen, so the area starts directly under the scaled title
        // bar and fills the rest of the height.
        RelativeLayout.LayoutParams tpL = new RelativeLayout.LayoutParams(ScreenWidth, ScreenHeight
                - (int) (TitleBarHeight * wPTU.scaleXValue));
        tpL.topMargin = (int) (TitleBarHeight * wPTU.scaleXValue);
        tpL.leftMargin = 0;
        scrollList.setLayoutParams(tpL);
        wsMain.addView(scrollList);
        contentLayout = (LinearLayout) scrollList.findViewById(R.id.contentLayout);
    }

    private void seeSubFunc() {
        setLoding();
        // The function name and parameter set change together: detail mode adds eid, while list
        // mode sends only the callback code.
        dbk.setParam(isDetail ? "StudyDetailList" : "StudyList",
                isDetail ? new String[][]{{"CallBack", String.valueOf(10021)}, {"eid", EduPlanID}}
                        : new String[][]{{"CallBack", String.valueOf(10020)}});
        dbk.GetData();
    }

    private View.OnClickListener RefreshUse = new View.OnClickListener() {
        public void onClick(View v) {
            seeSubFunc();
        }
    };

}
