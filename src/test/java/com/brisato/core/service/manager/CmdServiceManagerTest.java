package com.brisato.core.service.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CmdServiceManagerTest {
  /** A CmdService as a service of the SDK writes one: its own binder answers the commands. */
  public static class EchoService extends CmdService {
    final List<String> got = new ArrayList<String>();

    @Override
    protected void onMessage(CmdMessage msg) {
      got.add(msg.getCmd() + ":" + msg.getString("k"));
    }

    @Override
    public IBinder onBind(Intent intent) {
      return new CmdBinder(this) {
        @Override
        public Bundle sendCommand(int cmd, Bundle data) {
          Bundle b = new Bundle();
          b.putString("answer", cmd + ":" + data.getString("q"));
          return b;
        }

        @Override
        public Bundle[] sendCommands(int cmd, Bundle data) {
          return new Bundle[] {sendCommand(cmd, data)};
        }
      };
    }
  }

  private Application app;
  private ServiceController<EchoService> controller;
  private final List<String> heard = new ArrayList<String>();
  private CmdServiceManager manager;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    manager = new CmdServiceManager(app) {
      @Override
      protected void onMessage(CmdMessage msg) {
        heard.add(msg.getCmd() + ":" + msg.getString("k"));
      }
    };
    manager.setConnectionListener(new ConnectionListener() {
      @Override
      public void onConnectionChanged(boolean connected) {
        heard.add("connected:" + connected);
      }
    });
    controller = Robolectric.buildService(EchoService.class).create();
  }

  @After
  public void tearDown() {
    controller.destroy();
  }

  @Test
  public void managerBindsTheServiceAndMessagesAndCommandsGoBothWays() throws Exception {
    EchoService service = controller.get();
    registerService(new ComponentName(app.getPackageName(), EchoService.class.getName()), service);

    assertTrue(manager.bind());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("connected:true"), heard);
    assertTrue(manager.isServiceEnable());

    CmdMessage msg = new CmdMessage(7);
    msg.putString("k", "to-service");
    assertTrue(manager.sendMessage(msg));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("7:to-service"), service.got);

    CmdMessage reply = new CmdMessage(2);
    reply.putString("k", "to-client");
    service.dispatch(reply);
    for (int i = 0; i < 250 && heard.size() < 2; i++) {
      Thread.sleep(20); // the service broadcasts on its worker thread
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(Arrays.asList("connected:true", "2:to-client"), heard);

    Bundle q = new Bundle();
    q.putString("q", "x");
    assertEquals("6:x", manager.callCommand(1, q).getString("answer"));
    assertEquals("8:x", manager.callCommands(1, q)[0].getString("answer"));

    manager.unbind();
    assertFalse(manager.isServiceEnable());
    assertEquals(0, service.callbacks.getRegisteredCallbackCount());
  }

  @Test
  public void anUnbindBeforeTheConnectionReleasesItAndASecondBindKeepsCommandsComing() throws Exception {
    EchoService service = controller.get();
    registerService(new ComponentName(app.getPackageName(), EchoService.class.getName()), service);
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
    assertTrue(manager.bind());
    manager.unbind(); // before onServiceConnected arrived
    assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

    assertTrue(manager.bind());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(manager.bind());
    shadowOf(Looper.getMainLooper()).idle();
    CmdMessage reply = new CmdMessage(2);
    reply.putString("k", "again");
    service.dispatch(reply);
    for (int i = 0; i < 250 && !heard.contains("2:again"); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(heard.contains("2:again"));
  }

  @Test
  public void aServiceOnlyInAnotherPackageIsBoundByItsName() {
    EchoService service = controller.get();
    registerService(new ComponentName("com.brisato.other", EchoService.class.getName()), service);
    assertTrue(manager.bind());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(manager.isServiceEnable());
  }

  private void registerService(ComponentName name, EchoService service) {
    ShadowPackageManager pm = shadowOf(app.getPackageManager());
    pm.addServiceIfNotPresent(name);
    pm.addIntentFilterForService(name, new IntentFilter(manager.action));
    shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));
  }

  @Test
  public void withoutAServiceForTheActionNothingIsBoundOrSent() {
    assertFalse(manager.bind());
    assertFalse(manager.sendMessage(new CmdMessage(7)));
    assertNull(manager.callCommand(6, new Bundle()));
    assertNull(manager.callCommands(8, new Bundle()));
    assertFalse(manager.isServiceEnable());
  }
}
