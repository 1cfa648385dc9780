/*
 * Finishes a piece move once its slide animation ends; Moves.dropOn sets it up. It gives the
 * target place to the piece's owner and passes a formed mill to onMillClosed. Otherwise it
 * declares the owner the winner when the opponent's totalCount is zero, or gives the opponent
 * state 3.
 */
package com.game.ui;

class DropCallback implements Runnable {
	final Moves moves;
	final Place place;
	final int owner;

	DropCallback(Moves moves, Place place, int owner) {
		this.moves = moves;
		this.place = place;
		this.owner = owner;
	}

	@Override
	public void run() {
		this.place.setOwner(this.owner);
		Place[] mill = this.moves.board.findMillFor(this.place,
		                                            this.moves.gameState.
				                                            getPlayer());
		if (mill == null) {
			int opponent = this.moves.gameState.getOpponentPlayer();
			this.moves.gameState.setState(3);
			int remaining = this.moves.totalCount(opponent);
			if (remaining == 0) {
				this.moves.declareWinner(this.owner);
			} else {
				this.moves.gameState.update(3, opponent);
			}
		} else {
			this.moves.onMillClosed(mill);
		}
	}
}
