/*
 * Holds one push message (recommendation image, update or other notice) and converts it to and
 * from an Android Bundle under fixed string keys. Image and file locations are built from static
 * folders. These folders start under the external storage root, and initStorageDirs moves them
 * into a per-package folder. Identity rests on id alone: equals and hashCode ignore every other
 * field, and the image and download keys are derived from id and type.
 */
package com.brisato.push.lib;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

/**
 * 
 * 推送的数据，包含推荐图、更新以及其他的推送信息。
 */
public final class PushData {
	/**
	 * The three folder fields below are built from this at class load and rebuilt together by
	 * initStorageDirs.
	 */
	private static String baseDir = Environment.getExternalStorageDirectory() + "/";
	static String imgDir = baseDir + "img/";
	static String bigImgDir = baseDir + "bigimg/";
	static String filesDir = baseDir + "files/";

	/**
	 * Within the shown code, getDownloadKey pairs 4 with 5 and 2 with 3, handlePushData opens type
	 * 1 as a link, and isExistUpdateForce reports only type 5.
	 */
	public static final int[] TYPE_VALUES = {1, 2, 3, 4, 5};
	
	long id;
	String packageName;
	String title;
	String content;
	String url;
	String fullContent;
	String md5Img;
	String md5ImgBig;
	String md5File;
	
	/**
	 * Only the Bundle and copy constructors set filePath; the field-by-field constructor and
	 * update() leave it unchanged.
	 */
	String filePath;
	String params;
	
	int version;
	long imgId;
	long bigImgId;
	//类型
	int type = 0;
	//资源是否更新
	boolean resUpdate = false;
	/**
	 * hasDisplay is the only flag carried by getBundle, the Bundle constructor and the copy
	 * constructor; resUpdate, pending, retried and params fall back to their defaults.
	 */
	boolean hasDisplay = false;
	boolean pending = false;
	boolean retried = false;
	
	public PushData() {}
	
	public PushData(long id, int type, long imgid, long bigImgId, String title, String content, String url,
			String pkg, int ver, String fullContent, String md5img, String md5bigimg, String md5file) {
		super();
		this.id = id;
		this.type = type;
		this.imgId = imgid;
		this.title = title;
		this.content = content;
		this.url = url;
		this.packageName = pkg;
		this.version = ver;
		this.bigImgId = bigImgId;
		this.fullContent = fullContent;
		this.md5File = md5file;
		this.md5Img = md5img;
		this.md5ImgBig = md5bigimg;
	}
	
	/**
	 * Keys must match getBundle exactly; a missing key yields Bundle's default of 0, false or
	 * null.
	 */
	public PushData(Bundle b) {
		this.id = b.getLong("id");
		this.title = b.getString("title");
		this.content = b.getString("content");
		this.url = b.getString("url");
		this.filePath = b.getString("filepath");
		this.packageName = b.getString("packageName");
		this.version = b.getInt("version");
		this.imgId = b.getLong("imgId");
		this.type = b.getInt("type");
		this.bigImgId = b.getLong("bigimgId");
		this.fullContent = b.getString("fullcontent");
		this.md5File = b.getString("md5file");
		this.md5Img = b.getString("md5img");
		this.md5ImgBig = b.getString("md5imgbig");
		this.hasDisplay = b.getBoolean("hasDisplay");
	}
	
	public PushData(PushData pd) {
		this.id = pd.id;
		this.title = pd.title;
		this.content = pd.content;
		this.url = pd.url;
		this.filePath = pd.filePath;
		this.imgId = pd.imgId;
		this.type = pd.type;
		this.packageName = pd.packageName;
		this.version = pd.version;
		this.bigImgId = pd.bigImgId;
		this.fullContent = pd.fullContent;
		this.md5File = pd.md5File;
		this.md5Img = pd.md5Img;
		this.md5ImgBig = pd.md5ImgBig;
		hasDisplay = pd.hasDisplay;
	}
	
	/**
	 * 初始化存储相关的文件夹名称
	 * @param context
	 */
	public static void initStorageDirs(Context context) {
		// On a null context or a package name of three characters or fewer, the previous folders
		// stay in place.
		if (context == null) return;
		String pns = context.getPackageName();
		if (pns == null || pns.length() <= 3) return;
		// For package x.y.game, images go to the external root, then a fixed folder, then
		// x.y.game/img/.
		baseDir = Environment.getExternalStorageDirectory() + "/BrisatoMsg/" + pns + "/";
		imgDir = baseDir + "img/";
		filesDir = baseDir + "files/";
		bigImgDir = baseDir + "bigimg/";
	}
	
	/**
	 * id, filePath and hasDisplay are kept, so a refreshed entry stays the same item and keeps its
	 * shown state.
	 */
	public void update(int type, long imgid, long bigImgId, String title, String content, String url,
			String pkg, int ver, String fullContent, String md5img, String md5bigimg, String md5file) {
		this.type = type;
		this.imgId = imgid;
		this.title = title;
		this.content = content;
		this.url = url;
		this.packageName = pkg;
		this.version = ver;
		this.bigImgId = bigImgId;
		this.fullContent = fullContent;
		this.md5Img = md5img;
		this.md5ImgBig = md5bigimg;
		this.md5File = md5file;	
	}
	
	public String getImageKey(boolean big) {
		// For id 42 this gives "bigimg:42" or "img:42".
		return big ? ("bigimg:" + this.id) : ("img:" + this.id);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PushData other = (PushData) obj;
		// Two entries with the same id are equal even when their content differs.
		if (id != other.id)
			return false;
		return true;
	}
	
	public String getDownloadKey() {
		// Types 4 and 5 share the single key "update". Type 2 with id 7 gives "download:7", and
		// type 1 with id 7 gives "7".
		if (this.type == 5 || this.type == 4) {
			return "update";
		} else if (this.type == 2 || this.type == 3) {
			return "download:" + this.id;
		} else {
			return this.id + "";
		}
	}
	
	public Bundle getBundle() {
		Bundle b = new Bundle();
		b.putLong("id", this.id);
		b.putString("title", this.title);
		b.putString("content", this.content);
		b.putString("url", this.url);
		b.putString("filepath", this.filePath);
		b.putString("packageName", this.packageName);
		b.putInt("version", this.version);
		b.putLong("imgId", this.imgId);
		b.putInt("type", this.type);
		b.putLong("bigimgId", this.bigImgId);
		b.putString("fullcontent", this.fullContent);
		b.putString("md5img", this.md5Img);
		b.putString("md5imgbig", this.md5ImgBig);
		b.putString("md5file", this.md5File);
		b.putBoolean("hasDisplay", this.hasDisplay);
		
		return b;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses id only, matching equals; the XOR folds the high 32 bits of id into the
		// low 32.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}
	
	@Override
	public String toString() {
		return "PushData [id=" + id + ", title=" + title + ", content=" + content + ", url=" + url + ", filepath=" + filePath
				+ ", packageName=" + packageName + ", fullContent=" + fullContent + ", md5Img=" + md5Img + ", md5ImgBig=" + md5ImgBig 
				+ ", md5File=" + md5File
				+ ", version=" + version + ", imgId=" + imgId + ", bigimgId=" + bigImgId + ", type="
				+ type + ", isResUpdate=" + resUpdate + "]";
	}
	
	public String getBigImagePath() {
		// bigImgDir is read at call time, so the result follows initStorageDirs; bigImgId 9 gives
		// bigImgDir + "9.png".
		return bigImgDir + this.bigImgId + ".png";
	}

}
