package com.brisato.lib.controller;

public interface CombKeyService {
	interface OnCombKeyListener {
		void onCombKeyEventStart(String token, int playerOrder, CombKey key);

		void onCombKeyEventOver(String token, int playerOrder, CombKey key);
	}

	/**
	 * Keys pressed together.
	 */
	class CombKey {
		public final int[] keyCodes;

		public CombKey(int[] keyCodes) {
			this.keyCodes = keyCodes;
		}
	}

	void setCombKeyListener(OnCombKeyListener listener);
}
