/*
 * Keeps a registry of per-package push stores (PushPkgUnit) keyed by package name, and saves the
 * set of names as a '|'-joined string under "unit_list" in the "push_service" preferences. Callers
 * reach a package's store through getUnit, which creates and registers a missing store, with null
 * meaning the host app's own package. The add and save methods edit a store's type-keyed lists
 * while holding a lock on that store's messageLists, then ask the store to persist itself.
 * updateUnits reconciles the registry with a server-supplied package list. cleanExpiredFiles, at
 * most once per 24 hours, deletes downloaded files whose numeric id matches no stored message.
 */
package com.brisato.push.lib;

import android.content.Context;
import android.text.TextUtils;

import com.brisato.common.Logger;
import com.brisato.common.PrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

final class PushDataInfoManager {
	private PrefsHelper prefs;
	/**
	 * Package name to store. Hashtable synchronizes each single get, put and remove, but
	 * check-then-put sequences in this class are separate calls.
	 */
	private Map<String, PushPkgUnit> units;
	private Context mContext;

	public PushDataInfoManager(Context context) {
		mContext = context.getApplicationContext();
		units = new Hashtable<String, PushPkgUnit>();
		prefs = new PrefsHelper(context, "push_service");
	}

	/**
	 * Rebuilds the registry from the saved "unit_list". When nothing has been saved, the in-memory
	 * registry is left as it is. For example, "a|b|" splits into "a" and "b", because split drops
	 * the trailing empty piece. Each name gets a new store, and that store loads its messages
	 * right away.
	 */
	public void loadUnits() {
		String unitStr = prefs.getString("unit_list");
		if (unitStr != null) {
			String[] split = unitStr.split("\\|");
			units.clear();
			if (split != null && split.length > 0) {
				for (String packageName : split) {
					if (packageName != null && packageName.length() > 0) {
						PushPkgUnit unit = new PushPkgUnit(mContext, packageName);
						units.put(packageName, unit);
					}
				}
			}
			// A saved value with no non-empty names still leaves the host package registered, so a
			// load never ends with an empty registry.
			if (units.size() == 0) {
				PushPkgUnit unit = new PushPkgUnit(mContext, mContext.getPackageName());
				units.put(unit.packageName, unit);
			}
		}
	}
	
