package com.brisato.payment;

import static com.brisato.payment.UserLoginActivityTest.clientIntent;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;

@RunWith(RobolectricTestRunner.class)
public class BrisatoUserBaseActivityTest {
    private static final int PAD = 5;

    /** runs the clock until the condition holds (the SDK's scan and cursor run on their own threads) */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    private static boolean press(BrisatoUserBaseActivity activity, int keyCode) {
        long now = SystemClock.uptimeMillis();
        boolean used = activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, PAD, 0, 0,
                InputDevice.SOURCE_GAMEPAD));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, 0, PAD, 0, 0,
                InputDevice.SOURCE_GAMEPAD));
        shadowOf(Looper.getMainLooper()).idle();
        return used;
    }

    @Test
    public void screenJoinsTheGamepadLayerAndLeavesItOnDestroy() throws Exception {
        InputManager input = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        shadowOf(input).addInputDevice(InputDeviceBuilder.newBuilder().setId(PAD).setName("Gamepad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
        ActivityController<UserLoginActivity> controller = Robolectric
                .buildActivity(UserLoginActivity.class, clientIntent(BrisatoPayment.UI_LOGIN)).setup();
        final UserLoginActivity activity = controller.get();

        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.mControllerService.hasDeviceConnected();
            }
        }));
        assertTrue(activity.mCursorService.isDpadMode());
        assertTrue(activity.mPaymentService.isServiceEnable());

        assertTrue(press(activity, KeyEvent.KEYCODE_BUTTON_START));
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.mCursorService.isCursorShow();
            }
        }));
        press(activity, KeyEvent.KEYCODE_BUTTON_START);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return !activity.mCursorService.isCursorShow();
            }
        }));

        controller.pause().stop().destroy();
        assertFalse(activity.mPaymentService.isServiceEnable());
        assertFalse(press(activity, KeyEvent.KEYCODE_BUTTON_START));
    }
}
