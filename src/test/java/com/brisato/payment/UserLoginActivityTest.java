package com.brisato.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    /** the intent a game's payment service opens the screen with */
    static Intent clientIntent(String action) {
        PaymentClient client = new PaymentClient();
        client.setPackageName("com.brisato.push");
        client.setKey("game-key");
        return new Intent(action).putExtra("client", client);
    }

    static EditText field(Activity activity, int row) {
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewWithTag("content");
        return (EditText) content.getChildAt(row).findViewWithTag("inputEdit");
    }

    /** fills the form, presses the button and lets the replies come; returns the toasts shown */
    static int submit(Activity activity, int buttonId, String... values) {
        for (int i = 0; i < values.length; i++) {
            field(activity, i).setText(values[i]);
        }
        int before = ShadowToast.shownToastCount();
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.shownToastCount() - before;
    }

    static String message(Activity activity, int id) {
        return Resource.getString(activity, id);
    }

    private static void register(String name, String password) {
        BrisatoPayment.getPaymentService().startRegisterBack(name, password, new OnRegisterProcessListener() {
            public void onRegisterRes(BrisatoAccount account, int result) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UserLoginActivity open() {
        return Robolectric.buildActivity(UserLoginActivity.class, clientIntent(BrisatoPayment.UI_LOGIN)).setup().get();
    }

    @Test
    public void withoutClientTheScreenCloses() {
        Activity activity = Robolectric.buildActivity(UserLoginActivity.class, new Intent(BrisatoPayment.UI_LOGIN))
                .create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidFormsShowTheirMessageAndSendNothing() {
        UserLoginActivity activity = open();
        String[][] forms = { { "", "abc123" }, { "player", "" }, { "player", "abc" },
                { "玩家", "abc123" }, { "player", "abc_123" } };
        int[] expected = { 47, 47, 4, 31, 31 };
        for (int i = 0; i < forms.length; i++) {
            assertEquals(1, submit(activity, 9, forms[i]));
            assertEquals(message(activity, expected[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.findViewById(9).isEnabled());
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginAnswersWrongPasswordUnknownUserThenLogsIn() {
        register("login@example.com", "abc123");
        UserLoginActivity activity = open();

        submit(activity, 9, "login@example.com", "abc124");
        assertEquals(message(activity, 32), ShadowToast.getTextOfLatestToast());
        submit(activity, 9, "nobody@example.com", "abc123");
        assertEquals(message(activity, 17), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        submit(activity, 9, "login@example.com", "abc123");
        assertEquals(message(activity, 44), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void registeringFromTheLoginScreenClosesIt() {
        UserLoginActivity login = open();
        login.findViewById(10).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BrisatoPayment.UI_REGISTER, started.intent.getAction());
        assertEquals(UserRegisterActivity.class.getName(),
                login.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);

        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, started.intent)
                .setup().get();
        submit(register, 10, "fromlogin@example.com", "abc123", "abc123");

        assertTrue(register.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void heldEnterOrDoneTwiceSendsOneLogin() {
        UserLoginActivity activity = open();
        field(activity, 0).setText("nobody@example.com");
        EditText password = field(activity, 1);
        password.setText("abc123");
        int before = ShadowToast.shownToastCount();
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        password.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount() - before);
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount() - before);
    }
}
