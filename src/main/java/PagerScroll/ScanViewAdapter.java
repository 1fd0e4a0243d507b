/*
 * Builds the pages of a paged exam or practice question viewer. Each 1-based page position is
 * filled from the question JSON at position-1 in items, and the user's answer sits in the ExamInfo
 * at that same index. addContent draws the question text, type label, optional image, answer rows
 * and the previous/next/OK buttons. The row listeners store answers and mark the selected rows in
 * yellow. setAnswerText then decides, from isExam and examMode, whether to show right/wrong
 * feedback, move to the next page, or end the exam early through the IExamTopicFunction host,
 * which is the context passed in.
 */
package PagerScroll;

import Model.ExamInfo;

import PublicFunction.FunctionCallBack;
import PublicFunction.GetDataByVolley;
import PublicFunction.IExamTopicFunction;
import PublicFunction.ParseToUseObj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivel.www.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanViewAdapter extends PageAdapter {
    Context context;
    /**
     * Question JSON objects; its length is the page count, and index i pairs with examInfoList
     * index i.
     */
    JSONArray items;
    /**
     * Per-question answer holder: the user's answer string, the correct qb_answer, the analysis
     * text and the point value, all read and written at the same index as items.
     */
    private List<ExamInfo> examInfoList;
    private ParseToUseObj thisPTU;
    /**
     * Button sizes are base pixel values times viewScale; text sizes are 22 times Scale, set in
     * raw pixels.
     */
    private float viewScale;
    private float Scale;
    private int ScreenWidth;
    private boolean isExam;
    /**
     * Value 1 locks a question after its first answer, shows feedback, and checks whether passing
     * is still possible.
     */
    private int examMode;
    private int passpoint;
    private IExamTopicFunction examTopic;
    AssetManager am;
    private String ContentID;
    private String EduPlanID;
    private String TrainType;
    /**
     * Pairs of option letter and candidate JSON key, in display order; building the rows stops at
     * the first empty candidate, so at most seven options appear.
     */
    private final String param[][] = new String[][]{{"A", "qb_candidateA"}, {"B", "qb_candidateB"}, {"C", "qb_candidateC"}, {"D", "qb_candidateD"},
            {"E", "qb_candidateE"}, {"F", "qb_candidateF"}, {"G", "qb_candidateG"}};

    /**
     * The context is cast to IExamTopicFunction here and to Activity in addContent, so it must be
     * an Activity implementing that interface, or a ClassCastException follows.
     */
    public ScanViewAdapter(Context context, ArrayList<ExamInfo> examInfoList, boolean isExam, float Scale, float viewScale, int ScreenWidth, JSONArray items, int examMode, int passpoint, String ContentID, String EduPlanID, String TrainType) {

        this.examInfoList = examInfoList;
        thisPTU = new ParseToUseObj();
        this.context = context;
        this.items = items;
        this.viewScale = viewScale;
        this.Scale = Scale;
        this.ScreenWidth = ScreenWidth;
        this.isExam = isExam;
        this.examMode = examMode;
        this.passpoint = passpoint;
        this.examTopic = (IExamTopicFunction) context;
        this.ContentID = ContentID;
        this.EduPlanID = EduPlanID;
        this.TrainType = TrainType;
        am = context.getAssets();
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public View getView() {
        // Each call inflates a blank page; addContent fills it for a given position.
        return LayoutInflater.from(context).inflate(R.layout.page_layout, null);
    }

    @Override
    public void addContent(View view, int position) throws Exception {
        // Positions are 1-based: with 10 items, only 1 to 10 are filled, and 0 or 11 return
        // leaving the view as it was.
        if (position - 1 < 0 || position - 1 >= getCount()) {
            return;
        }
        // Feedback is cleared first, so text from a question that was shown earlier in this view
        // does not remain visible.
        TextView trueAnwser = ((TextView) view.findViewById(R.id.tv_trueanswer));
        trueAnwser.setText("");
        trueAnwser.setVisibility(View.GONE);
        final JSONObject json = (JSONObject) items.opt(position - 1);
        final int TextType = json.getInt("TextType");
        Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        // The first page has no previous button; the button's tag holds the 1-based position, sent
        // to onAnswerCheck with delay 0 and direction false.
        if (position == 1) {
            btn_pre.setVisibility(View.INVISIBLE);
        } else {
            btn_pre.setVisibility(View.VISIBLE);
            thisPTU.setHeight(btn_pre, (int) (50 * viewScale));
            thisPTU.setWidth(btn_pre, (int) (150 * viewScale));
            btn_pre.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * Scale);
            btn_pre.setTextColor(Color.WHITE);
            btn_pre.setTag(position);
            btn_pre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.valueOf(((Button) v).getTag().toString());
                    examTopic.onAnswerCheck(index, 0, false);
                }
            });
        }
        // The last page has no next button; the next button sends direction true.
        if (position == getCount()) {
            btn_next.setVisibility(View.INVISIBLE);
        } else {
            btn_next.setVisibility(View.VISIBLE);
            thisPTU.setHeight(btn_next, (int) (50 * viewScale));
            thisPTU.setWidth(btn_next, (int) (150 * viewScale));
            btn_next.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * Scale);
            btn_next.setTextColor(Color.WHITE);
            btn_next.setTag(position);
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.valueOf(((Button) v).getTag().toString());
                    examTopic.onAnswerCheck(index, 0, true);
                }
            });
        }
        TextView content = (TextView) view.findViewById(R.id.content);
        final LinearLayout answerLayout = (LinearLayout) view.findViewById(R.id.answerLayout);
        // Old rows are removed before the rows are rebuilt for this question.
        answerLayout.removeAllViews();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < param.length; i++) {
            String strAnswer = json.getString(param[i][1]);
            if (strAnswer.equals(""))
                break;
            if (i > 0 && i < param.length - 1) {
                RelativeLayout br = new RelativeLayout(context);
                // Divider row one unit high, scaled by viewScale, coloured with the divider
                // resource.
                thisPTU.setHeight(br, (int) (1 * viewScale));
                br.setBackgroundColor(context.getResources().getColor(R.color.divider));
                answerLayout.addView(br);
            }
            RelativeLayout listItem = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.answer_list, null);
            android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            // The stored answer may hold several letters, so contains marks each one: "AC"
            // highlights both A and C.
            if (examInfoList.get(position - 1).getAnswer().contains(param[i][0])) {
                // Selection state lives only in this yellow background. AnswerItemClick and
                // DuoXuanOKClick read it back by comparing against Color.YELLOW, so all three places
                // must use the same colour.
                listItem.setBackgroundColor(Color.YELLOW);
            } else {
                listItem.setBackgroundColor(Color.WHITE);
            }
            listItem.setLayoutParams(lp);
            // tag_3 holds the letter and tag_4 the 0-based question index; AnswerItemClick reads
            // both back.
            listItem.setTag(R.id.tag_3, param[i][0]);
            listItem.setTag(R.id.tag_4, position - 1);
            TextView name = (TextView) listItem.findViewById(R.id.answerText);
            name.setText("" + param[i][0] + "：" + strAnswer);
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * Scale);
            answerLayout.addView(listItem);
            listItem.setOnClickListener(new AnswerItemClick(TextType, trueAnwser, position));
            // Letter-to-row pairs, stored on answerLayout under tag_1 so a clicked row can reach
            // its siblings through its parent, and also given to DuoXuanOKClick.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("key", param[i][0]);
            map.put("value", listItem);
            list.add(map);
        }
        // A question answered before shows its feedback again with isSelect true, so no automatic
        // page advance happens.
        if (!examInfoList.get(position - 1).getAnswer().equals("")) {
            setAnswerText(trueAnwser, position - 1, true);
        }
        answerLayout.setTag(R.id.tag_1, list);
        answerLayout.setTag(R.id.tag_2, json);
        ScrollView scrollView = (ScrollView)view.findViewById(R.id.viSV);
        // Returning true consumes the touch, so while ScanView.isMoveRL is true the ScrollView
        // gets no events and does not scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return ScanView.isMoveRL;
            }
        });
        TextView contentwarning = (TextView) view.findViewById(R.id.contentwarning);
        TextView contenttype = (TextView) view.findViewById(R.id.contenttype);
        String contentTypeStr = "题型:";
        // TextType 1, 2 and 3 get a label; any other value leaves only the prefix.
        switch (TextType) {
            case 1:
                contentTypeStr += "判断题";
                break;
            case 2:
                contentTypeStr += "单选题";
                break;
            case 3:
                contentTypeStr += "多选题";
                break;
            default:
                break;
        }
        contenttype.setText(contentTypeStr);
        content.setText(json.getString("qb_content"));
        WebView webview = (WebView) view.findViewById(R.id.contentImg);
        final RelativeLayout iv = (RelativeLayout) view.findViewById(R.id.contentImgLayout);
        //取消使用缓存
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // An empty address, or the literal text "null", hides the image area.
        if (json.getString("qb_address").equals("") || json.getString("qb_address").equals("null")) {
            iv.setVisibility(View.GONE);
        } else {

            String url = json.getString("qb_address");

            final ProgressDialog Loading = new ProgressDialog(context);


            iv.setVisibility(View.VISIBLE);

            // The URL is HTML-escaped before it goes into the src attribute, and the image is
            // stretched to fill a 90% box.
            webview.loadData("<div id='Layer1' " +
                            "style='position:absolute; " +
                            "width:90%; " +
                            "height:90%; " +
                            "z-index:-1'>" +
                            "<img src='" + TextUtils.htmlEncode(url) + "' " +
                            "height='100%' " +
                            "width='100%'/>" +
                            "</div> ",
                    "text/html",
                    "UTF-8"
            );
            webview.setWebViewClient(new WebViewClient() {
                // Returning true after loadUrl keeps link navigation inside this WebView.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //返回true说明WebView自己处理了该事件，不需要再调用OpenUrl等方式打开了
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (Loading != null) {
                        if (Loading.isShowing()) {
                            Loading.hide();
                            Loading.dismiss();
                        }
                    }
                    super.onPageFinished(view, url);
                }

                // On a load error the dialog is closed if it is showing, and the user gets a short
                // failure toast.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    if (Loading != null) {
                        if (Loading.isShowing()) {
                            Loading.hide();
                            Loading.dismiss();
                        }
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Toast.makeText(context, "加载失败，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
        }
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        thisPTU.setHeight(btn_ok, (int) (50 * viewScale));
        thisPTU.setWidth(btn_ok, (int) (150 * viewScale));
        btn_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * Scale);
        btn_ok.setTextColor(Color.WHITE);
        // The OK listener is attached on every page, but the button is visible only for
        // multiple-choice questions (TextType 3).
        btn_ok.setOnClickListener(new DuoXuanOKClick(list, position, trueAnwser));
        if (TextType == 3) {
            btn_ok.setVisibility(View.VISIBLE);
            contentwarning.setVisibility(View.VISIBLE);
        } else {
            btn_ok.setVisibility(View.GONE);
            contentwarning.setVisibility(View.GONE);
        }
        // On each page fill in an exam with TrainType "8", while getIsShoot() is false, a request
        // is sent once more than half the questions are answered: with 10 questions, 6 answered
        // gives 12 > 10 and sends it, while 5 gives 10 and does not.
        if (isExam && TrainType.equals("8") && !((IExamTopicFunction) context).getIsShoot()) {
            int answerCount = 0;
            for (int i = 0; i < examInfoList.size(); i++) {
                if (!examInfoList.get(i).getAnswer().equals(""))
                    answerCount++;
            }
            if (answerCount * 2 > examInfoList.size()) {
                FunctionCallBack.setLoding(context);

                GetDataByVolley dbk = new GetDataByVolley(context, FunctionCallBack.Loading);
                // Request parameters: the callback code, both IDs and shoot mode 2; setOtherInfo
                // passes the IDs and examMode on to the request object.
                dbk.setParam("get_IsExamUploadImage", new String[][]{{"CallBack", String.valueOf(10104)},
                        {"ContentID", ContentID}, {"EduPlanID", EduPlanID}, {"ShootMode", "2"},});
                dbk.setOtherInfo(new Object[]{ContentID, EduPlanID, examMode});
                dbk.GetData();
            }
        }
    }

    /**
     * Commits a multiple-choice answer from the row colours when OK is pressed; until then the
     * toggles in AnswerItemClick are only visual.
     */
    class DuoXuanOKClick implements View.OnClickListener {
        private List<Map<String, Object>> dxList;
        private int position;
        private TextView trueAnwser;

        public DuoXuanOKClick(List<Map<String, Object>> dxList, int position, TextView trueAnwser) {
            this.dxList = dxList;
            this.position = position;
            this.trueAnwser = trueAnwser;
        }

        @Override
        public void onClick(View v) {
            String answer = "";
            // Letters are joined in list order, which is A to G: yellow rows A and C give "AC",
            // and no yellow rows store "".
            for (int j = 0; j < dxList.size(); j++) {
                ColorDrawable dr = (ColorDrawable) ((RelativeLayout) dxList.get(j).get("value")).getBackground();
                if (dr != null) {
                    if (dr.getColor() == Color.YELLOW) {
                        answer += dxList.get(j).get("key").toString();
                    }
                }
            }
            examInfoList.get(position - 1).setAnswer(answer);
            setAnswerText(trueAnwser, position - 1, false);
            // position here is 1-based, so position >= items.length() means the last question; in
            // an exam this submits.
            if (position >= items.length() && isExam) {
                examTopic.submit();
            }
        }
    }

    /**
     * Handles a tap on an answer row; the position argument is not kept, because the index comes
     * from the row's tag_4.
     */
    class AnswerItemClick implements View.OnClickListener {
        private int TextType;
        private TextView trueAnwser;

        public AnswerItemClick(int TextType, TextView trueAnwser, int position) {
            this.TextType = TextType;
            this.trueAnwser = trueAnwser;
        }

        @Override
        public void onClick(View v) {
            int index = Integer.valueOf(v.getTag(R.id.tag_4).toString());
            // In examMode 1 a question that already has an answer ignores further taps.
            if (ScanViewAdapter.this.examMode == 1 && !examInfoList.get(index).getAnswer().equals("")) {
                return;
            }
            String key = v.getTag(R.id.tag_3).toString();
            // The row's parent is answerLayout, whose tag_1 holds this page's letter-to-row list.
            List<Map<String, Object>> list = (List<Map<String, Object>>) ((View) v.getParent()).getTag(R.id.tag_1);
            // Single choice: the tapped row turns yellow, all others turn white, and the letter is
            // stored at once.
            if (TextType != 3) {
                for (int i = 0; i < list.size(); i++) {
                    if (key.equals(list.get(i).get("key").toString())) {
                        ((RelativeLayout) list.get(i).get("value")).setBackgroundColor(Color.YELLOW);
                    } else {
                        ((RelativeLayout) list.get(i).get("value")).setBackgroundColor(Color.WHITE);
                    }
                }
                examInfoList.get(index).setAnswer(key);
            } else {
                // Multiple choice: the tap only toggles yellow and white, and a row with no
                // background counts as unselected; DuoXuanOKClick saves the answer.
                ColorDrawable dr = (ColorDrawable) v.getBackground();
                if (dr == null) {
                    v.setBackgroundColor(Color.YELLOW);
                } else {
                    if (dr.getColor() == Color.YELLOW) {
                        v.setBackgroundColor(Color.WHITE);
                    } else {
                        v.setBackgroundColor(Color.YELLOW);
                    }
                }
            }
            //判断答案对错
            if (TextType != 3)
                setAnswerText(trueAnwser, index, false);
            //考试中最后一题直接提交
            if (index >= items.length() - 1 && isExam && TextType != 3) {
                examTopic.submit();
            }
        }
    }

    /**
     * position is 0-based. isSelect is true when an existing answer is only being redrawn, and
     * then the onAnswerCheck(position, 300, true) advance is not called. Practice shows feedback;
     * exam mode 1 shows feedback and checks whether passing is still possible; other exam modes
     * only advance.
     */
    private void setAnswerText(TextView trueAnwser, int position, boolean isSelect) {
        if (!isExam) {
            // The check is an exact string match, so a multiple-choice answer such as "AC" counts
            // as correct only if qb_answer lists its letters in the same A-to-G order.
            if (examInfoList.get(position).getQb_answer().equals(examInfoList.get(position).getAnswer())) {
                trueAnwser.setTextColor(0xff00cc66);
                trueAnwser.setText("你回答正确！");
                if (!isSelect) examTopic.onAnswerCheck(position, 300, true);
            } else {
                trueAnwser.setTextColor(Color.RED);
                // The analysis goes on a new line unless it is empty or the literal "null".
                trueAnwser.setText("你回答错误！正确答案：" + examInfoList.get(position).getQb_answer() + ((examInfoList.get(position).getQb_analyse().equals("") || examInfoList.get(position).getQb_analyse().equals("null")) ? "" : "\r\n" + examInfoList.get(position).getQb_analyse()));
            }
            trueAnwser.setVisibility(View.VISIBLE);
        } else if (examMode == 1) {
            if (examInfoList.get(position).getQb_answer().equals(examInfoList.get(position).getAnswer())) {
                trueAnwser.setTextColor(0xff00cc66);
                trueAnwser.setText("你回答正确！");
                if (!isSelect) examTopic.onAnswerCheck(position, 300, true);
            } else {
                trueAnwser.setTextColor(Color.RED);
                trueAnwser.setText("你回答错误！正确答案：" + examInfoList.get(position).getQb_answer() + ((examInfoList.get(position).getQb_analyse().equals("") || examInfoList.get(position).getQb_analyse().equals("null")) ? "" : "\r\n" + examInfoList.get(position).getQb_analyse()));
            }
            trueAnwser.setVisibility(View.VISIBLE);
            // Points already earned plus points still unanswered give the best score still
            // reachable. With ten 10-point questions and passpoint 60, five wrong answers leave at
            // most 50 < 60, so submitTopic ends the exam.
            int select_point = 0;
            int no_select_point = 0;
            for (int i = 0; i < examInfoList.size(); i++) {
                if (examInfoList.get(i).getAnswer().equals(examInfoList.get(i).getQb_answer())) {
                    select_point += examInfoList.get(i).getPoint();
                }
                if (examInfoList.get(i).getAnswer().equals("")) {
                    no_select_point += examInfoList.get(i).getPoint();
                }
            }
            if (select_point + no_select_point < passpoint) {
                examTopic.submitTopic();
            }
        } else {
            // Other exam modes show no feedback and only advance, unless the answer is being
            // redrawn.
            if (!isSelect) examTopic.onAnswerCheck(position, 300, true);
        }
    }

    /**
     * 将前、当前、后三页的滚动位置重置到顶部
     */
    @Override
    public void initScroll(View prePage, View currPage, View nextPage) {
         // All three pages must come from page_layout, so each one contains the viSV ScrollView.
         ScrollView preScrollView = (ScrollView)prePage.findViewById(R.id.viSV);
        preScrollView.scrollTo(0,0);
        ScrollView currScrollView = (ScrollView)currPage.findViewById(R.id.viSV);
        currScrollView.scrollTo(0,0);
        ScrollView nextScrollView = (ScrollView)nextPage.findViewById(R.id.viSV);
        nextScrollView.scrollTo(0,0);
    }
}
