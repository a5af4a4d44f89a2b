package com.brisato.push.lib;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushDataInfoManagerTest {
	@Test
	public void messagesComeBackAfterARestartAndUpdatesForTheInstalledVersionAreDropped() {
		Context context = RuntimeEnvironment.getApplication();
		PushDataInfoManager store = new PushDataInfoManager(context);
		store.loadUnits();
		store.addPushData(new PushData(31, 3, 5, 6, "Title", "Content", "http://127.0.0.1/a.apk", "com.example.game", 2,
				"Full text", "md5img", "md5big", "md5file"), null);
		// the installed version of this package is 1 (the manifest's versionCode)
		store.addPushData(new PushData(32, 4, -1, -1, "Old", "c", "u", "com.brisato.push", 1, "f", "", "", ""), null);
		store.addPushData(new PushData(33, 5, -1, -1, "New", "c", "u", "com.brisato.push", 2, "f", "", "", ""), null);
		store.saveUnitList();

		PushDataInfoManager restarted = new PushDataInfoManager(context);
		restarted.loadUnits();
		PushData back = restarted.findPushData(31);
		assertEquals(3, back.type);
		assertEquals(5, back.imgId);
		assertEquals(6, back.bigImgId);
		assertEquals("Title", back.title);
		assertEquals("Content", back.content);
		assertEquals("http://127.0.0.1/a.apk", back.url);
		assertEquals("com.example.game", back.packageName);
		assertEquals(2, back.version);
		assertEquals("Full text", back.fullContent);
		assertEquals("md5img", back.md5Img);
		assertEquals("md5big", back.md5ImgBig);
		assertEquals("md5file", back.md5File);
		assertNull(restarted.findPushData(32));
		assertEquals(33, restarted.getFirstPushData(null).id);
		assertEquals(1, restarted.getValidPushData(null).size());
	}

	@Test
	public void separatorsInTextComeBackAndStoredRecordsStillLoad() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("data_com.brisato.push", 0).edit().putString("msg_1",
				"41#1#-1#Old 50%#Text#http://127.0.0.1/o#com.brisato.push#1#-1#Full#m1#m2#null|").commit();
		PushDataInfoManager store = new PushDataInfoManager(context);
		store.addPushData(new PushData(42, 1, -1, -1, "No #1", "a|b", "http://127.0.0.1/p#top", "com.brisato.push", 1, "",
				"", "", ""), null);
		store.saveUnitList();
		assertEquals("Old 50%", store.findPushData(41).title);
		PushDataInfoManager restarted = new PushDataInfoManager(context);
		restarted.loadUnits();
		PushData back = restarted.findPushData(42);
		assertEquals("No #1", back.title);
		assertEquals("a|b", back.content);
		assertEquals("http://127.0.0.1/p#top", back.url);
		assertEquals("Old 50%", restarted.findPushData(41).title);
		assertEquals("Text", restarted.findPushData(41).content);
	}
}
