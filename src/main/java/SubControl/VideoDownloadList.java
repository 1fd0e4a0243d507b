/*
 * Builds one list row for a video and drives its download through the Polyv SDK. The constructor
 * prepares a downloader and inflates the row, and the row's status value (0, 1 or 2) picks which
 * buttons show. Clicks on the download button go through DownloadListener. It either shows a
 * quality dialog and loads the file size before calling download, or resumes, or pauses. download
 * attaches MyDownloadListener, whose callbacks save progress through DBservice and post messages
 * to handler, which updates the views. isStop and isStopDownload are shared by the click handlers,
 * the delete dialog and handler to keep pause, resume and late progress updates consistent.
 */
package SubControl;

import Model.VideoInfo;

import PublicFunction.DBservice;
import PublicFunction.GetDataByVolley;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivel.www.R;
import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.Video;

public class VideoDownloadList {
    private static final String TAG = "DownloadList";
    private TextView pName;
    private TextView Name;
    private TextView filesizeTv ;
    private RelativeLayout listItem;
    private TextView durationTv;
    private TextProgressBar progressBar;
    private Button downloadBtn;
    private Button deleteBtn;
    private Button playvideoBtn;
    private boolean isStop = false;
    private boolean isStopDownload = false;
    private Context context;
    private VideoInfo videoInfo;
    private DBservice service;
    private int bitRate = 1;

    public VideoDownloadList(Context context,  VideoInfo videoInfoIn, int textSize, float Scale, float viewScale, int ScreenWidth) {
        this.context = context;
        videoInfo = videoInfoIn;
        service = new DBservice(context);
        // Delete and getDownloader can reach the downloader before any click, so one is fetched
        // here for the stored bit rate at "1x" HLS speed and kept on videoInfo; download later
        // replaces it.
        PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(videoInfo.getVid(), videoInfo.getdInfo().getBitRate(), Video.HlsSpeedType.getHlsSpeedType("1x"));
        videoInfo.setDownloader(downloader);
        generateLayout();
    }

