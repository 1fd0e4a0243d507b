/*
 * Plain holder for one download row as DBservice reads and writes it. The constructor fills every
 * column, vid and duration stay fixed afterwards, and each of the four int setters pairs with a
 * DBservice update method that writes back just that column.
 */
package Model;

/**
 * 视频下载记录（DBservice 中的一行），以 vid 为键。
 * status：0 未开始/已删除，1 已选清晰度或下载中，2 已下载完成；
 * bitRate：1 流畅，2 高清，3 超清；filesize、downloadSize 单位为字节。
 */
public class DownloadInfo {
	private String vid;
	private String duration;
	private int filesize;
	private int status;
	private int bitRate;
	private int downloadSize;

	/**
	 * The argument order matches the column order DBservice selects, so getInfoByVid passes cursor
	 * columns 0 to 5 straight through.
	 */
	public DownloadInfo(String vid, String duration, int filesize, int status, int bitRate, int downloadSize) {
		this.vid = vid;
		this.duration = duration;
		this.filesize = filesize;
		this.status = status;
		this.bitRate = bitRate;
		this.downloadSize = downloadSize;
	}

	public String getVid() {
		return vid;
	}

	public String getDuration() {
		return duration;
	}

	public int getFilesize() {
		return filesize;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getBitRate() {
		return bitRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}
}
