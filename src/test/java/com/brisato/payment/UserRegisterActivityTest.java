package com.brisato.payment;

import static com.brisato.payment.UserLoginActivityTest.clientIntent;
import static com.brisato.payment.UserLoginActivityTest.field;
import static com.brisato.payment.UserLoginActivityTest.message;
import static com.brisato.payment.UserLoginActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {

    private UserRegisterActivity open() {
        return Robolectric.buildActivity(UserRegisterActivity.class, clientIntent(BrisatoPayment.UI_REGISTER))
                .setup().get();
    }

    @Test
    public void invalidFormsShowTheirMessage() {
        UserRegisterActivity activity = open();
        String tooLong = "a123456789a123456789a123456789a123456789@example.com";
        String[][] forms = { { "", "abc123", "abc123" }, { tooLong, "abc123", "abc123" },
                { "player", "abc123", "abc123" }, { "p@example.com", "", "" }, { "p@example.com", "abc", "abc" },
                { "p@example.com", "abc_123", "abc_123" }, { "p@example.com", "abc123", "" },
                { "p@example.com", "abc123", "abc124" } };
        int[] expected = { 47, 33, 2, 47, 4, 31, 6, 11 };
        for (int i = 0; i < forms.length; i++) {
            assertEquals(1, submit(activity, 10, forms[i]));
            assertEquals(message(activity, expected[i]), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registersOnceThenAnswersAlreadyRegistered() {
        UserRegisterActivity first = open();
        submit(first, 10, "new@example.com", "abc123", "abc123");
        assertEquals(message(first, 14), ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

        UserRegisterActivity second = open();
        submit(second, 10, "new@example.com", "xyz789", "xyz789");
        assertEquals(message(second, 12), ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
    }

    @Test
    public void heldEnterOrDoneTwiceSendsOneRequest() {
        for (int i = 0; i < 2; i++) {
            UserRegisterActivity activity = open();
            field(activity, 0).setText("key" + i + "@example.com");
            field(activity, 1).setText("abc123");
            EditText confirm = field(activity, 2);
            confirm.setText("abc123");
            int before = ShadowToast.shownToastCount();
            if (i == 0) {
                confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                confirm.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 1));
            } else {
                confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
                confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShadowToast.shownToastCount() - before);
            assertEquals(message(activity, 14), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void randomIntReachesBothBounds() {
        assertEquals(0, PaymentUtil.randomInt(0, 0));
        boolean top = false;
        for (int i = 0; i < 64; i++) {
            int r = PaymentUtil.randomInt(0, 1);
            assertTrue(r == 0 || r == 1);
            top |= r == 1;
        }
        assertTrue(top);
    }
}
