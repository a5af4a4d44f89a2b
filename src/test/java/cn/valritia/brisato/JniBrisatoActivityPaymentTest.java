package cn.valritia.brisato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.payment.PaymentOrder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JniBrisatoActivityPaymentTest {

    /** a game's activity, with the callbacks its native library would supply */
    public static class GameActivity extends JniBrisatoActivity {
        final List<PaymentOrder> orders = new ArrayList<PaymentOrder>();
        final List<Integer> states = new ArrayList<Integer>();

        @Override
        public void onPaymentStateUpdate(String tag, int state, PaymentOrder order) {
            states.add(state);
            orders.add(order);
        }

        @Override
        public void onRightStickChanged(int player, float rawX, float rawY) {
        }

        @Override
        public void onLeftStickChanged(int player, float rawX, float rawY) {
        }

        @Override
        public void onControllerKeyDown(int playerOrder, int keyCode, ControllerKeyEvent event) {
        }

        @Override
        public void onControllerKeyUp(int playerOrder, int keyCode, ControllerKeyEvent event) {
        }
    }

    @Test
    public void purchaseAndUnlockComeBackNotPaid() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        JniBrisatoActivity.startPaymentProcess(new PaymentOrder());
        game.unLock();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, game.states.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(PaymentOrder.PAYMENT_STATE_CLIENT_FAILED, (int) game.states.get(i));
            assertEquals(PaymentOrder.PAYMENT_RES_FAILED, game.orders.get(i).getPayRes());
        }
        assertEquals("123", game.orders.get(0).getProductId());
    }

    @Test
    public void orderWithoutIdIsNotConsistent() {
        PaymentOrder order = new PaymentOrder();
        order.setOrderId("o1");
        assertTrue(order.isConsistant(order));
        assertFalse(new PaymentOrder().isConsistant(order));
    }
}
