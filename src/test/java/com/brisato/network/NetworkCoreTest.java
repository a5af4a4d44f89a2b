package com.brisato.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.brisato.stubs.FileServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private FileServer server;
  private NetworkCore core;
  private final Map<Integer, String> urls = new HashMap<Integer, String>();
  /** "taskId:state:reply" as the TaskListener hears it. */
  private final List<String> heard = new ArrayList<String>();

  @Before
  public void setUp() throws Exception {
    File root = tmp.newFolder();
    Files.write(new File(root, "check").toPath(), "42".getBytes("UTF-8"));
    server = new FileServer(root);
    server.start();
    core = new NetworkCore(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()),
        new HostResolver() {
          @Override
          public String getUrl(int action) {
            return urls.get(action);
          }
        });
    core.addTaskListener(new TaskListener() {
      @Override
      public void onProgress(int id, int state, NetworkTask info) {
        heard.add(id + ":" + state + ":" + info.getWebContent());
      }
    });
  }

  @After
  public void tearDown() {
    core.release();
    server.stop();
  }

  private void awaitHeard(String event) throws InterruptedException {
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (heard.contains(event)) {
        return;
      }
      Thread.sleep(20);
    }
    fail("never heard " + event + ", heard " + heard);
  }

  @Test
  public void queuedTasksPostTheirParamsInTurnAndListenersHearStateAndReply() throws Exception {
    urls.put(0, server.baseUrl() + "check");
    urls.put(1, server.baseUrl() + "missing");
    NetworkTask first = new NetworkTask(0);
    first.addParam("uid", "7");
    NetworkTask second = new NetworkTask(1);
    second.token = "second";
    core.addTask(first, false);
    core.addTask(second, false);

    awaitHeard("1:-1:null");
    assertEquals(new HashSet<String>(Arrays.asList("0:11:null", "0:0:42", "1:11:null", "1:-1:null")),
        new HashSet<String>(heard));
    assertEquals(4, heard.size());
    assertEquals(Arrays.asList("POST /check uid=7", "POST /missing"), server.requests());
  }

  @Test
  public void aTaskWithoutAUrlIsReportedFailedAndTheQueueGoesOn() throws Exception {
    urls.put(1, server.baseUrl() + "check");
    core.addTask(new NetworkTask(0), false); // the resolver has no URL for id 0
    core.addTask(new NetworkTask(1), false);

    awaitHeard("1:0:42");
    assertTrue(heard.contains("0:-1:null"));
    assertEquals(Arrays.asList("POST /check"), server.requests());
  }

  @Test
  public void cancelTaskDropsAWaitingTaskAndMovesPastTheRunningOne() throws Exception {
    // a peer that takes the connection and never answers keeps the first task running
    ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    try {
      urls.put(0, "http://127.0.0.1:" + silent.getLocalPort() + "/");
      urls.put(1, server.baseUrl() + "check");
      NetworkTask running = new NetworkTask(0);
      running.token = "running";
      NetworkTask waiting = new NetworkTask(1);
      waiting.token = "waiting";
      NetworkTask last = new NetworkTask(1);
      last.token = "last";
      core.addTask(running, false);
      core.addTask(waiting, false);
      core.addTask(last, false);
      awaitHeard("0:11:null");

      assertTrue(core.isTaskRunning("waiting")); // waiting counts as running
      assertFalse(core.isTaskRunning("other"));
      assertSame(waiting, core.findTaskByToken("waiting"));
      assertNull(core.findTaskByToken("other"));

      core.cancelTask(waiting);
      assertNull(core.findTaskByToken("waiting"));
      core.cancelTask(running);
      awaitHeard("1:0:42");

      assertNull(core.findTaskByToken("last"));
      assertNull(core.findTaskByToken("running"));
      assertEquals(Arrays.asList("POST /check"), server.requests());
    } finally {
      silent.close();
    }
  }

  @Test
  public void onlyAConnectedWifiOrEthernetNetworkCountsForDownloads() {
    Context app = RuntimeEnvironment.getApplication();
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_MOBILE};
    boolean[] allowed = {true, true, false};
    for (int i = 0; i < types.length; i++) {
      shadowOf(cm).setActiveNetworkInfo(
          ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, true));
      assertEquals(allowed[i], NetworkCore.isWifiOrEthernetConnected(app));
    }
    shadowOf(cm).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
    assertFalse(NetworkCore.isWifiOrEthernetConnected(app));
    shadowOf(cm).setActiveNetworkInfo(null);
    assertFalse(NetworkCore.isWifiOrEthernetConnected(app));
  }

  @Test
  public void aCopiedTaskReportsItsOwnFailureAndARebuiltTaskKeepsItsParams() throws Exception {
    HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    busy.createContext("/", e -> { e.sendResponseHeaders(503, -1); e.close(); });
    busy.start();
    try {
      NetworkTask done = new NetworkTask(0, server.baseUrl() + "check");
      done.addParam("uid", "7");
      done.run();
      NetworkTask copy = new NetworkTask(done);
      copy.url = "http://127.0.0.1:" + busy.getAddress().getPort() + "/";
      copy.run();
      assertEquals(0, done.state);
      assertEquals(-1, copy.state);
      assertEquals("7", new NetworkTask(done.getBundle()).getParam("uid"));
    } finally {
      busy.stop(0);
    }
  }

  @Test
  public void aConnectivityBroadcastOnADeviceWithoutWifiOrMobileIsTaken() {
    Context app = RuntimeEnvironment.getApplication();
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
  }
}
