/*
 * Groups the data for one video: two integer IDs, two names, a vid string, a PolyvDownloader and a
 * DownloadInfo, each with a getter and setter that does no checking. Until they are set, the
 * integers are zero and the references are null. The class does not tie the downloader, the vid
 * and the download info to one another; any link between them is left to the code that sets them.
 */
package Model;

import com.easefun.polyvsdk.PolyvDownloader;

public class VideoInfo {

    private int EduPlanID;

    private int ContentID;

    private String Name;

    private String pName;

    private String vid;

    /**
     * Keeps a reference to the downloader, so the downloader stays reachable for as long as this
     * object is.
     */
    private PolyvDownloader downloader;

    private DownloadInfo dInfo;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getEduPlanID() {
        return EduPlanID;
    }

    public void setEduPlanID(int eduPlanID) {
        EduPlanID = eduPlanID;
    }

    public int getContentID() {
        return ContentID;
    }

    public void setContentID(int contentID) {
        ContentID = contentID;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public DownloadInfo getdInfo() {
        return dInfo;
    }

    public void setdInfo(DownloadInfo dInfo) {
        this.dInfo = dInfo;
    }

    public PolyvDownloader getDownloader() {
        return downloader;
    }

    public void setDownloader(PolyvDownloader downloader) {
        this.downloader = downloader;
    }
}
