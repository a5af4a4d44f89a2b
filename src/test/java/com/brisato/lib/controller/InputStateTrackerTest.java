package com.brisato.lib.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each player's key states and key bitmask (issue 3, job 5), and which stick changed. */
@RunWith(RobolectricTestRunner.class)
public class InputStateTrackerTest {

	@Test
	public void keepsEachPlayersKeyStatesAndBitmask() {
		InputStateTracker tracker = new InputStateTracker();
		assertTrue(tracker.handleKeyEvent(new ControllerKeyEvent(0, 97, 1)));   // B, bit 3
		assertTrue(tracker.handleKeyEvent(new ControllerKeyEvent(0, 96, 1)));   // A, bit 5
		assertTrue(tracker.handleKeyEvent(new ControllerKeyEvent(0, 19, 2)));   // up, bit 9
		assertEquals(8 | 32, tracker.getKeyState2(1));
		assertEquals(512, tracker.getKeyState2(2));
		assertEquals(0, tracker.getKeyState(1, 97));
		assertEquals(1, tracker.getKeyState(2, 97));

		// the same state again is no change; a key up clears its bit
		assertFalse(tracker.handleKeyEvent(new ControllerKeyEvent(0, 97, 1)));
		assertTrue(tracker.handleKeyEvent(new ControllerKeyEvent(1, 97, 1)));
		assertEquals(32, tracker.getKeyState2(1));
		assertEquals(1, tracker.getKeyState(1, 97));
		assertEquals(0, tracker.getKeyStates(1)[96]);

		// no player, or a key code out of range, changes nothing
		assertFalse(tracker.handleKeyEvent(new ControllerKeyEvent(0, 97, -1)));
		assertFalse(tracker.handleKeyEvent(new ControllerKeyEvent(0, 300, 1)));
		assertEquals(32, tracker.getKeyState2(1));

		tracker.clear();
		assertEquals(1, tracker.getKeyState(1, 96));
		assertEquals(1, tracker.getKeyState2(1));
	}

	@Test
	public void marksTheSticksThatChanged() {
		InputStateTracker tracker = new InputStateTracker();
		StickEvent first = new StickEvent(DriverServiceTest.stickMotion(3, 0.5f, 0f, 0f, 0f, 0f), 1, 0);
		tracker.updateStick(1, first);
		assertTrue(first.getLeftStickState() && first.getRightStickState());

		StickEvent same = new StickEvent(DriverServiceTest.stickMotion(3, 0.5f, 0f, 0f, 0f, 0f), 1, 0);
		tracker.updateStick(1, same);
		assertFalse(same.getLeftStickState() || same.getRightStickState());

		StickEvent right = new StickEvent(DriverServiceTest.stickMotion(3, 0.5f, 0f, 0.75f, 0f, 0f), 1, 0);
		tracker.updateStick(1, right);
		assertFalse(right.getLeftStickState());
		assertTrue(right.getRightStickState());
		assertEquals(0.75f, tracker.getAxisValue(1, 2), 0f);
		assertEquals(0f, tracker.getAxisValue(2, 2), 0f);
	}
}
