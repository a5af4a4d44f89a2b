/*
 * Holds one package's push messages in memory, grouped by numeric type in a SparseArray. They are
 * persisted in the "data_<package>" preferences as one string per type, under "msg_<type>".
 * Records are separated by '|' and fields by '#'. saveMessages writes 14 fields with title,
 * content and url Uri-encoded, and loadMessages decodes them only for records with more than 13
 * fields. Every read and write of the lists synchronizes on messageLists, which
 * PushDataInfoManager also locks when it edits them. The same prefs hold channel code, version id,
 * apk code and server time.
 */
package com.brisato.push.lib;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.brisato.common.AppUtils;
import com.brisato.common.FileHasher;
import com.brisato.common.Logger;
import com.brisato.common.PrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PushPkgUnit {
	PrefsHelper prefs;
	SparseArray<List<PushData>> messageLists;
	
	private Context mContext;
	String packageName;

	public PushPkgUnit(Context context, String packageName) {
		messageLists = new SparseArray<List<PushData>>();
		this.packageName = packageName;
		this.mContext = context;
		prefs = new PrefsHelper(mContext, "data_" + this.packageName);
		// Construction reads the prefs at once, so a new store already holds its saved messages.
		loadMessages();
	}

	/**
	 * A null md5, or one shorter than 5 characters, skips the hash check and the file counts as
	 * valid.
	 */
	public static boolean isApkValid(PushData data, File file) {
		String md5 = data.md5File;
		if (md5 == null || md5.length() < 5) {
			return true;
		}
		return TextUtils.equals(md5, FileHasher.computeFileMd5(file));
	}

	public static boolean hasImage(PushData data) {
		// True when the message has no image (imgId of 0 or less) or when "<imgId>.png" exists.
		return data.imgId <= 0
				|| new File(PushData.imgDir + data.imgId + ".png").exists();
	}

	/**
	 * A valid "<id>.apk" records its absolute path on the data. A hash mismatch deletes the file
	 * and clears the path. Either way a missing or mismatched file returns false.
	 */
	public static boolean checkApk(PushData data) {
		File apk = new File(PushData.filesDir + data.id + ".apk");
		if (apk.exists()) {
			if (isApkValid(data, apk)) {
				data.filePath = apk.getAbsolutePath();
				return true;
			} else {
				apk.delete();
				data.filePath = null;
			}
		}
		return false;
	}

	/**
	 * 载入数据
	 */
	public void loadMessages() {
		int total = 0;
		synchronized (messageLists) {
			messageLists.clear();
			for (int type : PushData.TYPE_VALUES) {
				String saved = prefs.getString("msg_" + type);
				if (saved != null) {
					String[] split = saved.split("\\|");
					List<PushData> list = new ArrayList<PushData>();
					for (String record : split) {
						PushData data = new PushData();
						String[] fields = record.split("#");
						// Records with fewer than 13 fields are skipped.
						if (fields.length < 13) {
							continue;
						}
						// records saved with a 14th field carry title, content and url %-encoded
						boolean encoded = fields.length > 13;
						// If a parse fails, the fields after the failing one keep what PushData's
						// constructor set. The record is still kept if the id and type checks
						// below pass.
						try {
							data.id = Integer.parseInt(fields[0]);
							data.type = Integer.parseInt(fields[1]);
							data.imgId = Integer.parseInt(fields[2]);
							data.title = encoded ? Uri.decode(fields[3]) : fields[3];
							data.content = encoded ? Uri.decode(fields[4]) : fields[4];
							data.url = encoded ? Uri.decode(fields[5]) : fields[5];
							data.packageName = fields[6];
							data.version = Integer.parseInt(fields[7]);
							data.bigImgId = Integer.parseInt(fields[8]);
							data.fullContent = fields[9];
							data.md5Img = fields[10];
							data.md5ImgBig = fields[11];
							data.md5File = fields[12];
							// saveMessages writes "null" for an empty md5, so this turns it back
							// into an empty string on load.
							if (data.md5File == null || data.md5File.length() < 3
									|| data.md5File.equals("null")) {
								data.md5File = "";
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (data.id < 0 || data.type < 0) {
							continue;
						}
						// Type 4 and 5 records whose package is already at or past their version
						// are dropped. Other types get 0 and are kept.
						if (validateData(data) >= 0) {
							list.add(data);
							total++;
						}
					}
					// Every type in TYPE_VALUES gets a list, even with nothing saved, so get(type)
					// on those types is non-null after a load.
					messageLists.append(type, list);
				} else {
					messageLists.append(type, new ArrayList<PushData>());
				}
			}
		}
		Logger.logDebug("PushPkgUnit", "LOAD LIST SIZE: " + total);
	}

	public boolean isNewDay() {
		long lastDay = prefs.getLong("last_first_day");
		long now = System.currentTimeMillis();
		// True only when more than 86,400,000 ms have passed since "last_first_day".
		if (now - lastDay > 24 * 3600 * 1000) {
			return true;
		} else {
			return false;
		}
	}

	public long getServerTime() {
		return prefs.getLong("server_time");
	}

	public List<PushData> getAllData() {
		List<PushData> total = new ArrayList<PushData>();
		synchronized (messageLists) {
			for (int type : PushData.TYPE_VALUES) {
				List<PushData> list = messageLists.get(type);
				if (list != null) {
					total.addAll(list);
				}
			}
		}
		return total;
	}

	/**
	 * Every type is rewritten, and an empty list is saved as an empty string.
	 */
	public void saveMessages() {
		synchronized (messageLists) {
			for (int type : PushData.TYPE_VALUES) {
				List<PushData> list = messageLists.get(type);
				String output = "";
				if (list != null) {
					for (PushData data : list) {
						// fullContent is written without encoding, so any '#' or '|' inside it
						// would split the record wrongly on load. The stored object itself is
						// changed.
						if (data.fullContent != null) {
							data.fullContent = data.fullContent.replace("#", "");
							data.fullContent = data.fullContent.replace("|", "");
						}
						// Example: id 7, type 5 starts the record "7#5#", and every record ends in
						// "#1|". That 14th field is what makes loadMessages decode title, content
						// and url.
						output += data.id + "#" + data.type + "#" + data.imgId
								+ "#" + Uri.encode(data.title) + "#" + Uri.encode(data.content) + "#" + Uri.encode(data.url)
								+ "#" + data.packageName + "#" + data.version
								+ "#" + data.bigImgId + "#" + data.fullContent + "#"
								+ data.md5Img + "#" + data.md5ImgBig + "#"
								+ (data.md5File == null || data.md5File.length() == 0 ? "null" : data.md5File)
								+ "#1|";
					}
				}
				Logger.logError("PushPkgUnit", "save content: " + output);
				prefs.putString("msg_" + type, output);
			}
		}
	}

	public int getVersionId() {
		int result = prefs.getInt("versionid");
		// A negative stored value is reported as 1.
		return result < 0 ? 1 : result;
	}

	public String getChannelCode() {
		String result = prefs.getString("channelcode");
		// "N0000" is returned when no channel has been saved.
		return result == null ? "N0000" : result;
	}

	public int getApkCode() {
		int result = prefs.getInt("apkcode");
		return result < 0 ? 1 : result;
	}

	/**
	 * Types are searched in TYPE_VALUES order. A match is returned as a new PushData built from
	 * the stored one.
	 */
	public PushData findData(long dataId) {
		synchronized (messageLists) {
			for (int type : PushData.TYPE_VALUES) {
				List<PushData> list = messageLists.get(type);
				if (list == null || list.size() == 0) {
					continue;
				}
				for (PushData data : list) {
					if (data.id == dataId) {
						return new PushData(data);
					}
				}
			}
			return null;
		}
	}

	public void removeData(long id, boolean isDeleteFiles) {
		if (id < 0) {
			return;
		}
		Logger.logVerbose("PushPkgUnit", "REMOVE PUSH DATA: " + id
				+ " isDeleteFile: " + isDeleteFiles);
		synchronized (messageLists) {
			PushData removedData = findData(id);
			if (removedData == null) {
				return;
			}
			List<PushData> list = messageLists.get(removedData.type);
			if (list == null || list.size() == 0) {
				return;
			}
			// List.remove(Object) matches by equals, since removedData is a separate object from
			// the stored one.
			boolean removed = list.remove(removedData);
			if (!removed) {
				Log.e("PushPkgUnit", "CANNOT REMOVE DATA? " + removedData.id);
			}
			if (isDeleteFiles && removedData != null) {
				if (checkApk(removedData)) {
					File apk = new File(PushData.filesDir + removedData.id + ".apk");
					apk.delete();
				}
				if (hasImage(removedData)) {
					File image = new File(PushData.imgDir + removedData.imgId + ".png");
					image.delete();
				}
				boolean hasBigImage = true;
				if (removedData.bigImgId > 0) {
					File bigImage = new File(PushData.bigImgDir + removedData.bigImgId + ".png");
					hasBigImage = bigImage.exists();
				}
				if (hasBigImage) {
					File bigImage = new File(PushData.bigImgDir + removedData.bigImgId + ".png");
					bigImage.delete();
				}
			}
			if (mContext != null) {
				NotificationManager manager = (NotificationManager) mContext.
						getSystemService(Context.NOTIFICATION_SERVICE);
				if (manager != null) {
					Logger.logInfo("PushPkgUnit", "CANCEL NOTIFICATION: " + removedData.id);
					// Cancels notification 1024 + id; for id 7 that is 1031.
					manager.cancel((int) (1024L + removedData.id));
				}
			}
		}
		// Persists after the lock is released; saveMessages takes it again.
		saveMessages();
	}

	public void setServerTime(long time) {
		prefs.putLong("server_time", time);
	}

	public void setApkCode(int code) {
		prefs.putInt("apkcode", code);
	}

	/**
	 * Only types 5 and 4 are checked. When the installed version lookup gives a non-negative value
	 * and the message's version is not newer, the message and its files are removed. Example:
	 * installed 20, message 20 gives -1; message 21 gives 1.
	 */
	final int validateData(PushData data) {
		if (data.type == 5
				|| data.type == 4) {
			Logger.logVerbose("PushPkgUnit", "DATA PKG: " + data.packageName + " CONTEXT PKG: " + mContext.getPackageName() 
					+ " DATA VERSION: " + data.version 
					+ " CURRENT VERSION: " + AppUtils.getAppVersionCode(mContext));
			int versionCode = AppUtils.getPackageVersionCode(mContext, data.packageName);
			if (versionCode >= 0) {
				if (data.version <= versionCode) {
					// 需要删除了这个数据，是旧包的数据
					removeData(data.id, true);
					return -1;
				}
			}
			return 1;
		} else {
			return 0;
		}
	}

	public void setChannelCode(String code) {
		prefs.putString("channelcode", code);
	}

	public void setVersionId(int versionId) {
		prefs.putInt("versionid", versionId);
	}
}