    /**
     * Inflates view_item, fills its labels from videoInfo and wires the three buttons. An
     * exception at any step is printed and the remaining steps are skipped.
     */
    private void generateLayout(){
        try {
            listItem = (RelativeLayout) ((Activity)context).getLayoutInflater().inflate(R.layout.view_item, null);
            pName = (TextView)listItem.findViewById(R.id.tv_pName);
            pName.setText(videoInfo.getpName());

            Name = (TextView)listItem.findViewById(R.id.tv_Name);
            Name.setText(videoInfo.getName());

            durationTv = (TextView)listItem.findViewById(R.id.tv_duration);
            durationTv.setText(videoInfo.getdInfo().getDuration());

            filesizeTv = (TextView)listItem.findViewById(R.id.tv_filesize);
            // Converts bytes to MB, truncated to two decimals: 3,000,000 bytes is 2.861 MB, times
            // 100 is 286.1, cast to 286, and divided by 100. gives 2.86MB.
            filesizeTv.setText(((int)((double)videoInfo.getdInfo().getFilesize()/1024/1024*100))/100.+"MB");

            progressBar = (TextProgressBar)listItem.findViewById(R.id.progressBar);
            downloadBtn = (Button)listItem.findViewById(R.id.download);
            deleteBtn = (Button)listItem.findViewById(R.id.delete);
            playvideoBtn = (Button)listItem.findViewById(R.id.playvideo);

            // Status 0 offers "开始", 1 offers "继续", and 2 hides the download button and shows play;
            // any other value leaves the inflated visibility.
            switch (videoInfo.getdInfo().getStatus()) {
                case 0:
                    downloadBtn.setText("开始");
                    downloadBtn.setVisibility(View.VISIBLE);
                    playvideoBtn.setVisibility(View.GONE);
                    break;
                case 1:
                    downloadBtn.setText("继续");
                    downloadBtn.setVisibility(View.VISIBLE);
                    playvideoBtn.setVisibility(View.GONE);
                    break;
                case 2:
                    downloadBtn.setText("");
                    downloadBtn.setVisibility(View.GONE);
                    playvideoBtn.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            downloadBtn.setOnClickListener(new DownloadListener(videoInfo.getVid()));
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context);
                    MyAlertDialog.setTitle("删除视频");
                    MyAlertDialog.setMessage("是否确定删除该视频？");
                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                                // The downloader is stopped before its files are deleted, then
                                // status and size are reset to 0 and saved, so the row looks like
                                // a fresh item.
                                videoInfo.getDownloader().stop();
                                PolyvDownloader.deleteVideo(videoInfo.getVid());
                            videoInfo.getdInfo().setStatus(0);
                            videoInfo.getdInfo().setDownloadSize(0);
                            service.updateStatus(videoInfo.getdInfo());
                            progressBar.setProgress(0);
                            downloadBtn.setText("开始");
                            downloadBtn.setVisibility(View.VISIBLE);
                            playvideoBtn.setVisibility(View.GONE);
                            // isStopDownload makes handler drop progress messages still queued;
                            // isStop false together with status 0 means the next download click
                            // opens the quality dialog.
                            isStopDownload = true;
                            isStop = false;
                        }
                    };
                    MyAlertDialog.setPositiveButton("删除",  OkClick);
                    MyAlertDialog.setNegativeButton("取消",    null);
                    MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
                }
            });

            playvideoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ProgressDialog Loading = new ProgressDialog(context);
                    Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    Loading.setMessage("数据获取中.....");
                    Loading.setIndeterminate(false);
                    Loading.setCancelable(false);
                    Loading.show();

                    // The spinner is handed to GetDataByVolley along with the "get_VOD"
                    // parameters; nothing in this class dismisses it.
                    GetDataByVolley dbk = new GetDataByVolley(context, Loading);
                    dbk.setParam("get_VOD",
                            new String[][]{{"CallBack", String.valueOf(10013)},
                                    {"EduPlanID", String.valueOf(videoInfo.getEduPlanID())},
                                    {"ContentID", String.valueOf(videoInfo.getContentID())}
                            });
                    dbk.GetData();
                }
            });

            if(videoInfo.getdInfo() != null) {
                if (videoInfo.getdInfo().getStatus() == 2){
                    progressBar.setProgress(100);
                }else {
                    // Partial progress as a rounded percent: 25 of 200 bytes gives 12.5, which
                    // Math.round makes 13.
                    float downloaded = (float) videoInfo.getdInfo().getDownloadSize() / videoInfo.getdInfo().getFilesize() * 100;
                    progressBar.setProgress(Math.round(downloaded));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloader callbacks post here, so progress and completion update the views on the thread
     * whose Looper this Handler was created on. what 0 carries progress, 1 signals success, and 2
     * failure.
     */
    private Handler handler = new Handler(){
        public void  handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    if (!isStopDownload){
                        // Integer percent: 450 of 1000 bytes gives 450*100/1000 = 45.
                        long downloaded = msg.getData().getLong("downloaded");
                        long total = msg.getData().getLong("total");
                        long precent = downloaded * 100/total;
                        progressBar.setProgress((int) precent);
                    }
                    break;
                case 1:
                    // Marks the row finished (status 2) in memory and in the database, matching
                    // the button layout generateLayout gives status 2.
                    videoInfo.getdInfo().setStatus(2);
                    service.updateStatus(videoInfo.getdInfo());
                    downloadBtn.setVisibility(View.GONE);
                    playvideoBtn.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // The next click starts the download again.
                    isStop = false;
                    downloadBtn.setText("继续");
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    //下载监听
    private class MyDownloadListener implements PolyvDownloadProgressListener{

        //下载完成
        @Override
        public void onDownloadSuccess() {
            // Only what matters here; the empty bundle carries nothing.
            Message msg = new Message();
            msg.what=1;
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        //下载中
        @Override
        public void onDownload(long current, long total) {
            // The size is kept in memory on every callback but written to the database only when
            // the whole percent is even: 30 of 100 writes, 31 of 100 does not.
            videoInfo.getdInfo().setDownloadSize((int)current);
            if (current * 100/total % 2 == 0){
                service.updateDownloadSize(videoInfo.getdInfo());
            }
            Message msg = new Message();
            msg.what=0;
            Bundle bundle = new Bundle();
            bundle.putLong("downloaded", current);
            bundle.putLong("total", total);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        //下载失败
        @Override
        public void onDownloadFail(PolyvDownloaderErrorReason error) {
            // Status stays 1; the row shows "继续" again.
            Log.i("aaa", "下载失败 " + error);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Clears isStopDownload so handler accepts progress again, then fetches a downloader for vid
     * and bitRate. It attaches a fresh MyDownloadListener and stores the downloader on videoInfo
     * before starting, so pause and delete stop this one.
     */
    private void download(String vid, int bitRate){
        isStopDownload = false;
        PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitRate);
        downloader.setPolyvDownloadProressListener(new MyDownloadListener());
        videoInfo.setDownloader(downloader);
        downloader.start();

    }

    /**
     * isStop decides the action. false starts or resumes, true pauses. It flips after every click,
     * except one that shows the quality dialog: 确定 sets it, and 取消 leaves the row as it was.
     */
    class DownloadListener implements View.OnClickListener{
        private String vid;
        public DownloadListener(String vid) {
            this.vid = vid;
        }

        @Override
        public void onClick(View v) {
            // Start or resume path.
            if(!isStop){
                Log.i(TAG, "start download - position " + vid);
                // Only a row never started (status 0) asks for quality. The return skips the
                // isStop flip at the end because the OK button sets isStop itself.
                if (videoInfo.getdInfo().getStatus() == 0){
                    String[] items = { "流畅", "高清", "超清"};
                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context)
                            .setTitle("单选列表对话框")
                            .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choice index 0..2 becomes bit rate 1..3, so picking the
                                    // third item stores 3. Without a pick, the field keeps its
                                    // current value.
                                    bitRate = which + 1;
                                }
                            });
                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            // Status 1 is saved before the size lookup, so a later click on this
                            // row takes the else branch with this bit rate.
                            videoInfo.getdInfo().setBitRate(bitRate);
                            isStop = true;
                            videoInfo.getdInfo().setStatus(1);
                            service.updateStatus(videoInfo.getdInfo());
                            ((TextView)v).setText("暂停");
                            // The download starts only after the video info loads, once the file
                            // size for the chosen bit rate is saved and shown.
                            Video.loadVideo(vid, new Video.OnVideoLoaded() {
                                @Override
                                public void onloaded(Video v) {
                                    int size = (int)v.getFileSize(videoInfo.getdInfo().getBitRate());
                                    videoInfo.getdInfo().setFilesize(size);
                                    service.updateFileSize(videoInfo.getdInfo());
                                    service.updateBitRate(videoInfo.getdInfo());
                                    filesizeTv.setText(((int)((double)size/1024/1024*100))/100.+"MB");
                                    download(videoInfo.getVid(), videoInfo.getdInfo().getBitRate());
                                }
                            });
                        }
                    };
                    MyAlertDialog.setPositiveButton("确定",  OkClick);
                    MyAlertDialog.setNegativeButton("取消",    null);
                    MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
                    return;
                }else {
                    ((TextView)v).setText("暂停");
                    download(vid, videoInfo.getdInfo().getBitRate());
                }
            } else{
                Log.i(TAG, "start download - position " + vid);
                ((TextView)v).setText("继续");
                // Set before stop so progress messages already queued leave the bar where it is.
                isStopDownload = true;
                if (videoInfo.getDownloader() != null){
                    videoInfo.getDownloader().stop();
                }
            }
            // Reached after resume or pause; the quality dialog path returned above.
            isStop = !isStop;
        }
    }


    /**
     * 获取视图组件
     */
    public RelativeLayout getContentLayout() {
        // The row inflated in generateLayout; null if inflation failed.
        return this.listItem;
    }

    /**
     * 获取下载器
     */
    public PolyvDownloader getDownloader() {
        // The constructor's downloader until download replaces it.
        return videoInfo.getDownloader();
    }


}