	/**
	 * 根据数据ID查找推送数据所在的PushPkgUnit。
	 * 
	 * @param dataId 要查找的推送数据ID
	 * @return 有则返回，否则返回null
	 */
	public PushData findPushData(long dataId) {
		// The search runs over a copy of the values, so it does not walk the live Hashtable view
		// while other calls change it. The first store in iteration order that holds the id wins.
		List<PushPkgUnit> unitLists = new ArrayList<PushPkgUnit>();
		unitLists.addAll(units.values());
		for (PushPkgUnit pushPkgUnit : unitLists) {
			if (pushPkgUnit != null) {
				PushData found = pushPkgUnit.findData(dataId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
	
	/**
	 * The id is removed from every registered package, not only one. Negative ids are ignored.
	 */
	public void removePushData(long dataId, boolean isDeleteFiles) {
		if (dataId < 0) {
			return ;
		}
		Logger.logVerbose("PushDataInfoManager", "REMOVE PUSH DATA: " + dataId + " isDeleteFile: " + isDeleteFiles);
		List<PushPkgUnit> unitLists = new ArrayList<PushPkgUnit>();
		unitLists.addAll(units.values());
		for (PushPkgUnit pushPkgUnit : unitLists) {
			if (pushPkgUnit != null) {
				pushPkgUnit.removeData(dataId, isDeleteFiles);
			}
		}
	}

	/**
	 * Appends to the list for the data's type without looking for an existing entry with the same
	 * id, so repeated calls store repeated entries. savePushData replaces instead.
	 */
	public void addPushData(PushData data, String packageName) {
		if (data == null || data.id < 0 || data.type < 0) {
			return ;
		}
		PushPkgUnit unit = getUnit(packageName);
		if (unit == null) {
			return ;
		}
		PushData copy = new PushData(data);
		// This is the same object PushPkgUnit locks in load, save and find, so these list edits
		// cannot interleave with those calls.
		synchronized (unit.messageLists) {
			List<PushData> list = unit.messageLists.get(copy.type);
			if (list == null) {
				list = new ArrayList<PushData>();
				unit.messageLists.append(copy.type, list);
			}
			list.add(copy);
		}
		// Persisting happens after the lock is released; saveMessages takes the lock again itself.
		unit.saveMessages();
	}
		
	/**
	 * Reloads from prefs first so the reconciliation starts from the persisted list, not from
	 * stores that getUnit created and never saved.
	 */
	public void updateUnits(List<PushItem> datas) {
		loadUnits();
		//首先判断更新上来的包是不是已经在本地有存储，如果没有需要加入到里面
		List<String> packageNames = new ArrayList<String>();
		for (PushItem pushItem : datas) {
			String packageName = pushItem.packageName;
			String channelCode = pushItem.channel;
			int versionId = pushItem.versionId;
			int apkCode = pushItem.apkCode;
			// An item with a null name, a null channel or a versionId of 0 or less is skipped
			// entirely. Its package then counts as absent and is deleted below.
			if (packageName != null && channelCode != null && versionId > 0) {
				packageNames.add(packageName);
				// Stores that already exist keep their saved channel, version and apk code. Only
				// new stores take the item's values.
				if (!units.containsKey(packageName)) {
					PushPkgUnit unit = new PushPkgUnit(mContext, packageName);
					unit.setChannelCode(channelCode);
					unit.setVersionId(versionId);
					unit.setApkCode(apkCode);
					units.put(packageName, unit);
				}
			}
		}
		//其次判断本地已经存在的units，是不是在更新列表里面的，如果不在，需要删除这个unit
		List<PushPkgUnit> localUnits = getUnits();
		for (PushPkgUnit localUnit : localUnits) {
			if (!TextUtils.equals(localUnit.packageName, mContext.getPackageName())) {
				//不是本包的，否则可以继续判断
				if (!packageNames.contains(localUnit.packageName)) {
					localUnit.prefs.clearAll();
					units.remove(localUnit.packageName);
				}
			}
		}
		
		if (!units.containsKey(mContext.getPackageName())) {
			PushPkgUnit unit = new PushPkgUnit(mContext, mContext.getPackageName());
			units.put(unit.packageName, unit);
		}
		// Writes the reconciled registry so the next loadUnits sees the same set.
		saveUnitList();
	}

	public void setVersionId(int vId, String packageName) {
		PushPkgUnit unit = getUnit(packageName);
		if (unit != null) {
			unit.setVersionId(vId);
		}
	}
	
	public void savePushData(PushData data, String packageName) {
		if (data == null || data.id < 0 || data.type < 0) {
			return ;
		}
		PushPkgUnit unit = getUnit(packageName);
		if (unit == null) {
			return ;
		}
		PushData copy = new PushData(data);
		synchronized (unit.messageLists) {
			List<PushData> list = unit.messageLists.get(copy.type);
			if (list == null) {
				List<PushData> newList = new ArrayList<PushData>();
				unit.messageLists.append(copy.type, newList);
				newList.add(copy);
			} else {
				PushData old = unit.findData(copy.id);
				if (old == null) {
					list.add(copy);
				} else {
					list.remove(old);
					list.add(copy);
				}
			}
		}
		unit.saveMessages();
	}
	
	public void setChannelCode(String code, String packageName) {
		PushPkgUnit unit = getUnit(packageName);
		if (unit != null) {
			unit.setChannelCode(code);
		}
	}
	
	/**
	 * 检查某条数据是否有效
	 * @param data
	 * @return -1为该数据被清除了，0没有对应的包名数据或不是更新类型，1该数据可以使用。
	 */
	final int checkData(PushData data, String packageName) {
		// getUnit creates missing stores, so the 0 here is returned only when there is no context.
		// Otherwise the result is validateData's.
		PushPkgUnit unit = getUnit(packageName);
		if (unit == null) {
			return 0;
		}
		return unit.validateData(data);		
	}
	
	public void setApkCode(int apkCode, String packageName) {
		PushPkgUnit unit = getUnit(packageName);
		if (unit != null) {
			unit.setApkCode(apkCode);
		}
	}

	/**
	 * 
	 * @param data
	 * @return 0不生成，1可以生成，-1不可生成，距上次生成未满间隔时间。
	 */
	final int shouldGenerateUpdate(PushData data, String packageName) {
		// Types 5 and 4 are throttled separately, each with its own "update_gen_time<type>" stamp
		// in that package's prefs. Example: with updateDisplayTime at 3,600,000 ms, a stamp set
		// 1,000,000 ms ago gives -1. After an hour has passed it gives 1 and writes a new stamp.
		PushPkgUnit unit = getUnit(packageName);
		if (unit == null) {
			return 0;
		}
		if (data.type == 5 || data.type == 4) {
			long lastTime = unit.prefs.getLong("update_gen_time" + data.type);
			long now = System.currentTimeMillis();
			boolean pass = (now - lastTime) >= PushService.updateDisplayTime;
			if (pass) {
				unit.prefs.putLong("update_gen_time" + data.type, System.currentTimeMillis());
				return 1;
			} else {
				return -1;
			}
		}
		return 0;
	}
	
	public void setAppIconId(int id, String packageName) {
		// Uses the host package's store whatever packageName is passed.
		PushPkgUnit unit = getUnit(null);
		if (unit != null) {
			unit.prefs.putInt("app_icon_id", id);
		}
	}

	/**
	 * A null name means the host package. A newly created store is registered in memory only; it
	 * is not written to "unit_list" here.
	 */
	public PushPkgUnit getUnit(String packageName) {
		if (mContext == null) {
			return null;
		}
		if (packageName == null) {
			packageName = mContext.getPackageName();
		}
		PushPkgUnit unit = units.get(packageName);
		if (unit == null) {
			unit = new PushPkgUnit(mContext, packageName);
			units.put(packageName, unit);
		}
		return unit;
	}
		
	public void removeUnit(String packageName) {
		// getUnit may create the store here only for it to be cleared and dropped at once.
		PushPkgUnit unit = getUnit(packageName);
		if (unit != null) {
			//删除这个unit所属的配置文件信息
			unit.prefs.clearAll();
			//删除list内的索引
			units.remove(packageName);
			saveUnitList();
		}
	}
	
	public void refreshUnit(String packageName) {
		// Replaces the in-memory lists with what prefs hold, discarding edits that were never
		// saved.
		PushPkgUnit unit = getUnit(packageName);
		if (unit != null) {
			unit.loadMessages();
		}
	}
	
	public List<PushData> getPushDataList(String packageName) {
		PushPkgUnit unit = getUnit(packageName);
		if (unit != null) {
			return unit.getAllData();
		}
		return new ArrayList<PushData>();
	}
	
	/**
	 * The daily stamp sits in the shared "push_service" prefs, so one check per day runs across
	 * all packages. The stamp is written before the scan starts. A file is kept only if its id is
	 * found in this one package's store.
	 */
	public void cleanExpiredFiles(String packageName) {
		//每24小时检查一下垃圾文件
		long lastCheckTime = prefs.getLong("is_check_files");
		if (System.currentTimeMillis() - lastCheckTime < 24 * 3600 * 1000) {
			return ;
		}
		prefs.putLong("is_check_files", System.currentTimeMillis());
		PushPkgUnit unit = getUnit(packageName);
		if (unit != null) {
			File apkDir = new File(PushData.filesDir);
			if (apkDir.exists()) {
				File[] files = apkDir.listFiles();
				if (files != null && files.length > 0) {
					for (File file : files) {
						String fileName = file.getName();
						if (fileName.endsWith(".apk") || fileName.endsWith(".temp")) {
							// "123.apk" yields "123", so id 123. With "1.2.temp" the text before
							// the first dot gives id 1. Names that start with a dot are skipped. A
							// non-numeric prefix throws NumberFormatException, which the catch
							// below handles.
							if (fileName.indexOf(".") > 0) {
								String idText = fileName.substring(0, fileName.indexOf("."));
								try {
									long id = Long.parseLong(idText);
									if (id > 0) {
										PushData message = unit.findData(id);
										if (message == null) {
											//删除这个APK
											file.delete();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				// The image scan runs only when the apk directory exists. It covers .png and .temp
				// names in imgDir and does not look at bigImgDir.
				File imgDir = new File(PushData.imgDir);
				files = imgDir.listFiles();
				if (files != null && files.length > 0) {
					for (File file : files) {
						String fileName = file.getName();
						if (fileName.endsWith(".png") || fileName.endsWith(".temp")) {
							if (fileName.indexOf(".") > 0) {
								String idText = fileName.substring(0, fileName.indexOf("."));
								try {
									long id = Long.parseLong(idText);
									if (id > 0) {
										PushData message = unit.findData(id);
										if (message == null) {
											//删除这个图片
											file.delete();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Prefers the first entry of type 5, then falls back to type 4. It reads the lists without
	 * taking the messageLists lock.
	 */
	public PushData getFirstPushData(String packageName) {
		PushPkgUnit unit = getUnit(packageName);
		if (unit != null) {
			List<PushData> list = unit.messageLists.get(5);
			if (list != null && list.size() > 0) {
				return list.get(0);
			} else {
				list = unit.messageLists.get(4);
				if (list != null && list.size() > 0) {
					return list.get(0);
				}
			}
		}
		return null;
	}

	public void removePackageData(String packageName) {
		PushPkgUnit unit = getUnit(packageName);
		if (unit != null) {
			// getAllData returns a new list, so the removals below do not disturb this loop.
			// validateData may itself remove a stale update entry and return -1, and that entry is
			// then skipped.
			List<PushData> list = unit.getAllData();
			if (list != null) {
				for (PushData data : list) {
					// Only entries whose packageName equals the requested one are removed, and
					// their files are deleted with them.
					if (unit.validateData(data) >= 0) {
						if (data.packageName != null && data.packageName.equals(packageName)) {
							unit.removeData(data.id, true);
						}
					}
				}
			}
		}
	}
	
	public List<PushData> getValidPushData(String packageName) {
		PushPkgUnit unit = getUnit(packageName);
		if (unit != null) {
			List<PushData> result = new ArrayList<PushData>();
			// Reloads from prefs first. It then collects, across all types, the entries that have
			// a positive bigImgId.
			unit.loadMessages();
			for (int i = 0; i < unit.messageLists.size(); i++) {
				List<PushData> typeList = unit.messageLists.valueAt(i);
				if (typeList != null && typeList.size() > 0) {
					for (PushData data : typeList) {
						if (data != null && data.bigImgId > 0) {
							result.add(data);
						}
					}
				}
			}
			return result;
		}
		return new  ArrayList<PushData>();
	}
	
	public final int getAppIconId(String packageName) {
		// Reads from the host package's store whatever packageName is passed.
		PushPkgUnit unit = getUnit(null);
		if (unit != null) {
			return unit.prefs.getInt("app_icon_id");
		} else {
			return 0;
		}
	}

	/**
	 * Persists the list only when the package is new.
	 */
	public void addUnit(String packageName) {
		if (!units.containsKey(packageName)) {
			PushPkgUnit unit = new PushPkgUnit(mContext, packageName);
			units.put(packageName, unit);
			saveUnitList();
		}
	}
	
	/**
	 * Returns a new list each time, so callers can iterate it while the registry changes.
	 */
	public List<PushPkgUnit> getUnits() {
		List<PushPkgUnit> unitLists = new ArrayList<PushPkgUnit>();
		unitLists.addAll(units.values());
		return unitLists;
	}
	
	/**
	 * Each name is followed by '|'. Stores host and "a" give "host|a|", in Hashtable iteration
	 * order. loadUnits drops the trailing empty piece.
	 */
	public void saveUnitList() {
		List<PushPkgUnit> localUnits = getUnits();
		String unitStr = "";
		if (localUnits != null) {
			for (PushPkgUnit pushPkgUnit : localUnits) {
				if (pushPkgUnit != null) {
					unitStr += pushPkgUnit.packageName + "|";
				}
			}
		}
		prefs.putString("unit_list", unitStr);
	}
}
