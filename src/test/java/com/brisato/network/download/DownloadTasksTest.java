package com.brisato.network.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.brisato.common.FileHasher;
import com.brisato.network.NetworkCore;
import com.brisato.network.NetworkTask;
import com.brisato.network.TaskManager;
import com.brisato.network.storage.DownloadRecord;
import com.brisato.network.storage.DownloadStore;
import com.brisato.stubs.FileServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTasksTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private FileServer server;
  private NetworkCore core;
  private File dir;
  private byte[] small;
  private byte[] big;
  /** states each DownloadListener call carried, by the task's file name */
  private final Map<String, List<Integer>> heard = new HashMap<String, List<Integer>>();

  @Before
  public void setUp() throws Exception {
    File root = tmp.newFolder("server");
    small = bytes(60000);
    big = bytes(100003);
    Files.write(new File(root, "game.apk").toPath(), small);
    Files.write(new File(root, "big.bin").toPath(), big);
    server = new FileServer(root);
    server.start();
    dir = tmp.newFolder("downloads");
    core = new NetworkCore(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), null);
    core.addDownloadListener(new DownloadListener() {
      @Override
      public void onTaskUpdate(int id, int state, DownloadFileTask task) {
        String name = new File(task.filePath).getName();
        if (!heard.containsKey(name)) {
          heard.put(name, new ArrayList<Integer>());
        }
        heard.get(name).add(state);
      }
    });
  }

  @After
  public void tearDown() {
    core.release();
    server.stop();
  }

  private static byte[] bytes(int n) {
    byte[] b = new byte[n];
    new Random(n).nextBytes(b);
    return b;
  }

  private String md5(String name) {
    return FileHasher.computeFileMd5(new File(tmp.getRoot(), "server/" + name));
  }

  /** Idles the main looper until the task's listener has heard a final state; returns what it heard. */
  private List<Integer> awaitEnd(String name) throws InterruptedException {
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      List<Integer> states = heard.get(name);
      if (states != null && !states.isEmpty() && states.get(states.size() - 1) < 0
          || states != null && states.contains(103)) {
        return states;
      }
      Thread.sleep(20);
    }
    fail("no end for " + name + ": " + heard);
    return null;
  }

  @Test
  public void downloadFileTaskFetchesThroughATempFileAndReportsProgress() throws Exception {
    core.submitDownload(new DownloadFileTask(2, server.baseUrl() + "game.apk", dir.getPath(), "game.apk", 0,
        md5("game.apk")));

    List<Integer> states = awaitEnd("game.apk");
    assertEquals(Integer.valueOf(101), states.get(0));
    assertTrue(states.contains(102));
    assertEquals(Integer.valueOf(103), states.get(states.size() - 1));
    assertArrayEquals(small, Files.readAllBytes(new File(dir, "game.apk").toPath()));
    assertEquals(Arrays.asList("game.apk"), Arrays.asList(dir.list()));
    assertFalse(core.isTaskRunning(new File(dir, "game.apk").getPath()));
  }

  @Test
  public void aWrongMd5OrAMissingFileEndsWithoutAFile() throws Exception {
    core.submitDownload(new DownloadFileTask(2, server.baseUrl() + "game.apk", dir.getPath(), "bad.apk", 0,
        "0123456789abcdef0123456789abcdef"));
    core.submitDownload(new DownloadFileTask(2, server.baseUrl() + "gone.apk", dir.getPath(), "gone.apk", 0));

    List<Integer> bad = awaitEnd("bad.apk");
    List<Integer> gone = awaitEnd("gone.apk");
    assertEquals(Integer.valueOf(-3), bad.get(bad.size() - 1));
    assertEquals(Arrays.asList(101, -2), gone);
    assertEquals(Collections.emptyList(), Arrays.asList(dir.list()));
  }

  @Test
  public void multiDownloadTaskFetchesTheFileInTenRanges() throws Exception {
    String url = server.baseUrl() + "big.bin";
    // a record left by an earlier run is dropped, not resumed from
    core.getDownloadStore().insertRecord(new DownloadRecord(url, 0, 5000));
    core.submitDownload(new MultiDownloadTask(3, url, dir.getPath(), "big.bin", 0, md5("big.bin")));

    List<Integer> states = awaitEnd("big.bin");
    assertEquals(Integer.valueOf(103), states.get(states.size() - 1));
    assertArrayEquals(big, Files.readAllBytes(new File(dir, "big.bin").toPath()));
    // one request for the length, then one per block
    assertEquals(Collections.nCopies(11, "GET /big.bin"), server.requests());
  }

  @Test
  public void singleDownloadTaskResumesFromItsStoredRecordAndDropsItWhenDone() throws Exception {
    String url = server.baseUrl() + "big.bin";
    DownloadStore store = new DownloadStore(RuntimeEnvironment.getApplication());
    store.insertRecord(new DownloadRecord(url, 0, 40000));
    File file = new File(dir, "part");
    Files.write(file.toPath(), new byte[big.length]);

    SingleDownloadTask task = new SingleDownloadTask(0, big.length, store, url, file, 0, big.length);
    Thread thread = new Thread(task);
    thread.start();
    thread.join(10000);

    assertFalse(task.error);
    assertTrue(task.complete);
    assertEquals(big.length, task.downloadedSize); // what the MultiDownloadTask counts for this block
    byte[] got = Files.readAllBytes(file.toPath());
    assertArrayEquals(new byte[40000], Arrays.copyOfRange(got, 0, 40000));
    assertArrayEquals(Arrays.copyOfRange(big, 40000, big.length), Arrays.copyOfRange(got, 40000, got.length));
    assertNull(store.findRecord(url, 0));
  }

  @Test
  public void aBlockCutOffTwiceResumesFromItsOwnStartPlusTheStoredSize() throws Exception {
    String url = server.baseUrl() + "big.bin";
    DownloadStore store = new DownloadStore(RuntimeEnvironment.getApplication());
    store.insertRecord(new DownloadRecord(url, 3, 10000));
    File file = new File(dir, "part");
    Files.write(file.toPath(), new byte[big.length]);
    SingleDownloadTask task = new SingleDownloadTask(3, big.length, store, url, file, 30000, 59999);
    task.run();
    // cut off again at 50000: the record holds 20000 bytes of the block, the file nothing after them
    store.updateRecord(new DownloadRecord(url, 3, 20000));
    Files.write(file.toPath(), new byte[big.length]);
    task.run();

    assertEquals(30000, task.downloadedSize);
    assertTrue(task.complete);
    byte[] got = Files.readAllBytes(file.toPath());
    assertArrayEquals(Arrays.copyOfRange(big, 50000, 60000), Arrays.copyOfRange(got, 50000, 60000));
  }

  @Test
  public void aTempFileThatCannotBeMadeIsReportedAsFailed() throws Exception {
    File blocker = tmp.newFile("blocker"); // a file where the task's folder should be
    core.submitDownload(new DownloadFileTask(2, server.baseUrl() + "game.apk", blocker.getPath() + "/sub", "game.apk", 0));

    assertEquals(Arrays.asList(-2), awaitEnd("game.apk"));
    assertEquals(Collections.emptyList(), server.requests());
  }

  @Test
  public void aStopRequestDuringTheCopyEndsItAsFailed() throws Exception {
    DownloadFileTask task = new DownloadFileTask(2, server.baseUrl() + "game.apk", dir.getPath(), "game.apk", small.length);
    task.setTaskManager(new TaskManager() {
      @Override
      public void onTaskStateChanged(NetworkTask t) {
        if (t.state == 102) {
          t.stopRequest();
        }
      }

      @Override
      public DownloadStore getDownloadStore() {
        return null;
      }
    });
    task.run();

    assertEquals(-2, task.state);
    assertTrue(task.copySize < small.length);
    assertEquals(Collections.emptyList(), Arrays.asList(dir.list()));
  }
}
