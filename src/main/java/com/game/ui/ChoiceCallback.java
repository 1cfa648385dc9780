package com.game.ui;

import com.game.ui.ai.MoveCache;
import com.a.ui.engine.PopupCallback;

class ChoiceCallback implements PopupCallback {
	final Moves moves;
	final int key;
	final int value;

	ChoiceCallback(Moves moves, int key, int value) {
		this.moves = moves;
		this.key = key;
		this.value = value;
	}

	@Override
	public void onClosed() {
		// Only choice 67 does anything. Under dialog 64 it ends the game through onRetryClick.
		// Under dialog 93 it requests confirmation while placing, otherwise it clears the saved
		// game data and retries.
		if (this.key == 64 && this.value == 67) {
			this.moves.onRetryClick();
		} else if (this.key == 93 && this.value == 67) {
			if (this.moves.gameState.isPlacing()) {
				ProgressPopup.getInstance().showKey(99);
				GameSync.getInstance().requestConfirmation();
			} else {
				if (this.moves.gameState.isGameOver()) {
					MoveCache.getInstance().cancelSearch();
				}
				Prefs.getInstance().clearGameData();
				this.moves.retry();
			}
		}
	}
}
