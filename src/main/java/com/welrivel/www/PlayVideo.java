/*
 * Plays one video in a 4:3 box sized from the screen width, and can switch between that box and a
 * rotated landscape box. The video comes from a downloaded copy when the local record has status
 * 2; otherwise it is streamed by id. In study mode (status 0) there is no playback controller,
 * playback starts at the saved progress, and a one-second Timer posts to waitHandler, which calls
 * setStudyStatus to upload progress every recordTime ticks. In other modes completion reports the
 * whole video as finished. onPause only sets isPause, and the next study-mode tick does the actual
 * pause. onActivityResult uploads photos from the camera or from live detection, and finish stops
 * the timer, releases the player and returns a refresh flag.
 */
package com.welrivel.www;

import Model.DownloadInfo;

import PublicFunction.AppManager;
import PublicFunction.DBservice;
import PublicFunction.FunctionCallBack;
import PublicFunction.GetDataByVolley;

import SubControl.MediaController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.PolyvOnPreparedListener;
import com.livedetect.LiveDetectActivity;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayVideo extends Activity {
    IjkVideoView videoview;
    RelativeLayout rootLayout;
    int screenWidth;
    int screenHeight;
    /**
     * Portrait box height, which ceil(screenWidth / ratio) sets in onCreate and changeToPortrait
     * reuses.
     */
    int adjusted_h;
    float ratio;

    private Timer timer;
    private MyTimerTask mTask;

    private boolean isLandscape = false;
    boolean isLocal = false;
    private String path;
    private String vid;
    /**
     * Any value above 0 attaches the MediaController and makes completion report isfinish 1
     * straight away.
     */
    private int status = 0; // 状态，0为学习模式

    /**
     * Counts one-second ticks since the last progress upload; setStudyStatus resets it to 0 when
     * it reaches recordTime.
     */
    private int step = 0;
    public boolean isPause = false;
    /** Set when leaving the screen paused a playing study video, which goes on when it shows again. */
    private boolean resumeOnReturn = false;

    /**
     * Stays 0 until playback completes, then holds the duration in ms; onPause reads it so that a
     * video that has ended is not restarted on return.
     */
    private int lastDuration = 0;
    private WindowManager windowManager;

    /**
     * One tick is one second, so a value of 45 means an upload every 45 ticks.
     */
    private int recordTime = 45; // 提交学习进度的间隔(s)
    private int contentID; //课程ID
    private int eduplanID; //学习目标ID
    private String LogGUID;
    /**
     * Read as minutes: the study-mode seek uses StudyTime * 60 * 1000 ms.
     */
    private int StudyTime;

    MediaController mediaController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_small);
        AppManager.getAppManager().addActivity(this);
        Bundle localBundle = getIntent().getExtras();
        // Without extras, status stays 0, so the screen runs in study mode with a null vid.
        if (localBundle != null) {
            status = localBundle.getInt("status");
            path = localBundle.getString("path");
            vid = localBundle.getString("vid");
            contentID = localBundle.getInt("ContentID");
            eduplanID = localBundle.getInt("EduPlanID");
            LogGUID = localBundle.getString("LogGUID");
            StudyTime = localBundle.getInt("StudyTime");
        }
        windowManager = getWindowManager();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        // Gives a 4:3 box; for example, a screenWidth of 1080 gives 1080 / 1.3333334 ≈ 809.99998,
        // which ceil rounds to 810.
        ratio = 1.3333334f;
        adjusted_h = (int) Math.ceil((screenWidth / ratio));
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, adjusted_h));

        videoview = (IjkVideoView) findViewById(R.id.videoview);
        mediaController = new MediaController(this, false);
        //非学习模式时设置播放控制器
        if (status > 0) {
            videoview.setMediaController(mediaController);
        }

        // A record with status 2 plays its stored vid and bitrate and counts as local. Any other
        // record streams the vid at bitrate 1, and with no record the video is set by id alone.
        DBservice dbService = new DBservice(this);
        DownloadInfo dInfo = dbService.getInfoByVid(vid);
        if (dInfo == null) {
            videoview.setVideoId(vid);
            isLocal = false;
        } else if (dInfo.getStatus() == 2) {
            videoview.setVid(dInfo.getVid(), dInfo.getBitRate());
            isLocal = true;
        } else {
            videoview.setVid(vid, 1);
            isLocal = false;
        }

        videoview.setOnPreparedListener(new MyListener(path, vid));
        // The progress timer is stopped first, so no more periodic uploads follow the final
        // report.
        videoview.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer arg0) {
                if (mTask != null) {
                    mTask.cancel();
                    timer.cancel();
                    mTask = null;
                }
                lastDuration = videoview.getDuration();
                if (status ==0) {
                    // With step at recordTime, a timer restarted by a new prepare reaches the
                    // threshold on its first tick and uploads straight away.
                    step = recordTime;
                    FunctionCallBack.setLoding(PlayVideo.this);
                    // Study mode sends an isUploadCamera request (callback 10031) with a loading
                    // dialog, and passes lastDuration as extra info.
                    GetDataByVolley dbk = new GetDataByVolley(PlayVideo.this, FunctionCallBack.Loading);
                    dbk.setOtherInfo(new Object[]{lastDuration});
                    dbk.setParam("isUploadCamera", new String[][]{
                            {"CallBack", String.valueOf(10031)},
                            {"EduPlanID", String.valueOf(eduplanID)},
                            {"ContentID", String.valueOf(contentID)}
                    });
                    dbk.GetData();
                } else {
                    // Outside study mode, current time and video time both equal the duration, and
                    // isfinish is 1.
                    setStudyStatus(lastDuration, lastDuration, 1);
                }
            }
        });

        //视频播放的状态监听
        videoview.setOnVideoStatusListener(new IjkVideoView.OnVideoStatusListener() {
            @Override
            public void onStatus(int status) {
                Log.i("abc", " video status ->" + status);
                // The parameter hides the status field, so this switch sees the player status, not
                // the mode.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Only player statuses 60 and 61 keep the screen open; any other status
                        // closes it.
                        switch (status) {
                            case 60:
                            case 61:
                                break;
                            default:
                                PlayVideo.this.finish();
                                break;
                        }
                    }
                });
            }
        });

        /**控制器显示状态切换监听*/
        mediaController.setOnBoardChangeListener(new MediaController.OnBoardChangeListener() {
            @Override
            public void onPortrait() {
                changeToLandscape();
            }

            @Override
            public void onLandscape() {
                changeToPortrait();
            }
        });

        mediaController.setOnVideoChangeListener(new MediaController.OnVideoChangeListener() {
            @Override
            public void onVideoChange(int current_screen) {
                videoview.setVideoLayout(current_screen);
            }
        });
    }

    public void changeToLandscape() {
        // Reuses the onCreate measurements swapped, so the box fills the rotated screen;
        // isLandscape is toggled, not set, so it only tracks alternate calls.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenHeight, screenWidth);
        rootLayout.setLayoutParams(p);
        videoview.getCurrentPosition();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        isLandscape = !isLandscape;
    }

    public void changeToPortrait() {
        // Restores the 4:3 portrait box computed in onCreate.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth, adjusted_h);
        rootLayout.setLayoutParams(p);
        videoview.getCurrentPosition();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isLandscape = !isLandscape;
    }

    /**
     * Runs on each prepare. Outside study mode it shows the controller for 3 s. A local video that
     * is not paused is started, and study mode seeks to its saved progress.
     */
    class MyListener extends PolyvOnPreparedListener {

        public MyListener(String path, String vid) {
            super(path, vid);
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            super.onPrepared(mp);
            if (status > 0) {
                mediaController.show(3000);
            }
            if (isLocal && !isPause) {
                VideoStart();
            }
            //学习模式下从已保存的进度开始播放
            if (status==0) {
                // The int product is widened to long; for example, a StudyTime of 5 gives 300000
                // ms. The static videoDuration, which every study-mode tick updates, wins whenever
                // it is positive.
                long seekTime = StudyTime * 60 * 1000;
                if (GetDataByVolley.videoDuration > 0) {
                    seekTime = GetDataByVolley.videoDuration;
                }
                videoview.getMediaPlayer().seekTo(seekTime);
            }
            videoview.setVideoLayout(2);
            // Every prepare creates a new Timer and task; getPlayTime cancels the old ones.
            getPlayTime();
        }
    }

    /**
     * Runs on the Timer thread and only posts an empty message, so the player is read on the
     * handler's thread.
     */
    class MyTimerTask extends TimerTask {
        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            handler.sendMessage(message);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so each call replaces it. The first run comes
     * after 1000 ms and then repeats every 1000 ms.
     */
    public void getPlayTime() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        mTask = new MyTimerTask(waitHandler);
        timer.schedule(mTask, 1000, 1000);
    }

    /**
     * Created during construction, so this handler is bound to the main looper, where reading the
     * view is allowed.
     */
    Handler waitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = videoview.getCurrentPosition();//再次获取进度
            int duration = videoview.getDuration();//获取总资源长度
            setStudyStatus(position, duration);
        }
    };

    /**
     * Acts only in study mode. While playing, it stores the position as the next seek point and
     * counts ticks; on ticks 45, 90 and so on it uploads with isfinish 0. While paused, each tick
     * calls VideoPause, which is how a pause flagged in onPause takes effect.
     */
    public void setStudyStatus(int currentTime, int fileTime) {
        if (status == 0) {
            if (!isPause) {
                GetDataByVolley.videoDuration = currentTime;
                step++;
                if (step >= recordTime) {
                    step = 0;
                    setStudyStatus(currentTime, fileTime, 0);
                }
            } else {
                VideoPause();
            }
        }
    }


    /**
     * 提交视频回放进度
     * isfinish, 1学习完成
     */
    public void setStudyStatus(int currentTime, int fileTime, int isfinish) {
        // Sends no loading dialog. Times go from ms to whole seconds by integer division; for
        // example, 90500 ms is sent as 90.
        GetDataByVolley dbk = new GetDataByVolley(this, null);
        dbk.setParam("setStudyStatus", new String[][]{
                {"CallBack", String.valueOf(10014)},
                {"EduPlanID", String.valueOf(eduplanID)},
                {"ContentID", String.valueOf(contentID)},
                {"CurrentTime", String.valueOf(currentTime / 1000)},
                {"VideoTime", String.valueOf(fileTime / 1000)},
                {"isfinish", String.valueOf(isfinish)},
                {"LogGUID", LogGUID}
        });
        dbk.GetData();
    }

    @Override
    public void finish() {
        // The timer is stopped before the player is released, so later ticks stop calling
        // setStudyStatus.
        if (mTask != null) {
            mTask.cancel();
            timer.cancel();
            mTask = null;
        }
        if (videoview.getMediaPlayer() != null) {
            videoview.getMediaPlayer().release();
        }
        Intent mIntent = new Intent();
        // The caller is told to refresh only after study mode.
        mIntent.putExtra("refresh", status == 0);
        setResult(RESULT_OK, mIntent);
        super.finish();
    }

    //屏幕方向变化时隐藏控制器并重置画面布局
    @Override
    public void onConfigurationChanged(Configuration arg0) {
        super.onConfigurationChanged(arg0);
        mediaController.hide();
        videoview.setVideoLayout(1);
    }

    /**
     * 手机返回键触发释放播放器
     */
    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then releases the player if it still exists.
        super.onBackPressed();
        if (videoview.getMediaPlayer() != null) {
            videoview.getMediaPlayer().release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only flags the pause; in study mode the next timer tick pauses playback. A pause for an
        // identity check (isPause already set) or after the video ended is not undone on return.
        resumeOnReturn = status == 0 && !isPause && lastDuration == 0;
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, so each resume restarts playback at most once per pause.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            VideoStart();
        }
    }

    /**
     * isPause mirrors the pause so that setStudyStatus and onPrepared can read it.
     */
    public void VideoPause() {
        videoview.pause();
        isPause = true;
    }

    public void VideoStart() {
        videoview.start();
        isPause = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK closes the screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Camera results: request code 1 sends callback 100302 with PhotoIndex 2, and code
                // 2 sends 100303 with PhotoIndex 3. The photo file is deleted after the request is
                // issued, and a missing file closes the screen.
                case 1:
                case 2:
                    if (FunctionCallBack.file_go.exists()) {
                        try {
                            String fileByte = FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_go.getPath());
                            FunctionCallBack.setLoding(this);
                            GetDataByVolley dbk = new GetDataByVolley(this, FunctionCallBack.Loading);
                            dbk.setOtherInfo(new Object[]{lastDuration});
                            dbk.setParam("uploadCamera", new String[][]{
                                    {"CallBack", String.valueOf(requestCode == 1 ? 100302 : 100303)},
                                    {"EduPlanID", FunctionCallBack.get_vod_Json.getString("EduPlanID")},
                                    {"ContentID", FunctionCallBack.get_vod_Json.getString("ContentID")},
                                    {"PhotoIndex", requestCode == 1 ? "2" : "3"},
                                    {"StudyPhoto", fileByte}
                            });
                            dbk.GetData();
                            FunctionCallBack.file_go.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        finish();
                    }
                    break;
                // Live-detection results: codes 101 and 102 map to the same callbacks and photo
                // indexes as 1 and 2. When data or its "result" bundle is missing, nothing
                // happens.
                case 101:
                case 102:
                    if (data != null) {
                        try {
                            Bundle mBundle = data.getBundleExtra("result");
                            if (mBundle != null) {
                                boolean isLivePassed = mBundle.getBoolean("check_pass");
                                if (isLivePassed) {
                                    // A passed check uploads the returned picture as Base64
                                    // without a loading dialog.
                                    String fileByte = Base64.encodeToString(mBundle.getByteArray("pic_result"), Base64.DEFAULT);
                                    GetDataByVolley dbk = new GetDataByVolley(this, null);
                                    dbk.setOtherInfo(new Object[]{lastDuration});
                                    dbk.setParam("uploadCamera", new String[][]{
                                            {"CallBack", String.valueOf(requestCode == 101 ? 100302 : 100303)},
                                            {"EduPlanID", FunctionCallBack.get_vod_Json.getString("EduPlanID")},
                                            {"ContentID", FunctionCallBack.get_vod_Json.getString("ContentID")},
                                            {"PhotoIndex", requestCode == 101 ? "2" : "3"},
                                            {"StudyPhoto", fileByte}
                                    });
                                    dbk.GetData();
                                } else {
                                    // A failed check shows a dialog that cannot be cancelled: OK
                                    // relaunches LiveDetectActivity with the same request code,
                                    // and Cancel closes the screen.
                                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
                                    MyAlertDialog.setTitle("提示");
                                    MyAlertDialog.setMessage("身份验证失败，请重新验证");
                                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivityForResult(new Intent(PlayVideo.this, LiveDetectActivity.class), requestCode);
                                        }
                                    };
                                    DialogInterface.OnClickListener noClick = new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    };
                                    MyAlertDialog.setPositiveButton("确定", OkClick);
                                    MyAlertDialog.setNegativeButton("取消", noClick);
                                    MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        } else {
            finish();
        }
        // The super call runs after every branch, including those that have already called finish.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
