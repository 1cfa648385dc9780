/*
 * Finishes placing a piece from the hand once its slide ends; Moves.placePiece sets it up. It
 * claims the place for the current player and passes a formed mill to onMillClosed. Otherwise the
 * opponent gets state 1 while holding pieces, or state 3 once their hand is empty, where a
 * totalCount of zero declares a winner.
 */
package com.game.ui;

class PlaceCallback implements Runnable {
	final Moves moves;
	final Place place;

	PlaceCallback(Moves moves, Place place) {
		this.moves = moves;
		this.place = place;
	}

	@Override
	public void run() {
		this.place.setOwner(this.moves.gameState.getPlayer());
		Place[] mill = this.moves.board.findMillFor(this.place,
		                                            this.moves.gameState.
				                                            getPlayer());
		if (mill == null) {
			int opponent = this.moves.gameState.getOpponentPlayer();
			if (this.moves.handCounts[opponent] < 1) {
				this.moves.gameState.update(3, opponent);
				int remaining = this.moves.totalCount(opponent);
				if (remaining == 0) {
					this.moves.declareWinner(
							this.moves.gameState.getOpponentPlayer());
				}
			} else {
				this.moves.gameState.update(1, opponent);
			}
		} else {
			this.moves.onMillClosed(mill);
		}
	}
}
