/*
 * Every instance shares one static SQLiteOpenHelper tied to the application context. Construction
 * creates the helper, or replaces it when that context differs, and each query gets the writable
 * database through it under the class lock. Reads return a DownloadInfo or a count. Writes either
 * insert a full row or change one column of the row matching the record's vid, so an update has no
 * effect until the record has been added.
 */
package PublicFunction;

import Model.DownloadInfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 视频下载记录的 SQLite 存取，每个 vid 一行。
 * 所有实例共用一个数据库连接，可在下载回调与 AsyncTask 线程中调用。
 */
public class DBservice {
	private static final String DB_NAME = "download.db";
	private static final String TABLE = "downloadfile";
	private static SQLiteOpenHelper helper;
	private static Context helperContext;

	public DBservice(Context context) {
		// Using the application context lets the helper outlive any activity passed in, and
		// different activities all map to the same helperContext.
		Context appContext = context.getApplicationContext();
		synchronized (DBservice.class) {
			if (helper == null || helperContext != appContext) {
				if (helper != null)
					helper.close();
				helperContext = appContext;
				// Version 1 with an empty onUpgrade: onCreate runs only when the database file has
				// no schema yet.
				helper = new SQLiteOpenHelper(appContext, DB_NAME, null, 1) {
					@Override
					public void onCreate(SQLiteDatabase db) {
						db.execSQL("CREATE TABLE " + TABLE + " (vid TEXT PRIMARY KEY, duration TEXT, filesize INTEGER,"
								+ " status INTEGER, bitrate INTEGER, downloadsize INTEGER)");
					}

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					}
				};
			}
		}
	}

	private SQLiteDatabase db() {
		synchronized (DBservice.class) {
			// getWritableDatabase opens the file on first use and returns the same open database
			// on later calls.
			return helper.getWritableDatabase();
		}
	}

	/**
	 * 打开（首次时建立）数据库
	 */
	public void init() {
		db();
	}

	/**
	 * 是否有下载记录
	 */
	public boolean existVideoFile() {
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	/**
	 * 取 vid 的记录，没有时返回 null
	 */
	public DownloadInfo getInfoByVid(String vid) {
		Cursor c = db().rawQuery("SELECT vid, duration, filesize, status, bitrate, downloadsize FROM " + TABLE
				+ " WHERE vid = ?", new String[] { vid });
		try {
			if (!c.moveToFirst())
				return null;
			return new DownloadInfo(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5));
		} finally {
			c.close();
		}
	}

	/**
	 * 该 vid 是否已有记录
	 */
	public boolean isAdd(DownloadInfo info) {
		return getInfoByVid(info.getVid()) != null;
	}

	public void addDownloadFile(DownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("vid", info.getVid());
		values.put("duration", info.getDuration());
		values.put("filesize", info.getFilesize());
		values.put("status", info.getStatus());
		values.put("bitrate", info.getBitRate());
		values.put("downloadsize", info.getDownloadSize());
		// When the vid already exists, insert returns -1 instead of throwing, and the stored row
		// stays unchanged.
		db().insert(TABLE, null, values);
	}

	public void updateStatus(DownloadInfo info) {
		update(info, "status", info.getStatus());
	}

	public void updateDownloadSize(DownloadInfo info) {
		update(info, "downloadsize", info.getDownloadSize());
	}

	public void updateFileSize(DownloadInfo info) {
		update(info, "filesize", info.getFilesize());
	}

	public void updateBitRate(DownloadInfo info) {
		update(info, "bitrate", info.getBitRate());
	}

	private void update(DownloadInfo info, String column, int value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// An update for a vid that has no row changes nothing and raises no error.
		db().update(TABLE, values, "vid = ?", new String[] { info.getVid() });
	}
}
