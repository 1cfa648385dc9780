package com.game.ui;

import com.game.ui.ai.MoveCache;
import com.a.ui.engine.PopupCallback;

class ButtonListener implements PopupCallback {
	final Moves moves;
	final int key;
	final int value;

	ButtonListener(Moves moves, int key, int value) {
		this.moves = moves;
		this.key = key;
		this.value = value;
	}

	@Override
	public void onClosed() {
		// Only choice 67 does anything. Under dialog 64 it ends the game through giveUp.
		// Under dialog 93 it requests confirmation online, otherwise it clears the saved
		// game data and goes back.
		if (this.key == 64 && this.value == 67) {
			this.moves.giveUp();
		} else if (this.key == 93 && this.value == 67) {
			if (this.moves.gameState.isOnline()) {
				Sounds.getInstance().showKey(99);
				GameSync.getInstance().requestConfirmation();
			} else {
				if (this.moves.gameState.isVeryHardDroid()) {
					MoveCache.getInstance().cancelSearch();
				}
				Prefs.getInstance().clearGameData();
				this.moves.goBack();
			}
		}
	}
}
