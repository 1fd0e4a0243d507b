/*
 * Sends POST requests to the learning server through Volley and turns each JSON reply into UI
 * actions on whichever Activity created the instance. A caller configures one instance with
 * setParam (an action name plus key/value pairs that include a numeric CallBack) and, where
 * needed, the login, preference, next-Intent and otherInfo setters, then calls GetData. The
 * reply's own CallBack code then picks a branch in LoadJsonData. Many branches start a follow-up
 * request on a fresh instance and hand it a newly shown spinner that its response dismisses, so
 * multi-step flows such as device binding, identity photos and exam loading chain through this
 * class. Static fields hold the shared login token, the server address tables and the news base
 * URL that every instance reads.
 */
package PublicFunction;

import Model.DownloadInfo;
import Model.ExamInfo;
import Model.LoginModel;

import PagerScroll.ScanViewAdapter;
import PagerScroll.ScanViewAdapterEx;

import SubControl.ActiveInfoList;
import SubControl.StudyCenter_UserEduPlanList;
import SubControl.StudyEduPlanAdapter;
import SubControl.StudyInfoList;
import SubControl.UserSimulateTransList;
import SubControl.UserTransList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welrivel.www.App;
import com.welrivel.www.EduActive;
import com.welrivel.www.ExamTopic;
import com.welrivel.www.ExamTopicEx;
import com.welrivel.www.IDCardPic;
import com.welrivel.www.Instructions;
import com.welrivel.www.MainPage;
import com.welrivel.www.NewLoginPage;
import com.welrivel.www.PersonInfo;
import com.welrivel.www.PlayVideo;
import com.welrivel.www.SelectPage;
import com.welrivel.www.SimulateExamTopic;
import com.welrivel.www.SimulateExamTopicEx;
import com.welrivel.www.SimulateUserTrainInfo;
import com.welrivel.www.StudyCenter_UserEduPlan;
import com.welrivel.www.StudyEduPlan;
import com.welrivel.www.StudyInfo;
import com.welrivel.www.UserTrainInfo;
import com.welrivel.www.VideoDownload;
import com.easefun.polyvsdk.PolyvDevMountInfo;
import com.livedetect.LiveDetectActivity;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataByVolley {
    /**
     * Default base address used by the no-argument GetData; the action name and a random query
     * value are appended to it.
     */
    public static String Url1 ="http://api.learning.example/API/APPResult.ashx?action=";
    /**
     * Selects the preference key (its decimal text) under which the saved id/password set lives,
     * so each login type keeps its own record.
     */
    public static int loginType = 0;

    /**
     * Set to false when the server replies with the bare text WEBERROR.
     */
    public boolean ifSuccess = false;

    /**
     * Preference store and editor used to save or clear the remembered login. Several branches
     * reopen the store named Recorder themselves, but the successful login branches (10001, 10040)
     * use whatever setSharedPreferences supplied.
     */
    private SharedPreferences dUserRecord;
    private SharedPreferences.Editor dUserRecordEditor;
    /**
     * Spinner supplied by the caller; both the success and the error listener hide and dismiss it
     * if it is still showing, so one dialog serves exactly one request.
     */
    private ProgressDialog loadingProgress;
    /**
     * Spinner created by setLoding for a chained follow-up request; it is handed to the next
     * instance, which dismisses it when that request finishes.
     */
    private ProgressDialog Loading;
    private Context context;
    /**
     * Activity to open after a successful login, used by callbacks 10001 and 10040.
     */
    private Intent NextClass;
    /**
     * Caller-specific extra values read by index in many branches. The layout differs per
     * callback: ContentID and EduPlanID sit at positions 0 and 1 for the identity-photo flow, but
     * an exam flag and a question count sit there for the exam-loading branches.
     */
    private Object[] otherInfo = null;
    /**
     * Credentials written to preferences as id: and pd: entries once login succeeds.
     */
    private String Account,PassNumber;
    /**
     * Server action name appended to the base URL; it also serves as the log tag for replies.
     */
    private String funcName;
    /**
     * Each inner array is {key, value} and becomes one field of the JSON sent in the param form
     * field.
     */
    private String[][] param;
    /**
     * CallBack value taken from the outgoing parameters by buildParams. Only the error listener
     * reads it, because a failed request has no server reply that carries its own code.
     */
    private int callBack = 0;
    public static long videoDuration = 0;
    /**
     * Base address from which callback 10100 builds the news list and picture URLs; everything up
     * to and including its last slash is kept.
     */
    public static String totalUrl = "";

    /**
     * Table of {name, base URL} pairs; callback 10023 replaces it wholesale with the server's list
     * and appends ?action= to each Address.
     */
    public static  String Urls[][] = {
            {"学员理论培训","http://stuapi.learning.example/API/APPResult.ashx?action="},
            {"教练员继续教育","http://api.learning.example/API/APPResult.ashx?action="},
            {"教练员考前培训","http://api.learning.example/API/APPResult.ashx?action="},
            {"教练员考前培训","http://api.learning.example/API/APPResult.ashx?action="},
    };
    /**
     * Parallel table of {index text, online address}, rebuilt together with Urls in callback 10023
     * so that the same row index refers to the same server in both.
     */
    public static String onlineAddress[][] = {
            {"0",""},
            {"1",""},
            {"2",""},
            {"3",""},
    };
    /**
     * Login identity shared by every instance. Its LoginID and Token go into every request, and
     * the logout branches blank both.
     */
    public static LoginModel LoginInfo = new LoginModel();

    /**
     * The dialog may be null; both listeners check for null before dismissing it.
     */
    public GetDataByVolley(Context context, ProgressDialog dialog){
        loadingProgress = dialog;
        this.context = context;
    }

    public void setIntentToNextClass(Intent nextClass){
        this.NextClass=nextClass;
    }

    /**
     * Needed before a login request, because the successful login branches write through this
     * editor without reopening the store.
     */
    public void setSharedPreferences(SharedPreferences record, SharedPreferences.Editor RecordEditor){
        dUserRecord=record;
        dUserRecordEditor=RecordEditor;
    }

    /**
     * Must be called before GetData, because the request body is built from these values only when
     * Volley asks for it.
     */
    public void setParam(String FuncName,String[][] values) {
        param=values;
        this.funcName=FuncName;
    }

    /**
     * Only read when a login succeeds, directly or after device binding, and forwarded to the
     * binding request.
     */
    public void setAccountandPassword(String Account,String PS){
        this.Account=Account;
        this.PassNumber=PS;
    }

    /**
     * Not copied: later branches read the same array and pass it on to the requests they chain.
     */
    public void setOtherInfo(Object[] otherInfo){
        this.otherInfo = otherInfo;
    }


    /**
     * Builds the JSON payload: the caller's pairs come first, then LoginID, Token, Sign and
     * deviceid, so a caller key with one of those names is overwritten. It also records the
     * CallBack value in the callBack field for the error listener. For {{"CallBack","10003"}} the
     * result carries CallBack 10003 plus the four session fields.
     */
    public JSONObject buildParams(String[][] keyValSets) throws JSONException {
        JSONObject jsonText = new JSONObject();
        for (int i = 0; i < keyValSets.length; i++) {
            jsonText.put(keyValSets[i][0], keyValSets[i][1]);
            // The value must be numeric text, or Integer.valueOf throws NumberFormatException.
            // With duplicate CallBack keys the last one wins, both in the field and in the JSON.
            if (keyValSets[i][0].equals("CallBack"))
                callBack= Integer.valueOf(keyValSets[i][1]);
        }
        // ANDROID_ID is read through Settings.System and sent as deviceid with every request.
        String deviceid = Settings.System.getString(
                context.getContentResolver(),
                Settings.System.ANDROID_ID);
        jsonText.put("LoginID", LoginInfo.getLoginID());
        jsonText.put("Token", LoginInfo.getToken());
        // Sign carries the same value as Token.
        jsonText.put("Sign", LoginInfo.getToken());
        jsonText.put("deviceid", deviceid);
        return jsonText;
    }

    /**
     * Queues one POST to the given base URL. The reply arrives later in VolleyListener or
     * VolleyErrorListener and is never returned to the caller.
     */
    public void GetData(String Url) {

        try {
            // The random r value makes every URL distinct, so no HTTP cache can return an earlier
            // reply for the same action.
            String httpurl = Url+funcName+"&r="+Math.random();
            // The anonymous subclass supplies the form body and the headers. The retry policy set
            // after it allows 30 seconds (3000*10 ms) for the first attempt and one retry whose
            // timeout grows by the 1.0 multiplier to 60 seconds, before the error listener runs.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, httpurl,
                    VolleyListener, VolleyErrorListener) {
                @Override
                protected Map<String, String> getParams() {
                    // Built when Volley asks for the body, so buildParams reads param, LoginInfo
                    // and the device id at send time rather than when GetData was called. A
                    // JSONException leaves the map empty.
                    Map<String, String> map = new HashMap<>();
                    try {
                        // The whole payload travels as one JSON string in the form field named
                        // param.
                        map.put("param", buildParams(param).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return map;
                }

                @Override
                public Map<String, String> getHeaders() {
                    // A form-encoded Content-Type matches the body from getParams; Accept asks for
                    // a JSON reply.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    return headers;
                }
            };
            // 延时变长
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    3000 * 10, 1, 1.0f));
            // Adds the request to the application-wide queue held by App.
            App.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses Url1, the default base address, not an entry of Urls.
     */
    public void GetData() {
        GetData(Url1);
    }

    /**
     * Called when a response is received.
     */
    private Response.Listener<String> VolleyListener = new Response.Listener<String>() {
        // Volley delivers this on the main thread, which is why the branches below can build
        // dialogs and touch views directly.
        @Override
        public void onResponse(String response) {
            // hide() then dismiss() removes the caller's spinner before any branch shows its own
            // dialog.
            if(loadingProgress != null&& loadingProgress.isShowing()){
                loadingProgress.hide();
                loadingProgress.dismiss();}
            if (null != response) {
                // A reply of exactly WEBERROR is not JSON; it is recorded in ifSuccess and
                // otherwise ignored, with no message shown.
                if(response.contentEquals("WEBERROR")){
                    ifSuccess=false;
                }else {
                    // Any parse failure, missing key or exception thrown by a branch ends in the
                    // catch below and is only printed, so the user sees no error. That includes a
                    // ClassCastException when the context is not the Activity a callback expects.
                    try {
                        String LoginID = null;
                        if(LoginInfo!=null)
                            LoginID = LoginInfo.getLoginID();
                        Log.d(funcName, "取得资料:" + response + " 登录号:" + LoginID);
                        JSONObject JSON = new JSONObject(response);
                        // Only the exact text true counts as success; any other text takes the
                        // failure branch, and a missing Status throws into the catch.
                        Boolean Status = (JSON.getString("Status")).equals("true");
                        // This local value shadows the callBack field and alone decides the branch
                        // in LoadJsonData.
                        int callBack = JSON.getInt("CallBack");
                        JSONArray subJson = new JSONArray();
                        // rows is optional. When it is absent or null the branches get an empty
                        // array, so the list branches simply clear their layouts.
                        if((!JSON.isNull("rows")))
                            subJson = JSON.getJSONArray("rows");
                        // Message is required here; a reply without it throws and is swallowed by
                        // the catch.
                        LoadJsonData(callBack, subJson, Status, JSON.getString("Message"),JSON);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                // A null body is reported as a connection failure that names the action.
                Toast.makeText(GetDataByVolley.this.context, funcName+" 服务器连接失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Called when the request fails.
     */
    private Response.ErrorListener VolleyErrorListener = new Response.ErrorListener() {
        // Every transport failure (timeout, no network, HTTP error status) ends here, and the
        // toast at the end is shown whatever the callback.
        @Override
        public void onErrorResponse(VolleyError error) {
            if(loadingProgress != null&& loadingProgress.isShowing()){
                loadingProgress.hide();
                loadingProgress.dismiss();
            }
            // Because a failed request has no reply, the code sent in the request (saved by
            // buildParams) decides any extra handling. For 10023, the server-list request, a modal
            // notice dialog is shown.
            if(callBack==10023) {
                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(GetDataByVolley.this.context);
                MyAlertDialog.setTitle("确定");
                MyAlertDialog.setMessage("服务器升级中！");
                DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface arg0, int arg1) {
                    }
                };
                MyAlertDialog.setPositiveButton("确定", OkClick);
                AlertDialog alertDialog = MyAlertDialog.setCancelable(false).show();
                alertDialog.setCanceledOnTouchOutside(false);
            }
            // For 10100, the news-menu request, the pager is still built with whatever the
            // MainPage arrays already hold.
            if(callBack==10100) {
                ((MainPage)context).SetPager();
            }
            // Logs the cause with its stack trace under the tag TAG.
            Log.e("TAG", error.getMessage(), error);
            Toast.makeText(GetDataByVolley.this.context, " 服务器升级中！", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Dispatches one parsed reply: JSON is the rows array, and preJSON is the whole reply object
     * for the branches that need top-level fields. Failure and success share code numbers but
     * react differently. Every branch assumes this.context is one specific Activity subclass, and
     * pairing a callback with another Activity throws a ClassCastException that onResponse
     * swallows.
     */
    private void LoadJsonData(int callBack, JSONArray JSON, Boolean Status, String Msg, JSONObject preJSON) throws Exception{
        if(!Status){
            // After any case here the server message is also toasted below, so a dialog and a
            // toast can appear together; codes with no case only get the toast.
            switch (callBack){
                // Failed login: clears the shared token and rewrites the saved record so that it
                // keeps the account id but drops the password.
                case 10001:{
                    LoginInfo.setLoginID("");
                    LoginInfo.setToken("");
                    dUserRecord = context.getSharedPreferences("Recorder", Context.MODE_PRIVATE);
                    // The empty-set default keeps this case working when nothing was saved; the
                    // array then has length 0 and ID stays empty.
                    Set<String> old = dUserRecord.getStringSet(String.valueOf(loginType), new HashSet<String>());
                    String[] old_array = old.toArray(new String[old.size()]);
                    String ID = "";
                    // The saved record normally holds two entries, "id:<account>" and
                    // "pd:<password>". A HashSet has no order, so both positions are checked.
                    // Example: for {"pd:xy","id:abc"} the first test fails, then "id:abc" at
                    // position 1 does not start with pd, so ID becomes "abc", the text after the
                    // three-character prefix.
                    if(old_array.length==2) {
                        if(old_array[0].length()>3 && old_array[0].startsWith("id"))
                            ID= old_array[0].substring(3);
                        if(old_array[1].length()>3 && !old_array[1].startsWith("pd"))
                            ID= old_array[1].substring(3);
                    }

                    // The new record is {"id:"+ID, ""}. The empty entry takes the password's
                    // place, so a later read still finds two elements and recovers the id the same
                    // way.
                    Set<String> userinfo = new HashSet<>();
                    userinfo.add("id:"+ ID);
                    userinfo.add("");
                    dUserRecordEditor = dUserRecord.edit();
                    dUserRecordEditor.putStringSet(String.valueOf(loginType), userinfo);
                    dUserRecordEditor.commit();
                    break;
                }
                // Session rejected: the same record rewrite as 10001, then the login screen opens.
                // Unlike 10001 the store is read with a null default, so a record must already
                // exist under this key.
                case 10002:{
                    LoginInfo.setLoginID("");
                    LoginInfo.setToken("");
                    dUserRecord = context.getSharedPreferences("Recorder", Context.MODE_PRIVATE);
                    Set<String> old = dUserRecord.getStringSet(String.valueOf(loginType), null);
                    String[] old_array = old.toArray(new String[old.size()]);
                    String ID = "";
                    if(old_array.length==2) {
                        if(old_array[0].length()>3 && old_array[0].startsWith("id"))
                            ID= old_array[0].substring(3);
                        if(old_array[1].length()>3 && !old_array[1].startsWith("pd"))
                            ID= old_array[1].substring(3);
                    }

                    Set<String> userinfo = new HashSet<>();
                    userinfo.add("id:"+ ID);
                    userinfo.add("");
                    dUserRecordEditor = dUserRecord.edit();
                    dUserRecordEditor.putStringSet(String.valueOf(loginType), userinfo);
                    dUserRecordEditor.commit();
                    Intent intent=new Intent(this.context, NewLoginPage.class);
                    this.context.startActivity(intent);
                    break;
                }
                // Shared error dialog for the exam-code request (10019) and the version request
                // (10035); OK only closes it.
                case 10019:
                case 10035:{
                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this.context);
                    MyAlertDialog.setTitle("错误");
                    MyAlertDialog.setMessage(Msg);
                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    };
                    MyAlertDialog.setPositiveButton("确定", OkClick);
                    AlertDialog alertDialog = MyAlertDialog.setCancelable(false).show();
                    alertDialog.setCanceledOnTouchOutside(false);
                    break;
                }
                // Exam-loading failures: pressing OK finishes the current Activity and returns
                // RESULT_OK with a refresh extra of false.
                case 10010:
                case 100101:{
                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this.context);
                    MyAlertDialog.setTitle("错误");
                    MyAlertDialog.setMessage(Msg);
                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent mIntent = new Intent();
                            mIntent.putExtra("refresh", false);
                            ((Activity) GetDataByVolley.this.context).setResult(Activity.RESULT_OK, mIntent);
                            ((Activity) GetDataByVolley.this.context).finish();
                        }
                    };
                    MyAlertDialog.setPositiveButton("确定", OkClick);
                    AlertDialog alertDialog = MyAlertDialog.setCancelable(false).show();
                    alertDialog.setCanceledOnTouchOutside(false);
                    break;
                }
                // Saving an exam result failed. A fixed message is shown in the dialog, and the
                // server's message is still toasted afterwards.
                case 10011:{
                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this.context);
                    MyAlertDialog.setTitle("保存失败");
                    MyAlertDialog.setMessage("本次考试结果保存失败，请稍后再试！");
                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    };
                    MyAlertDialog.setPositiveButton("确定", OkClick);
                    AlertDialog alertDialog = MyAlertDialog.setCancelable(false).show();
                    alertDialog.setCanceledOnTouchOutside(false);
                    break;
                }
                // A failed identity check reopens the verification prompt. The request code passed
                // on (1 before, 2 during, 3 at submission of the final exam) matches the ShootMode
                // values used by callback 10104, and only the first offers a cancel button.
                case 10105:{
                    this.CameraDialog(this.context,"验证身份失败！是否重新验证身份？\n取消将不会开始结业考试",1,null,true,null);
                    break;
                }
                case 10106:{
                    this.CameraDialog(this.context,"验证身份失败！请重新验证身份！",2,null,false,null);
                    break;
                }
                case 10107:{
                    this.CameraDialog(this.context,"验证身份失败！请重新验证身份！",3,null,false,null);
                    break;
                }
                case 100301:{
                    this.CameraDialog(this.context,"验证身份失败！是否重新验证身份？\n取消将不会开始学习",1,null,true,null);
                    break;
                }
                // Failed mid-study check: the video is paused, and cancelling the new prompt
                // closes the player.
                case 100302:{
                    ((PlayVideo)this.context).VideoPause();
                    this.CameraDialog(this.context,"验证身份失败！是否重新验证身份？\n取消将中止学习",1,null,true,new MyCallbackInterface(){
                        @Override
                        public void onButtonClick() {
                            ((PlayVideo)context).finish();
                        }
                    });
                    break;
                }
                // Failed end-of-study check uses request code 2, the same as callback 10031;
                // cancelling closes the player.
                case 100303:{
                    ((PlayVideo)this.context).VideoPause();
                    this.CameraDialog(this.context,"验证身份失败！是否重新验证身份？\n取消将不会完成学习",2,null,true,new MyCallbackInterface(){
                        @Override
                        public void onButtonClick() {
                            ((PlayVideo)context).finish();
                        }
                    });
                    break;
                }
            }
            // Runs for every failure code, after any dialog above.
            if(Msg.length()>0)
                Toast.makeText(this.context, Msg, Toast.LENGTH_SHORT).show();
        }else {
            switch (callBack) {
                case 10001:{
                    if (Status) {
                        // The first row holds the login result. When IsBinding is true, the user
                        // is asked to confirm device binding and no token is stored yet; otherwise
                        // the token is stored and the next screen opens at once.
                        JSONObject obj = (JSONObject)JSON.opt(0);
                        if(obj.getBoolean("IsBinding")){
                            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this.context);
                            MyAlertDialog.setTitle("提示");
                            MyAlertDialog.setMessage("是否确定账号和该设备绑定？");
                            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // A new spinner and a new instance carry the account,
                                    // password, target Intent, preferences and otherInfo into the
                                    // deviceBinding request. Its reply (10040) finishes the login
                                    // the same way as the non-binding path.
                                    GetDataByVolley.this.setLoding();
                                    GetDataByVolley nextRequest = new GetDataByVolley(GetDataByVolley.this.context, Loading);
                                    nextRequest.setAccountandPassword(Account, PassNumber);
                                    nextRequest.setIntentToNextClass(NextClass);
                                    nextRequest.setSharedPreferences(dUserRecord, dUserRecordEditor);
                                    try {
                                        // obj comes from this reply; its LoginID is sent as
                                        // username.
                                        nextRequest.setParam("deviceBinding", new String[][]{{"CallBack", String.valueOf(10040)},
                                                {"username", obj.getString("LoginID")}});
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    nextRequest.setOtherInfo(otherInfo);
                                    nextRequest.GetData();
                                }
                            };
                            MyAlertDialog.setPositiveButton("确定", OkClick);
                            // Cancel stores nothing and sends no request.
                            MyAlertDialog.setNegativeButton("取消", null);
                            AlertDialog alertDialog =  MyAlertDialog.setCancelable(false).show();
                            alertDialog.setCanceledOnTouchOutside(false);
                        }else {
                            // Requires setAccountandPassword and setSharedPreferences to have been
                            // called; the record saved here is what the logout branches later read
                            // back.
                            LoginInfo.setLoginID(obj.getString("LoginID"));
                            LoginInfo.setToken(obj.getString("Token"));
                            Set<String> userinfo = new HashSet<>();
                            userinfo.add("id:"+ Account);
                            userinfo.add("pd:"+ PassNumber);
                            dUserRecordEditor = dUserRecord.edit();
                            dUserRecordEditor.putStringSet(String.valueOf(loginType), userinfo);
                            dUserRecordEditor.commit();
                            // NextClass must have been set. Afterwards, depending on the type test
                            // on the Intent, the current Activity is finished.
                            this.context.startActivity(NextClass);
                            if(NextClass.getType()!="MainToFunctionSelect")
                                ((Activity)this.context).finish();
                        }
                    }
                    break;
                }
                // Logout on success mirrors the failure-side 10002: it blanks the token, keeps
                // only the id in the record and opens the login page.
                case 10002:{
                    LoginInfo.setLoginID("");
                    LoginInfo.setToken("");
                    dUserRecord = context.getSharedPreferences("Recorder", Context.MODE_PRIVATE);
                    Set<String> old = dUserRecord.getStringSet(String.valueOf(loginType), null);
                    String[] old_array = old.toArray(new String[old.size()]);
                    String ID = "";
                    if(old_array.length==2) {
                        if(old_array[0].length()>3 && old_array[0].startsWith("id"))
                            ID= old_array[0].substring(3);
                        if(old_array[1].length()>3 && !old_array[1].startsWith("pd"))
                            ID= old_array[1].substring(3);
                    }

                    Set<String> userinfo = new HashSet<>();
                    userinfo.add("id:"+ ID);
                    userinfo.add("");
                    dUserRecordEditor = dUserRecord.edit();
                    dUserRecordEditor.putStringSet(String.valueOf(loginType), userinfo);
                    dUserRecordEditor.commit();
                    Intent intent=new Intent(this.context, NewLoginPage.class);
                    this.context.startActivity(intent);
                    break;
                }
                // Shows the user's name, then chains getExamEduPlan with callback 10103, whose
                // rows become a sequence of notice dialogs.
                case 10003:{
                    JSONObject obj = (JSONObject)JSON.opt(0);
                    ((SelectPage)this.context).userNameText.setText(obj.getString("Name"));
                    // The new spinner is handed to the next request, whose listener dismisses it.
                    this.setLoding();
                    GetDataByVolley nextRequest = new GetDataByVolley(GetDataByVolley.this.context, Loading);
                    nextRequest.setParam("getExamEduPlan",new String[][]{{"CallBack",String.valueOf(10103)}});
                    nextRequest.GetData();
                    break;
                }
                // Password changed: the saved record keeps only the id, so it no longer holds the
                // old password, and the OK button opens the login page.
                case 10004:{
                    dUserRecord = context.getSharedPreferences("Recorder", Context.MODE_PRIVATE);
                    Set<String> old = dUserRecord.getStringSet(String.valueOf(loginType), null);
                    String[] old_array = old.toArray(new String[old.size()]);
                    String ID = "";
                    if(old_array.length==2) {
                        if(old_array[0].length()>3 && old_array[0].startsWith("id"))
                            ID= old_array[0].substring(3);
                        if(old_array[1].length()>3 && !old_array[1].startsWith("pd"))
                            ID= old_array[1].substring(3);
                    }

                    Set<String> userinfo = new HashSet<>();
                    userinfo.add("id:"+ ID);
                    userinfo.add("");
                    dUserRecordEditor = dUserRecord.edit();
                    dUserRecordEditor.putStringSet(String.valueOf(loginType), userinfo);
                    dUserRecordEditor.commit();
                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this.context);
                    MyAlertDialog.setTitle("成功");
                    MyAlertDialog.setMessage("密码修改成功,请重新登陆！");
                    DialogInterface.OnClickListener OkClick=new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                Intent intent=new Intent(GetDataByVolley.this.context, NewLoginPage.class);
                                GetDataByVolley.this.context.startActivity(intent);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    };
                    MyAlertDialog.setPositiveButton("确定", OkClick);
                    AlertDialog alertDialog = MyAlertDialog.setCancelable(false).show();
                    alertDialog.setCanceledOnTouchOutside(false);
                    break;
                }
                // Rebuilds the activation list from scratch; because of removeAllViews, a repeated
                // reply replaces the rows instead of appending to them.
                case 10005:{
                    ((EduActive)this.context).contentLayout.removeAllViews();
                    for (int i = 0; i < JSON.length(); i++) {
                        JSONObject obj = (JSONObject)JSON.opt(i);
                        RelativeLayout tCreateList = new ActiveInfoList(this.context, obj,
                                32, ((EduActive)this.context).wPTU.scaleMin, ((EduActive)this.context).wPTU.scaleValue,
                                ((EduActive)this.context).ScreenWidth).getContentLayout();
                        ((EduActive)this.context).contentLayout.addView(tCreateList);
                    }
                    break;
                }
                // Activation succeeded; the toast is shown, then AppManager.finishActivity is
                // called.
                case 10006:{
                    Toast.makeText(this.context, "课程激活成功！", Toast.LENGTH_SHORT).show();
                    AppManager.getAppManager().finishActivity();
                    break;
                }
                // Bitmaps held by the previous list are recycled before its adapter is replaced.
                // Each row object is wrapped in a map under the key json for StudyEduPlanAdapter.
                case 10007:{
                    ((StudyEduPlan)this.context).recycleAllBmp();
                    List<Map<String, Object>> mData = new ArrayList<>();
                    for (int i = 0; i < JSON.length(); i++) {
                        JSONObject obj = (JSONObject)JSON.opt(i);
                        Map<String, Object> iMap = new HashMap<>();
                        iMap.put("json", obj);
                        mData.add(iMap);
                    }
                    StudyEduPlanAdapter adapterCourseList = new StudyEduPlanAdapter(this.context, mData);
                    ((StudyEduPlan)this.context).listview.setAdapter(adapterCourseList);
                    break;
                }
                // Each mData row is {column label, JSON field to show, extra field}; only the
                // status column names an extra field.
                case 10009:{
                    ((UserTrainInfo)this.context).contentLayout.removeAllViews();
                    String mData[][]={
                            {"计划","Name",""},
                            {"已完成学时","StudyHourStr",""},
                            {"达标学时","TranHourStr",""},
                            {"状态","status","statusType"}
                    };
                    for (int i = 0; i < JSON.length(); i++) {
                        JSONObject obj = (JSONObject)JSON.opt(i);
                        RelativeLayout tCreateList = new UserTransList(this.context, obj, mData,
                                24, ((UserTrainInfo)this.context).wPTU.scaleMin, ((UserTrainInfo)this.context).wPTU.scaleValue,
                                ((UserTrainInfo)this.context).ScreenWidth).getContentLayout();
                        ((UserTrainInfo)this.context).contentLayout.addView(tCreateList);
                    }
                    break;
                }
                // Simulated exam, single list: reads the limits from the top-level reply, builds
                // one ExamInfo per row with answer, point and analysis, and installs a
                // ScanViewAdapter on the activity's scan view.
                case 10010:{
                    // Time and MinCommitHour arrive as text. The value set is Time minus
                    // MinCommitHour*60; for example, Time 2700 and MinCommitHour 30 give 2700-1800
                    // = 900. Compare 100101, which also multiplies Time by 60.
                    int ExamTimes= Integer.valueOf(preJSON.getString("Time"));
                    int MinCommitHour= Integer.valueOf(preJSON.getString("MinCommitHour"));
                    ((IExamTopicFunction)this.context).setMinCommitHour(ExamTimes-MinCommitHour*60);
                    int passPoint = Integer.valueOf(preJSON.getString("PassPoint"));
                    int ExamCounts = Integer.valueOf(preJSON.getString("total"));

                    ArrayList<ExamInfo> Exams_in = new ArrayList<ExamInfo>();
                    for (int i = 0; i < JSON.length(); i++){
                        ExamInfo iExamInfo = new ExamInfo();
                        iExamInfo.setQb_answer(((JSONObject)JSON.opt(i)).getString("qb_answer"));
                        iExamInfo.setPoint(((JSONObject)JSON.opt(i)).getInt("point"));
                        iExamInfo.setQb_analyse(((JSONObject)JSON.opt(i)).getString("qb_analyse"));
                        Exams_in.add(iExamInfo);
                    }
                    ((SimulateExamTopic)this.context).setData(ExamCounts, Exams_in, passPoint, ExamTimes);
                    // For this callback otherInfo must hold at least five entries: [0] boolean
                    // text, [1] integer text, and [2..4] passed through as strings. Fewer entries
                    // throw, and the reply is dropped.
                    boolean isExam = Boolean.valueOf(otherInfo[0].toString());
                    int ExamCount = Integer.valueOf(otherInfo[1].toString());
                    PagerScroll.ScanViewAdapter adapterScanView = new PagerScroll.ScanViewAdapter(this.context, Exams_in,
                            isExam, ((SimulateExamTopic)this.context).wPTU.scaleMin, ((SimulateExamTopic)this.context).wPTU.scaleValue,
                            ((SimulateExamTopic)this.context).ScreenWidth,JSON,ExamCount, passPoint,otherInfo[2].toString(), otherInfo[3].toString(), otherInfo[4].toString()) ;
                    ((SimulateExamTopic)this.context).scanView.setAdapter(adapterScanView);
                    break;
                }
                // The column table is rebuilt for every row, because a row may replace it with the
                // one-column version.
                case 10012:{
                    ((StudyCenter_UserEduPlan)this.context).contentLayout.removeAllViews();
                    for (int i = 0; i < JSON.length(); i++) {
                        String mData[][]={{"课程","ContentName",""},
                                {"达标学时","TrainTimeStr",""},
                                {"已完成学时","StudyTimeStr",""},
                                {"状态","StudyState","IfStudyOver"}
                        };
                        JSONObject obj = (JSONObject)JSON.opt(i);
                        // IsAutoStudy of 1 reduces the row to the course name only; any other
                        // value keeps all four columns.
                        Boolean ifStudy = obj.getInt("IsAutoStudy") != 1;
                        if(!ifStudy)
                            mData = new String[][]{{"课程","ContentName",""}};
                        RelativeLayout tCreateList = new StudyCenter_UserEduPlanList(this.context, obj, mData,
                                24, ((StudyCenter_UserEduPlan)this.context).wPTU.scaleMin, ((StudyCenter_UserEduPlan)this.context).wPTU.scaleValue,
                                ((StudyCenter_UserEduPlan)this.context).ScreenWidth).getContentLayout();
                        ((StudyCenter_UserEduPlan)this.context).contentLayout.addView(tCreateList);
                    }
                    break;
                }
                // Start-study request. The row is kept in FunctionCallBack.get_vod_Json so that
                // callback 100301 can later launch the player with the same fields.
                case 10013:{
                    final JSONObject videoInfo = (JSONObject)JSON.opt(0);
                    final String vid = videoInfo.getString("ModuleAddress");
                    FunctionCallBack.get_vod_Json=videoInfo;
                    DBservice dbService = new DBservice(this.context);
                    // The local download database is looked up by the module address. Playback
                    // proceeds only for a record whose status is 2; any other status, or no
                    // record, leads to the download prompt.
                    DownloadInfo downloadInfo = dbService.getInfoByVid(vid);
                    if (downloadInfo != null) {
                        int status = downloadInfo.getStatus();
                        if (status == 2) {
                            boolean isCamera = preJSON.getBoolean("isCamera");
                            FunctionCallBack.cameraWidth = preJSON.getInt("Width");
                            FunctionCallBack.cameraHeight= preJSON.getInt("Height");
                            // When the reply has no ExamShootCheck flag it defaults to true;
                            // CameraDialog uses this flag to choose between live detection and a
                            // plain photo.
                            FunctionCallBack.examShootCheck = preJSON.has("ExamShootCheck")?
                                    preJSON.getBoolean("ExamShootCheck"):true;
                            // With isCamera the player is not started here; CameraDialog uses
                            // request code 1, which becomes 101 when live detection is used.
                            if (isCamera) {
                                this.CameraDialog(this.context,"学习前请先验证身份\n取消将不会开始学习",1,null,true,null);
                            } else {
                                // These extras mirror those set in 100301, so PlayVideo receives
                                // the same values with or without verification.
                                Intent intent = new Intent(this.context, PlayVideo.class);
                                intent.putExtra("status", videoInfo.getInt("IfStudyOver"));
                                intent.putExtra("EduPlanID", videoInfo.getInt("EduPlanID"));
                                intent.putExtra("ContentID", videoInfo.getInt("ContentID"));
                                intent.putExtra("LogGUID", videoInfo.getString("LogGUID"));
                                intent.putExtra("StudyTime", videoInfo.getInt("StudyTime"));
                                intent.putExtra("vid", vid);
                                ((Activity)this.context).startActivityForResult(intent,0);
                            }
                        } else {
                            // A download record exists but its status is not 2: OK opens
                            // VideoDownload for this plan and content, and cancel does nothing.
                            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this.context);
                            MyAlertDialog.setTitle("错误");
                            MyAlertDialog.setMessage("学习前请先下载课件！");
                            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    try {
                                        Intent intent = new Intent(GetDataByVolley.this.context, VideoDownload.class);
                                        intent.putExtra("EduPlanID", videoInfo.getInt("EduPlanID"));
                                        intent.putExtra("ContentID", videoInfo.getInt("ContentID"));
                                        intent.putExtra("pName", videoInfo.getString("Name"));
                                        ((Activity)GetDataByVolley.this.context).startActivityForResult(intent,0);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };
                            MyAlertDialog.setPositiveButton("确定", OkClick);
                            MyAlertDialog.setNegativeButton("取消", null);
                            AlertDialog alertDialog = MyAlertDialog.setCancelable(false).show();
                            alertDialog.setCanceledOnTouchOutside(false);
                        }
                    } else {
                        // No download record at all: the same prompt as above.
                        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this.context);
                        MyAlertDialog.setTitle("错误");
                        MyAlertDialog.setMessage("学习前请先下载课件！");
                        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                try {
                                    Intent intent = new Intent(GetDataByVolley.this.context, VideoDownload.class);
                                    intent.putExtra("EduPlanID", videoInfo.getInt("EduPlanID"));
                                    intent.putExtra("ContentID", videoInfo.getInt("ContentID"));
                                    intent.putExtra("pName", videoInfo.getString("Name"));

                                    ((Activity)GetDataByVolley.this.context).startActivityForResult(intent,0);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };
                        MyAlertDialog.setPositiveButton("确定", OkClick);
                        MyAlertDialog.setNegativeButton("取消", null);
                        AlertDialog alertDialog = MyAlertDialog.setCancelable(false).show();
                        alertDialog.setCanceledOnTouchOutside(false);
                    }
                    break;
                }
                // Check during playback: the top-level flags decide whether to pause for
                // verification (cancelling closes the player) and whether to close the player
                // because isfinish is 1.
                case 10014:{
                    boolean isCamera = preJSON.getBoolean("isCamera");
                    FunctionCallBack.cameraWidth = preJSON.getInt("Width");
                    FunctionCallBack.cameraHeight= preJSON.getInt("Height");
                    FunctionCallBack.examShootCheck = preJSON.has("ExamShootCheck")?
                            preJSON.getBoolean("ExamShootCheck"):true;
                    int isRuntFinish = preJSON.getInt("isfinish");
                    if (isCamera) {
                        ((PlayVideo)this.context).VideoPause();
                        this.CameraDialog(this.context,"学习中验证身份\n取消将中止学习",1,null,true,new MyCallbackInterface(){
                            @Override
                            public void onButtonClick() {
                                ((PlayVideo)context).finish();
                            }
                        });
                    }
                    // isfinish of 1 closes the player even if a verification dialog was just
                    // shown.
                    if(isRuntFinish==1) {
                        ((PlayVideo)this.context).finish();
                    }
                    break;
                }
                // The raw rows go to VideoDownload to build its list.
                case 10016:{
                    ((VideoDownload)this.context).getDownloadInfo(JSON);
                    break;
                }
                // Asks for an exam code. OK hands the typed text and this instance's otherInfo to
                // UserTrainInfo.getExamCode, and cancel does nothing; an empty input is passed on
                // unchanged.
                case 10017:{
                    final EditText inputServer = new EditText(this.context);
                    inputServer.setFocusable(true);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                    builder.setTitle("请输入考试码").setView(inputServer).setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String ExamCode = inputServer.getText().toString();
                            ((UserTrainInfo) GetDataByVolley.this.context).getExamCode(otherInfo,ExamCode);
                        }
                    });
                    AlertDialog alertDialog=builder.setCancelable(false).show();
                    alertDialog.setCanceledOnTouchOutside(false);
                    break;
                }
                // 10018 and 10019 both continue with get_IsExamUploadImage in ShootMode 1 and
                // callback 10104. otherInfo must start with ContentID and EduPlanID, and it is
                // forwarded whole.
                case 10018:{
                    this.setLoding();
                    GetDataByVolley nextRequest = new GetDataByVolley(GetDataByVolley.this.context, Loading);
                    nextRequest.setParam("get_IsExamUploadImage",new String[][]{{"CallBack",String.valueOf(10104)},
                            {"ContentID",otherInfo[0].toString()},{"EduPlanID",otherInfo[1].toString()},{"ShootMode","1"}});
                    nextRequest.setOtherInfo(otherInfo);
                    nextRequest.GetData();
                    break;
                }
                case 10019:{
                    this.setLoding();
                    GetDataByVolley nextRequest = new GetDataByVolley(GetDataByVolley.this.context, Loading);
                    nextRequest.setParam("get_IsExamUploadImage",new String[][]{{"CallBack",String.valueOf(10104)},
                            {"ContentID",otherInfo[0].toString()},{"EduPlanID",otherInfo[1].toString()},{"ShootMode","1"}});
                    nextRequest.setOtherInfo(otherInfo);
                    nextRequest.GetData();
                    break;
                }
                // Study records: 10020 and 10021 build the same columns and differ only in the
                // final flag passed to StudyInfoList.
                case 10020:{
                    ((StudyInfo)this.context).contentLayout.removeAllViews();
                    // Rows here have two or three entries: a label, a field name, and for the time
                    // column a second field name.
                    String mData[][]={{"名称","Name"},
                            {"时间","UseDTM","LastStudyDTM"},
                            {"完成进度","CompletePer"}
                    };
                    for (int i = 0; i < JSON.length(); i++) {
                        JSONObject obj = (JSONObject)JSON.opt(i);
                        RelativeLayout tCreateList = new StudyInfoList(this.context, obj, mData,
                                24, ((StudyInfo)this.context).wPTU.scaleMin, ((StudyInfo)this.context).wPTU.scaleValue,
                                ((StudyInfo)this.context).ScreenWidth,true).getContentLayout();
                        ((StudyInfo)this.context).contentLayout.addView(tCreateList);
                    }
                    break;
                }
                case 10021:{
                    ((StudyInfo)this.context).contentLayout.removeAllViews();
                    String mData[][]={{"名称","Name"},
                            {"时间","UseDTM","LastStudyDTM"},
                            {"完成进度","CompletePer"}
                    };
                    for (int i = 0; i < JSON.length(); i++) {
                        JSONObject obj = (JSONObject)JSON.opt(i);
                        RelativeLayout tCreateList = new StudyInfoList(this.context, obj, mData,
                                24, ((StudyInfo)this.context).wPTU.scaleMin, ((StudyInfo)this.context).wPTU.scaleValue,
                                ((StudyInfo)this.context).ScreenWidth,false).getContentLayout();
                        ((StudyInfo)this.context).contentLayout.addView(tCreateList);
                    }
                    break;
                }
                // Feedback accepted: a thank-you dialog whose OK only closes it.
                case 10022:{
                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this.context);
                    MyAlertDialog.setTitle("信息");
                    MyAlertDialog.setMessage("感谢您反馈信息！");
                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    };
                    MyAlertDialog.setPositiveButton("确定", OkClick);
                    AlertDialog alertDialog = MyAlertDialog.setCancelable(false).show();
                    alertDialog.setCanceledOnTouchOutside(false);
                    break;
                }
                // Replaces both static server tables with one row per reply entry: Urls[i] =
                // {Name, Address + "?action="} and onlineAddress[i] = {i as text, onlineAddress}.
                // An empty rows array leaves both tables empty.
                case 10023:{
                    Urls = new String[JSON.length()][2];
                    onlineAddress = new String[JSON.length()][2];
                    for (int i = 0; i < JSON.length(); i++) {
                        JSONObject obj = (JSONObject)JSON.opt(i);
                        onlineAddress[i][0]=String.valueOf(i);
                        Urls[i][0]=obj.getString("Name");
                        Urls[i][1]=obj.getString("Address")+"?action=";
                        onlineAddress[i][1]=obj.getString("onlineAddress");
                    }
                    break;
                }
                // 10024 to 10026 load the reply's Address into a web view of the matching
                // Activity.
                case 10024:{
                    ((Instructions)this.context).setWebViewLoad(preJSON.getString("Address"));
                    break;
                }
                case 10025:{
                    ((PersonInfo)this.context).setWebViewLoad(preJSON.getString("Address"));
                    break;
                }
                case 10026:{
                    ((com.welrivel.www.ExamInfo)this.context).setWebViewLoad(preJSON.getString("Address"));
                    break;
                }
                // Picks the exam screen: TopicMode true selects the Ex variant. otherInfo[3] equal
                // to 100 switches to the simulated variants instead of adding TrainType. For
                // example, {cid, pid, 1, 100} with TopicMode false opens SimulateExamTopic with
                // ContentID cid, EduPlanID pid and examMode 1.
                case 10027:{
                    Intent intent;
                    boolean topicModel = preJSON.getBoolean("TopicMode");
                    if(topicModel)
                        intent=new Intent(this.context,ExamTopicEx.class);
                    else
                        intent=new Intent(this.context,ExamTopic.class);
                    try {
                        // With three or fewer entries neither the simulated switch nor TrainType
                        // applies.
                        if(otherInfo.length>3) {
                            if (Integer.valueOf(otherInfo[3].toString()) == 100) {
                                if (topicModel)
                                    intent = new Intent(this.context, SimulateExamTopicEx.class);
                                else
                                    intent = new Intent(this.context, SimulateExamTopic.class);
                            } else
                                intent.putExtra("TrainType", Integer.valueOf(otherInfo[3].toString()));
                        }
                        // A missing or non-numeric entry stops the extras at that point, and the
                        // catch lets the chosen screen open anyway with the extras set so far.
                        intent.putExtra("ContentID", otherInfo[0].toString());
                        intent.putExtra("EduPlanID", otherInfo[1].toString());
                        intent.putExtra("examMode", Integer.valueOf(otherInfo[2].toString()));
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    ((Activity)this.context).startActivityForResult( intent, 0);
                    break;
                }
                // End-of-study reply. With isCamera the video pauses and verification uses request
                // code 2. Without it, otherInfo[0] gives the study status, which is passed twice
                // to setStudyStatus with 1 as the third argument before the player closes.
                case 10031:{
                    boolean isCamera = preJSON.getBoolean("isCamera");
                    if (isCamera) {
                        ((PlayVideo)this.context).VideoPause();
                        FunctionCallBack.cameraWidth = preJSON.getInt("Width");
                        FunctionCallBack.cameraHeight= preJSON.getInt("Height");
                        FunctionCallBack.examShootCheck = preJSON.has("ExamShootCheck")?
                                preJSON.getBoolean("ExamShootCheck"):true;
                        this.CameraDialog(this.context,"学习结束验证身份\n取消将不会完成学习",2,null,true,new MyCallbackInterface(){
                            @Override
                            public void onButtonClick() {
                                ((PlayVideo)context).finish();
                            }
                        });
                    }else {
                        int studyStatus = Integer.valueOf(otherInfo[0].toString());
                        ((PlayVideo)this.context).setStudyStatus(studyStatus, studyStatus, 1);
                        ((PlayVideo)this.context).finish();
                    }
                    break;
                }
                // Version check: any difference from FunctionCallBack.AppVer, newer or older,
                // starts an UpdateAppManager with AndroidUrl, kept on MainPage.
                case 10035:{
                    String AndroidVer = preJSON.getString("AndroidVer");
                    if(!AndroidVer.equals(FunctionCallBack.AppVer)) {
                        String AndroidUrl = preJSON.getString("AndroidUrl");
                        ((MainPage)this.context).updateManager = new UpdateAppManager(this.context,AndroidUrl);
                        ((MainPage)this.context).updateManager.checkUpdateInfo();
                    }
                    break;
                }
                // Device binding accepted: stores the token and credentials just as the
                // non-binding login branch does, using the values this instance received from the
                // 10001 handler.
                case 10040:{
                    JSONObject obj = (JSONObject)JSON.opt(0);
                    LoginInfo.setLoginID(obj.getString("LoginID"));
                    LoginInfo.setToken(obj.getString("Token"));
                    Set<String> userinfo = new HashSet<>();
                    userinfo.add("id:"+ Account);
                    userinfo.add("pd:"+ PassNumber);
                    dUserRecordEditor = dUserRecord.edit();
                    dUserRecordEditor.putStringSet(String.valueOf(loginType), userinfo);
                    dUserRecordEditor.commit();
                    this.context.startActivity(NextClass);
                    if(NextClass.getType()!="MainToFunctionSelect")
                        ((Activity)this.context).finish();
                    break;
                }
                // Fills at most five news tabs, fewer when rows is shorter; the MainPage arrays
                // must have at least that many slots.
                case 10100:{
                    int count = 5;
                    if(JSON.length()<count) {
                        count = JSON.length();
                    }
                    for (int i=0;i<count;i++){
                        // The first tab's id is forced to 0 whatever the server sends; the others
                        // use MenuID.
                        MainPage.NEWSID[i] = i==0?0:JSON.getJSONObject(i).getInt("MenuID");
                        MainPage.CONTENT[i] = JSON.getJSONObject(i).getString("ShortName");
                        // The URLs keep totalUrl up to and including its last slash. For example,
                        // totalUrl a/b/c with MenuID 7 gives a/b/page/News/newslist.aspx?MenuID=7
                        // and a/b/page/News/newimgs.html?MenuID=7. Without a slash the prefix is
                        // empty.
                        String newsurl = totalUrl.substring(0,totalUrl.lastIndexOf("/")+1);
                        newsurl = newsurl + "page/News/newslist.aspx?MenuID=";
                        MainPage.NEWSURL[i] = newsurl + String.valueOf(MainPage.NEWSID[i]);
                        newsurl = totalUrl.substring(0,totalUrl.lastIndexOf("/")+1);
                        newsurl = newsurl + "page/News/newimgs.html?MenuID=";
                        MainPage.picsUrl[i] = newsurl + String.valueOf(MainPage.NEWSID[i]);
                    }
                    ((MainPage)this.context).SetPager();
                    break;
                }
                // Each element of rows is shown in turn as its own dialog.
                case 10103:{
                    this.setAlertDialog(JSON,this.context,0);
                    break;
                }
                // Identity-photo step of the final exam, where ShootMode 1, 2 and 3 select the
                // before, during and submission messages. With isCamera, a capture Intent carrying
                // ContentID, EduPlanID and examMode goes to CameraDialog; without it, the step
                // continues as if the check had passed.
                case 10104:{
                    boolean isCamera = preJSON.getBoolean("isCamera");
                    int ShootMode = preJSON.getInt("ShootMode");
                    if (isCamera) {
                        String cmsg="结业考试前验证身份\n取消将不会开始结业考试";
                        // ShootMode 1, or any value not listed, keeps the before-exam file and
                        // message.
                        File existFile = FunctionCallBack.file_exambegin;
                        switch (ShootMode){
                            case 2:{
                                cmsg="结业考试中验证身份";
                                existFile = FunctionCallBack.file_exammiddle;
                                break;
                            }
                            case 3:{
                                cmsg="结业考试交卷前验证身份";
                                existFile = FunctionCallBack.file_go;
                                break;
                            }
                        }
                        FunctionCallBack.cameraWidth = preJSON.getInt("Width");
                        FunctionCallBack.cameraHeight= preJSON.getInt("Height");
                        FunctionCallBack.examShootCheck = preJSON.has("ExamShootCheck")?
                                preJSON.getBoolean("ExamShootCheck"):true;
                        // The photo is written to the file chosen by ShootMode, and the request
                        // code passed on equals ShootMode.
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(existFile));
                        intent.putExtra("ContentID", otherInfo[0].toString());
                        intent.putExtra("EduPlanID", otherInfo[1].toString());
                        intent.putExtra("examMode", otherInfo[2].toString());
                        // Only the before-exam prompt gets a cancel button, and it has no
                        // callback, so cancelling just closes the dialog.
                        this.CameraDialog(this.context,cmsg,ShootMode,intent,ShootMode==1?true:false,null);
                    }else {
                        // No photo needed: mode 1 goes straight to getTopicMode (callback 10027)
                        // to open the exam, 2 marks the mid-exam shot done, and 3 shows and saves
                        // the result; other values do nothing.
                        switch (ShootMode) {
                            case 1: {
                                this.setLoding();
                                GetDataByVolley nextRequest = new GetDataByVolley(GetDataByVolley.this.context, Loading);
                                nextRequest.setParam("getTopicMode", new String[][]{{"CallBack", String.valueOf(10027)},
                                        {"ContentID", otherInfo[0].toString()}, {"EduPlanID", otherInfo[1].toString()}});
                                nextRequest.setOtherInfo(otherInfo);
                                nextRequest.GetData();
                                break;
                            }
                            case 2: {
                                ((IExamTopicFunction)this.context).setIsShoot(true);
                                break;
                            }
                            case 3: {
                                ((IExamTopicFunction)this.context).showExamResult(true);
                                ((IExamTopicFunction)this.context).saveExamResult();
                                break;
                            }
                            default:{
                                break;
                            }
                        }
                    }
                    break;
                }
                // The verification-passed replies 10105 to 10107 follow the same three paths as
                // the non-camera branch of 10104.
                case 10105:{
                    this.setLoding();
                    GetDataByVolley nextRequest = new GetDataByVolley(GetDataByVolley.this.context, Loading);
                    nextRequest.setParam("getTopicMode",new String[][]{{"CallBack",String.valueOf(10027)},
                            {"ContentID",otherInfo[0].toString()},{"EduPlanID",otherInfo[1].toString()}});
                    nextRequest.setOtherInfo(otherInfo);
                    nextRequest.GetData();
                    break;
                }
                case 10106:{
                    ((IExamTopicFunction)this.context).setIsShoot(true);
                    break;
                }
                case 10107:{
                    ((IExamTopicFunction)this.context).showExamResult(true);
                    ((IExamTopicFunction)this.context).saveExamResult();
                    break;
                }
                // Simulated exam whose questions arrive in a password-protected zip. The password
                // is derived: each digit of ContentID is a position in serverTime, and the picked
                // characters are appended in order. Example: ContentID "31" and serverTime
                // "ABCDEF" give "DB"; with LoginID "u7", the lowercase MD5 hex of "u7DB" is the
                // password.
                case 10110:{
                    int ExamTimes= Integer.valueOf(preJSON.getString("Time"));
                    int MinCommitHour= Integer.valueOf(preJSON.getString("MinCommitHour"));
                    ((IExamTopicFunction)this.context).setMinCommitHour(ExamTimes-MinCommitHour*60);
                    int passPoint = preJSON.getInt("PassPoint");
                    int ExamCounts = preJSON.getInt("total");
                    String ContentID = preJSON.getString("ContentID");
                    String serverTime = preJSON.getString("serverTime");
                    String strPass = "";
                    // A non-digit in ContentID, or a position past the end of serverTime, throws,
                    // and onResponse drops the reply.
                    for (int i=0;i<ContentID.length();i++){
                        int index = Integer.valueOf(ContentID.substring(i, i + 1));
                        strPass += serverTime.substring(index,index+1);
                    }
                    strPass = GetDataByVolley.LoginInfo.getLoginID()+strPass;
                    // getMD5String returns uppercase hex; the password used is its lowercase form.
                    strPass = getMD5String(strPass).toLowerCase();

                    // rows here is an array of integers, each narrowed to one byte, so 200 becomes
                    // -56 and only the low 8 bits survive. Together they form the zip archive.
                    JSONArray getJSON = preJSON.getJSONArray("rows");
                    byte[] b = new byte[getJSON.length()];
                    for(int i=0; i <getJSON.length(); i++){
                        b[i] = (byte)getJSON.getInt(i);
                    }

                    // The bytes are written to a file first because the zip4j ZipFile used here
                    // opens archives by path.
                    File zippedFile = createFileWithByte(b);
                    ZipFile zFile = new ZipFile(zippedFile.getPath());
                    zFile.setPassword(strPass);
                    // Only the first entry is read; it must hold UTF-8 JSON with a rows array.
                    List fileHeaderList = zFile.getFileHeaders();

                    InputStream stream = zFile.getInputStream((FileHeader)fileHeaderList.get(0));
                    String jsonStr = InputStreamTOString(stream);
                    stream.close();

                    // The temporary archive is removed once its content is in memory.
                    if(zippedFile.exists())
                        zippedFile.delete();

                    JSONObject temp = new JSONObject(jsonStr);
                    JSONArray Exam_JSON = temp.getJSONArray("rows");

                    // Nested lists: one inner list per group in rows, and one ExamInfo per child
                    // with answer, qb_Point and analysis.
                    ArrayList<ArrayList<ExamInfo>> Exams_in = new ArrayList<>();
                    for (int i = 0; i < Exam_JSON.length(); i++) {
                        JSONArray exams0 = ((JSONObject)Exam_JSON.opt(i)).getJSONArray("children");
                        Exams_in.add(new ArrayList<ExamInfo>());
                        for (int n = 0; n < exams0.length(); n++) {
                            ExamInfo iExamInfo = new ExamInfo();
                            iExamInfo.setQb_answer(((JSONObject)exams0.opt(n)).getString("qb_answer"));
                            iExamInfo.setPoint(((JSONObject)exams0.opt(n)).getInt("qb_Point"));
                            iExamInfo.setQb_analyse(((JSONObject)exams0.opt(n)).getString("qb_analyse"));
                            Exams_in.get(i).add(iExamInfo);
                        }
                    }

                    ((SimulateExamTopicEx)this.context).setData(ExamCounts, Exams_in, passPoint, ExamTimes);
                    // otherInfo layout as in 10010: [0] boolean text, [1] integer text, and [2..4]
                    // strings for the adapter.
                    boolean isExam = Boolean.valueOf(otherInfo[0].toString());
                    int ExamCount = Integer.valueOf(otherInfo[1].toString());
                    ScanViewAdapterEx adapterScanView = new ScanViewAdapterEx(this.context, Exams_in,
                            isExam, ((SimulateExamTopicEx)this.context).wPTU.scaleMin, ((SimulateExamTopicEx)this.context).wPTU.scaleValue,
                            ((SimulateExamTopicEx)this.context).ScreenWidth,Exam_JSON,ExamCount, passPoint, otherInfo[2].toString(), otherInfo[3].toString(), otherInfo[4].toString()) ;
                    ((SimulateExamTopicEx)this.context).scanView.setAdapter(adapterScanView);
                    break;
                }
                // Passes the reply's IDCard, url and Index fields to IDCardPic.ShowImg.
                case 10200:{
                    String file_path = preJSON.getString("IDCard");
                    String url_path = preJSON.getString("url");
                    String idCardType = preJSON.getString("Index");
                    ((IDCardPic)this.context).ShowImg(file_path,url_path,idCardType);
                    break;
                }
                // Simulated training plans; IsAutoStudy of 1 reduces a row to the plan-name
                // column.
                case 100091:{
                    ((SimulateUserTrainInfo)this.context).contentLayout.removeAllViews();
                    for (int i = 0; i < JSON.length(); i++) {
                    String mDatas[][]={
                            {"计划","Name",""},
                            {"已完成学时","StudyHourStr",""},
                            {"达标学时","TranHourStr",""},
                            {"状态","status","statusType"}
                    };
                        JSONObject obj = (JSONObject)JSON.opt(i);
                        Boolean ifStudy = obj.getInt("IsAutoStudy") != 1;
                        if(!ifStudy){
                            mDatas=new String[][]{{"计划","Name",""}};
                        }
                        RelativeLayout tCreateList = new UserSimulateTransList(this.context, obj, mDatas,
                                24, ((SimulateUserTrainInfo)this.context).wPTU.scaleMin, ((SimulateUserTrainInfo)this.context).wPTU.scaleValue,
                                ((SimulateUserTrainInfo)this.context).ScreenWidth).getContentLayout();
                        ((SimulateUserTrainInfo)this.context).contentLayout.addView(tCreateList);
                    }
                    break;
                }
                // Real exam, single list: the same as 10010, except that Time is multiplied by 60
                // before subtracting and the data goes to ExamTopic. For example, Time 45 and
                // MinCommitHour 30 give 2700-1800 = 900.
                case 100101:{
                    int ExamTimes= Integer.valueOf(preJSON.getString("Time"));
                    int MinCommitHour= Integer.valueOf(preJSON.getString("MinCommitHour"));
                    ((IExamTopicFunction)this.context).setMinCommitHour(ExamTimes*60-MinCommitHour*60);
                    int passPoint = Integer.valueOf(preJSON.getString("PassPoint"));
                    int ExamCounts = Integer.valueOf(preJSON.getString("total"));

                    ArrayList<ExamInfo> Exams_in = new ArrayList<ExamInfo>();
                    for (int i = 0; i < JSON.length(); i++){
                        ExamInfo iExamInfo = new ExamInfo();
                        iExamInfo.setQb_answer(((JSONObject)JSON.opt(i)).getString("qb_answer"));
                        iExamInfo.setPoint(((JSONObject)JSON.opt(i)).getInt("point"));
                        iExamInfo.setQb_analyse(((JSONObject)JSON.opt(i)).getString("qb_analyse"));
                        Exams_in.add(iExamInfo);
                    }
                    ((ExamTopic)this.context).setData(ExamCounts, Exams_in, passPoint, ExamTimes);
                    boolean isExam = Boolean.valueOf(otherInfo[0].toString());
                    int ExamCount = Integer.valueOf(otherInfo[1].toString());
                    PagerScroll.ScanViewAdapter adapterScanView = new PagerScroll.ScanViewAdapter(this.context, Exams_in,
                            isExam, ((ExamTopic)this.context).wPTU.scaleMin, ((ExamTopic)this.context).wPTU.scaleValue,
                            ((ExamTopic)this.context).ScreenWidth,JSON,ExamCount, passPoint, otherInfo[2].toString(), otherInfo[3].toString(), otherInfo[4].toString()) ;
                    ((ExamTopic)this.context).scanView.setAdapter(adapterScanView);
                    break;
                }
                // Verification before study passed: opens PlayVideo from the row saved by callback
                // 10013.
                case 100301:{
                    Intent intent = new Intent(this.context, PlayVideo.class);
                    intent.putExtra("status", FunctionCallBack.get_vod_Json.getInt("IfStudyOver"));
                    intent.putExtra("EduPlanID", FunctionCallBack.get_vod_Json.getInt("EduPlanID"));
                    intent.putExtra("ContentID", FunctionCallBack.get_vod_Json.getInt("ContentID"));
                    intent.putExtra("LogGUID", FunctionCallBack.get_vod_Json.getString("LogGUID"));
                    intent.putExtra("StudyTime", FunctionCallBack.get_vod_Json.getInt("StudyTime"));
                    intent.putExtra("vid", FunctionCallBack.get_vod_Json.getString("ModuleAddress"));
                    ((Activity)this.context).startActivityForResult(intent,0);
                    break;
                }
                // Mid-study verification passed: playback resumes.
                case 100302:{
                    ((PlayVideo)this.context).VideoStart();
                    break;
                }
                // End-of-study verification passed: otherInfo[0] supplies the study status. Unlike
                // the non-camera path of 10031, the player is not closed here.
                case 100303:{
                    int studyStatus = Integer.valueOf(otherInfo[0].toString());
                    ((PlayVideo)this.context).setStudyStatus(studyStatus, studyStatus, 1);
                    break;
                }
                // The same decryption as 10110, but for ExamTopicEx and with Time multiplied by 60
                // as in 100101.
                case 101101:{
                    int ExamTimes= Integer.valueOf(preJSON.getString("Time"));
                    int MinCommitHour= Integer.valueOf(preJSON.getString("MinCommitHour"));
                    ((IExamTopicFunction)this.context).setMinCommitHour(ExamTimes*60-MinCommitHour*60);
                    int passPoint = preJSON.getInt("PassPoint");
                    int ExamCounts = preJSON.getInt("total");
                    String ContentID = preJSON.getString("ContentID");
                    String serverTime = preJSON.getString("serverTime");
                    String strPass = "";
                    for (int i=0;i<ContentID.length();i++){
                        int index = Integer.valueOf(ContentID.substring(i, i + 1));
                        strPass += serverTime.substring(index,index+1);
                    }
                    strPass = GetDataByVolley.LoginInfo.getLoginID()+strPass;
                    strPass = getMD5String(strPass).toLowerCase();

                    JSONArray getJSON = preJSON.getJSONArray("rows");
                    byte[] b = new byte[getJSON.length()];
                    for(int i=0; i <getJSON.length(); i++){
                        b[i] = (byte)getJSON.getInt(i);
                    }

                    File zippedFile = createFileWithByte(b);
                    ZipFile zFile = new ZipFile(zippedFile.getPath());
                    zFile.setPassword(strPass);
                    List fileHeaderList = zFile.getFileHeaders();

                    InputStream stream = zFile.getInputStream((FileHeader)fileHeaderList.get(0));
                    String jsonStr = InputStreamTOString(stream);
                    stream.close();

                    if(zippedFile.exists())
                        zippedFile.delete();

                    JSONObject temp = new JSONObject(jsonStr);
                    JSONArray Exam_JSON = temp.getJSONArray("rows");

                    ArrayList<ArrayList<ExamInfo>> Exams_in = new ArrayList<>();
                    for (int i = 0; i < Exam_JSON.length(); i++) {
                        JSONArray exams0 = ((JSONObject)Exam_JSON.opt(i)).getJSONArray("children");
                        Exams_in.add(new ArrayList<ExamInfo>());
                        for (int n = 0; n < exams0.length(); n++) {
                            ExamInfo iExamInfo = new ExamInfo();
                            iExamInfo.setQb_answer(((JSONObject)exams0.opt(n)).getString("qb_answer"));
                            iExamInfo.setPoint(((JSONObject)exams0.opt(n)).getInt("qb_Point"));
                            iExamInfo.setQb_analyse(((JSONObject)exams0.opt(n)).getString("qb_analyse"));
                            Exams_in.get(i).add(iExamInfo);
                        }
                    }

                    ((ExamTopicEx)this.context).setData(ExamCounts, Exams_in, passPoint, ExamTimes);
                    boolean isExam = Boolean.valueOf(otherInfo[0].toString());
                    int ExamCount = Integer.valueOf(otherInfo[1].toString());
                    PagerScroll.ScanViewAdapterEx adapterScanView = new PagerScroll.ScanViewAdapterEx(this.context, Exams_in,
                            isExam, ((ExamTopicEx)this.context).wPTU.scaleMin, ((ExamTopicEx)this.context).wPTU.scaleValue,
                            ((ExamTopicEx)this.context).ScreenWidth,Exam_JSON,ExamCount, passPoint, otherInfo[2].toString(), otherInfo[3].toString(), otherInfo[4].toString()) ;
                    ((ExamTopicEx)this.context).scanView.setAdapter(adapterScanView);
                    break;
                }
                // Success codes not listed are ignored.
                default:{
                    break;
                }
            }
        }
    }

    /**
     * Shows the rows one at a time: the OK button of dialog index i opens dialog i+1, and the
     * chain stops when index reaches the array length. An empty array shows nothing, and a
     * two-element array shows two dialogs.
     */
    private static void setAlertDialog(JSONArray JSON,Context context,int index) throws JSONException {
        if(index<JSON.length()) {
            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context);
            MyAlertDialog.setTitle("提示");
            MyAlertDialog.setMessage(JSON.getString(index));
            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    try {
                        // The next dialog is built only on each click, so just one dialog is open
                        // at a time.
                        GetDataByVolley.setAlertDialog(JSON, context, index+1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            MyAlertDialog.setPositiveButton("确定", OkClick);
            AlertDialog alertDialog =  MyAlertDialog.setCancelable(false).show();
            alertDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Downloads and decodes an image synchronously. It must run off the main thread, where Android
     * forbids network access. It returns null on any failure or on data that cannot be decoded.
     */
    public static Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            // Only the connect timeout is set, at 6 seconds; reading has no timeout.
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();

            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns the still-open response stream, or null on failure; the caller reads and closes it.
     */
    public static InputStream getHttpBitmapStream(String url) {
        URL myFileUrl = null;
        InputStream is = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            is = conn.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Writes the bytes to a fixed-name file inside a download folder under the SD-card path and
     * returns that file. Every call reuses the same path, so each call replaces the file from the
     * previous one. Write errors are printed and rethrown.
     */
    private File createFileWithByte(byte[] bytes) throws IOException {
        File file = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        StringBuilder dir = new StringBuilder();
        dir.append(PolyvDevMountInfo.getInstance().getSDCardPath())
                .append(File.separator).append("cpeduclouddownload");
        File zip_file = new File(dir.toString());
        if (!zip_file.exists()) {
            // mkdir creates only the last folder, so the SD-card path itself must exist.
            zip_file.mkdir();
        }
        file = new File(dir.toString(), FunctionCallBack.zipFileName);

        try {
            // An old file is deleted first, so the archive never contains bytes from an earlier
            // reply.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Reads the stream to its end in 4 KB chunks and decodes once at the end as UTF-8, so a
     * multi-byte character split across chunks still decodes correctly. The stream is not closed
     * here.
     */
    public static String InputStreamTOString(InputStream in) throws Exception{
        final int BUFFER_SIZE = 4096;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        while((count = in.read(data,0,BUFFER_SIZE)) != -1)
            outStream.write(data, 0, count);
        return new String(outStream.toByteArray(),"utf-8");
    }

    /**
     * Returns the MD5 of the text as 32 uppercase hex digits, or null if the digest is
     * unavailable. The text is encoded with the platform default charset.
     */
    public static String getMD5String(String text) {
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try
        {
            byte[] btInput = text.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int, but masking with 0xf after the shift keeps
                // only the high nibble; for example, 0xA7 (-89) gives A, then 7.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }
        catch (Exception e)
        {
            try {
                e.printStackTrace();
                return null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Creates and shows a non-cancellable spinner and stores it in Loading. The caller passes it
     * to the next request, whose listener dismisses it.
     */
    private void setLoding(){
        Loading = new ProgressDialog(this.context);
        Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        Loading.setMessage("数据获取中.....");
        Loading.setIndeterminate(false);
        Loading.setCancelable(false);
        Loading.show();
    }

    /**
     * Shows the verification prompt. OK starts live detection with requestCode+100 (1 becomes 101)
     * when FunctionCallBack.examShootCheck is set. Otherwise it launches the given capture Intent,
     * or a default capture into file_go, with requestCode itself. Cancel appears only when
     * haveNoButton is true and runs noButtonClick when one is given.
     */
    private void CameraDialog(final Context context,String msg,final int requestCode,final Intent intent,boolean haveNoButton,final MyCallbackInterface noButtonClick){
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context);
        MyAlertDialog.setTitle("提示");
        MyAlertDialog.setMessage(msg);
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if(FunctionCallBack.examShootCheck){
                    ((Activity)GetDataByVolley.this.context).startActivityForResult(new Intent(context, LiveDetectActivity.class), requestCode+100);
                }else {
                    // The plain-photo path needs mounted external storage; otherwise a toast asks
                    // for an SD card and nothing starts.
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        // The photo folder is created before the camera app is asked to write into
                        // it.
                        if (!FunctionCallBack.mars_file.exists()) {
                            FunctionCallBack.mars_file.mkdirs();
                        }
                        if (intent != null)
                            ((Activity)context).startActivityForResult(intent, requestCode);
                        else {
                            Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
                            intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FunctionCallBack.file_go));
                            ((Activity)context).startActivityForResult(intent2, requestCode);
                        }
                    } else {
                        Toast.makeText(GetDataByVolley.this.context, "请先安装好sd卡", Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        MyAlertDialog.setPositiveButton("确定", OkClick);
        if(haveNoButton) {
            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    noButtonClick.onButtonClick();
                }
            };
            // A null listener still shows the button, which then only dismisses the dialog.
            MyAlertDialog.setNegativeButton("取消", noButtonClick == null ? null : noListener);
        }
        AlertDialog alertDialog;
        // Back and outside touches cannot close it, so the user must pick a button.
        alertDialog = MyAlertDialog.setCancelable(false).show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Hook for the cancel button of CameraDialog; the study branches use it to close the player
     * when the user declines verification.
     */
    interface MyCallbackInterface {
        void onButtonClick();
    }
}
