/*
 * Runs one board game on screen. begin resets Board and GameState and fills both hands. onUpdate
 * and renderContent run each frame: they draw the title, the player panels and the board, and they
 * advance animations. Touches flow through onTouch into handlePointer, which dispatches on the
 * GameState state to placing, taking, selecting or dropping a piece. Every piece move goes through
 * startAnimation, which saves the state and switches to state 7. When the slide ends,
 * runPendingAction restores that state and runs a PlaceCallback or DropCallback, and those
 * callbacks decide mills, turn changes and wins. handCounts holds the pieces each player still has
 * in hand and is shared with those callbacks.
 */
package com.game.ui;

import com.a.ui.engine.Screen;
import com.a.ui.engine.ScreenManager;
import com.a.ui.engine.TouchEvent;
import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.Surface;
import com.ui.render.VerticalAlignment;
import com.util.Callback;
import com.util.Log2;
import com.util.LayoutUtil;
import com.util.LogTag;
import com.util.MathUtil;
import com.util.StringUtil;
import com.game.ui.ai.MoveCache;
import java.util.ArrayList;

public final class Moves extends Screen implements Callback, ChoiceListener {
	private static final LogTag LOG = Log2.newTag(Moves.class, -1689479394);
	/**
	 * The one shared screen; the static block creates it and getInstance returns it.
	 */
	private static final Moves INSTANCE;
	private static final int[] ICON_IDS;
	private static final Font smallFont;
	private static final Font bigFont;
	/**
	 * moveX and moveY are where the sliding icon is now, and targetX and targetY are where it
	 * ends; renderContent steps the first pair toward the second each frame in state 7.
	 */
	private float moveX;
	private float moveY;
	private Surface moveIcon;
	private float targetX;
	private float targetY;
	/**
	 * Run once when the slide ends; savedState is the state restored just before it runs.
	 */
	private Runnable pendingAction;
	private int savedState;
	/**
	 * Player index given to endGame; in state 6 renderContent removes the other side's pieces one
	 * at a time.
	 */
	private int winner;
	/**
	 * Time of the last navigation done by throttledRefresh, used to ignore repeats within 333 ms.
	 */
	private long lastShowTime;
	private String titleText;
	private Surface titleIcon;
	private String playerName;
	private Surface avatarIcon;
	/**
	 * Screen shown on back in state 0, and by throttledRefresh.
	 */
	private Screen nextScreen;
	/**
	 * Extra option label last passed to setOptions, so setOptions runs only when the chosen label
	 * changes.
	 */
	private String currentMessage;
	/**
	 * blinkState is the upward offset of the active player's icon. Each drawPanel call toggles it
	 * between zero and blinkInterval, and blinkInterval shrinks on the way back to zero.
	 */
	private float blinkInterval;
	private float blinkState;
	private long idleSince;
	/**
	 * Centres of the two hand-count dots, recorded by drawItem and used by placePiece as slide
	 * start points.
	 */
	private float leftDotX;
	private float leftDotY;
	private float rightDotX;
	private float rightDotY;
	/**
	 * Start point of the current gesture; a later id 1 event in state 4 compares against it to
	 * find a drop direction.
	 */
	private float touchX;
	private float touchY;
	final GameState gameState;
	final Board board;
	private final float margin;
	private final float smallMargin;
	/**
	 * Built from Place.radius, margin and smallMargin; its getPosition gives the radius of the
	 * hand-count dot.
	 */
	private final Oscillator slideAnimation;
	/**
	 * Pieces still in hand for players 0 and 1. placePiece decrements them, and the callbacks,
	 * onMillClosed and totalCount read them.
	 */
	final int[] handCounts;
	/**
	 * State saved by openMenu just before it switches to state 8.
	 */
	private int menuState;

	public static final Moves getInstance() {
		return INSTANCE;
	}

	public Moves() {
		// The screen starts with only the Strings 2 option; onUpdate adds a second option when one
		// applies.
		super(new String[]{Strings.getString(2)});
		this.gameState = GameState.getInstance();
		this.board = Board.getInstance();
		this.margin = LayoutUtil.minSidePercent(0.999F);
		this.smallMargin = LayoutUtil.minSidePercent(0.199F);
		this.slideAnimation = new Oscillator(Place.radius, this.margin, 0.0F, this.smallMargin);
		this.handCounts = new int[2];
		this.menuState = -1;
		this.setUseHighlight(false);
	}

	/**
	 * Prepares a new game and returns this screen for the caller to show. opponentType picks the
	 * avatar through iconFor, and next becomes the target of later back navigation.
	 */
	public Screen begin(int opponentType, String name, int extra, boolean started,
	                    Screen next) {
		this.playerName = name;
		this.avatarIcon = Images.getImage(this.iconFor(opponentType));
		this.nextScreen = next;
		this.board.reset();
		this.gameState.start(opponentType, started, name, extra);
		// Both sides start with nine pieces in hand, or none when online and already started.
		// Later, getHandCount(0) == 9 means player 0 has not placed anything yet.
		int max = this.gameState.isOnline() && started ? 0 : 9;
		this.handCounts[0] = max;
		this.handCounts[1] = max;
		if (RobotPlayer.getInstance().isLevelEasy()) {
			RobotPlayer.getInstance().start();
		}
		this.titleText =     Strings.getString(
			this.gameState.isOnline() ? 28 : 29
		);
		this.titleIcon =     this.gameState.isOnline()
		                     ? Images.getImage(Images.onlineImage)
		                     : null;
		// Clears effects left over from the previous game, such as removal particles.
		ProjectileManager.getInstance().clear();
		return this;
	}

	/**
	 * Maps an opponent type to an image id. Any type outside 0 to 6 falls back to index 2, so -1
	 * or 7 both give the tutorial image.
	 */
	protected int iconFor(int type) {
		int index = type >= 0 && type < ICON_IDS.length ? type : 2;
		return ICON_IDS[index];
	}

	/**
	 * Per-frame logic that does not draw. It restarts the idle hop and opens the player picker in
	 * state 0 or the game-over panel in state 6 when no popup is up. It also keeps the second
	 * option label in step with the game.
	 */
	@Override
	public final void onUpdate() {
		super.onUpdate();
		boolean waiting = this.gameState.isWaiting();
		if (this.gameState.isActiveState()) {
			// While isWaiting is false, the active player's icon starts hopping again after every
			// 9999 ms of idling.
			if (!waiting && System.currentTimeMillis() - this.idleSince >
			    9999L) {
				this.resetIdleTimer();
			}
		} else if (this.gameState.isState(0)) {
			if (!ScreenManager.getInstance().hasPopup()) {
				PlayerPickerPanel.getInstance().init(this.playerName,
				                                     this.avatarIcon).show();
			}
		} else if (this.gameState.isState(6)
		           && !ScreenManager.getInstance().hasPopup()) {
			GameOverPanel.getInstance().show();
		}
		// The option is Strings 64 while it is not isWaiting and moves exist, or Strings 93
		// instead while player 0 still holds all nine pieces. It falls back to Strings 64 while
		// the robot computes. Null leaves only the base option.
		String option = null;
		if (!waiting && !this.gameState.hasNoMoves()) {
			option = Strings.getString(64);
			boolean nonePlaced = this.getHandCount(0) == 9;
			if (nonePlaced) {
				option = Strings.getString(93);
			}
		}
		if (option == null && this.gameState.isDroidComputing()) {
			option = Strings.getString(64);
		}
		if (this.currentMessage != option) {
			this.currentMessage = option;
			if (option == null) {
				this.setOptions(new String[]{Strings.getString(2)});
			} else {
				this.setOptions(new String[]{Strings.getString(2),
						option});
			}
		}
	}

	/**
	 * Touches are off in state 0 and state 6, while onUpdate keeps the picker or the game-over
	 * panel up.
	 */
	@Override
	protected boolean isTouchEnabled() {
		return !this.gameState.isState(0) &&
		       !this.gameState.isState(6);
	}

	/**
	 * Draws one frame and also moves the game on: it slides the moving icon, runs the pending
	 * action on arrival, and removes losing pieces after the game ends.
	 */
	@Override
	public void renderContent(RenderTarget target) {
		Theme.drawBackground(target);
		Drawer drawer = target.getDrawer();
		float canvasHeight = target.getCanvasHeight();
		float canvasWidth = target.getCanvasWidth();
		// boardTop starts at two thirds of the height left over by the board; a canvas height of
		// 1000 with a board size of 700 gives about 200.
		float boardTop =     (0.666F) * (canvasHeight - this.
						                             board.getBoardSize(
				canvasWidth));
		float inset =     LayoutUtil.maxSidePercent(0.999F);
		// Height the player panels need: four insets, plus the avatar height at 0.2333 of the
		// width, plus one line of small text.
		float boardMax = 4.0F * inset + (LayoutUtil.fitHeight(this.avatarIcon,
		                                                      (float) ((double) canvasWidth * 0.2333D)) +
		                                 drawer.measureText(smallFont));
		// the player panels sit centred above the board, but never closer than the inset
		float top = inset;
		float centered = (boardTop - boardMax) * 0.5F;
		if (!(centered < inset)) {
			top = centered;
		}
		// Pushes the board down so the panels never overlap it.
		if (top + boardMax > boardTop) {
			boardTop = top + boardMax;
		}
		float panelY =     LayoutUtil.maxSidePercent(1.333F);
		float panelHeight =     LayoutUtil.maxSidePercent(6.666F);
		// centerX is the vertical position that centres bigFont text in the band starting at
		// panelY with height panelHeight.
		float centerX = panelY + (panelHeight - drawer.measureText(bigFont)) * 0.5F;
		float titleX;
		// Without an icon the title text is centred alone. With one, icon, gap and text are
		// centred as a group and the text starts after the icon.
		if (this.titleIcon == null) {
			titleX = 0.5F * (canvasWidth - (drawer.measureText(
					this.titleText, bigFont)));
		} else {
			float iconSize = LayoutUtil.minSidePercent(9.333F);
			float gap = LayoutUtil.minSidePercent(2.333F);
			titleX = (canvasWidth - (iconSize + gap + drawer.
							measureText(this.titleText, bigFont))) * 0.5F;
			drawer.drawSurfaceScaled(this.titleIcon, titleX, (
					panelHeight - iconSize) * 0.5F +
			         panelY, iconSize, iconSize);
			titleX = titleX + iconSize + gap;
		}
		drawer.drawText(this.titleText, titleX, centerX, -1, bigFont,
		                Alignment.LEFT, VerticalAlignment.TOP);
		this.drawPanel(drawer, top, canvasWidth);
		float canvasCenter =     0.5F * canvasWidth;
		// Hint Strings 49 shows above the board for player 0 in an online game, unless isRestored.
		if (this.gameState.isOnline() && this.gameState.isPlayer(0) &&
		    !this.gameState.isRestored()) {
			float hintY = boardTop - LayoutUtil.maxSidePercent(6.666F);
			drawer.drawText(Strings.getString(49), canvasCenter, hintY,
			                Theme.getAmber(), bigFont, Alignment.CENTER,
			                VerticalAlignment.BOTTOM);
		}
		this.board.draw(drawer, 0.0F, boardTop, canvasWidth);
		// Advances the dot pulse once per frame.
		this.slideAnimation.update();
		boolean waiting = this.gameState.isWaiting();
		// In state 6, each frame where update returns true removes one random piece of the side
		// other than winner. The loser's pieces vanish one by one.
		if (ProjectileManager.getInstance().update(drawer)) {
			if (this.gameState.isState(6)) {
				ArrayList places = Board.getInstance().getPlacesOf(
						this.gameState.otherPlayer(this.winner));
				if (places.size() > 0) {
					MathUtil.shuffle(places);
					Place removed = (Place) places.get(0);
					ProjectileManager.getInstance().add(
						new ParticleField(removed));
					removed.clear();
				}
			}
			// The opponent panel is drawn here because drawPanel may skip it while isWaiting is
			// true.
			if (waiting &&
			    (!this.gameState.isOnline() || !this.gameState.isRestored())) {
				String opponent = this.gameState.getOpponentName();
				int extra = this.gameState.getExtra();
				this.drawItem(drawer, this.avatarIcon, opponent, extra,
				              this.handCounts[1], -1725323049,
				              top, false, 1, canvasWidth);
			}
		} else {
			// When the update returns false, the moving icon is drawn in state 7 and stepped
			// toward its target with moveTowardFloat. Once both coordinates equal the target, the
			// pending PlaceCallback or DropCallback runs.
			if (!this.gameState.isState(0)) {
				if (this.gameState.isState(7)) {
					Theme.drawIconCentered(drawer, this.moveIcon,
					                       this.moveX, this.moveY,
					                       2 * Place.radius,
					                       2 * Place.radius);
					if (this.moveX == this.targetX &&
					    this.moveY == this.targetY) {
						this.runPendingAction();
					} else {
						this.moveX =             MathUtil.moveTowardFloat(
								this.moveX, this.targetX,
								4.6666F, 0.666F);
						this.moveY =             MathUtil.moveTowardFloat(
								this.moveY, this.targetY,
								4.6666F, 0.666F);
					}
				} else if (!this.gameState.isState(8) &&
				           this.gameState.isState(6)) {
					;
				}
			}
			if (waiting) {
				if (!ScreenManager.getInstance().hasPopup()) {
					// Dims the whole screen while isWaiting is true, unless a popup is already
					// showing.
					drawer.fillRect(0.0F, 0.0F, canvasWidth,
					                canvasHeight, -1717986919);
				}
				// The centre message is Strings 54 when restored. While the robot computes it is
				// Strings 107 without a cached move, or empty with one. Otherwise it is Strings 52
				// with %1 replaced by the opponent name, and online games also ask GameSync to
				// refresh.
				boolean computing = this.gameState.isDroidComputing();
				String message;
				if (this.gameState.isRestored()) {
					message = Strings.getString(54);
				} else if (computing) {
					message = MoveCache.getInstance().hasCachedMove()
					          ? ""
					          : Strings.getString(107);
				} else {
					message = StringUtil.replaceAll(
							Strings.getString(52), "%1",
							this.gameState.getOpponentName());
					if (this.gameState.isOnline()) {
						GameSync.getInstance().refreshIfStale(false);
					}
				}
				// Messages sit one gap above and one gap below the board centre.
				float gap = LayoutUtil.minSidePercent(6.666F);
				drawer.drawText(message, canvasCenter,
				                this.board.getCenterPosition()[1] -
				                gap, Theme.getGray(), smallFont,
				                Alignment.CENTER,
				                VerticalAlignment.CENTER);
				if (computing &&
				    !MoveCache.getInstance().hasCachedMove()) {
					drawer.drawText(Strings.getString(108),
					                canvasCenter,
					                this.board.getCenterPosition()[1] +
					                gap, Theme.getGray(), smallFont,
					                Alignment.CENTER,
					                VerticalAlignment.CENTER);
				}
				// Drawn after the dimming fill, so the online opponent panel lies on top of it.
				if (this.gameState.isOnline() &&
				    !this.gameState.isRestored()) {
					String opponent = this.gameState.getOpponentName();
					int extra =                 this.gameState.
							getExtra();
					this.drawItem(drawer, this.avatarIcon, opponent, extra,
					              this.handCounts[1], -1725323049,
					              top, false, 1, canvasWidth);
				}
			}
		}
	}

	/**
	 * Restarts the hop. idleSince becomes now, so onUpdate waits another 9999 ms. blinkInterval
	 * goes back to its start size and blinkState to zero.
	 */
	protected void resetIdleTimer() {
		this.idleSince = System.currentTimeMillis();
		this.blinkInterval = LayoutUtil.maxSidePercent(3.333F);
		this.blinkState = 0.0F;
	}

	/**
	 * Draws player 0's panel on the left with the stored name, or Strings 4 when none is stored.
	 * Online, it adds the SpriteSheet index of the stored country. The opponent panel on the right
	 * is drawn only when not waiting, when online and restored, or while the robot computes. Each
	 * call then steps the blink.
	 */
	private void drawPanel(Drawer drawer, float top, float width) {
		Surface icon = Images.getImage(Images.greenHumanImage);
		String name = Prefs.getInstance().getName();
		if (name == null) {
			name = Strings.getString(4);
		}
		int country = this.gameState.isOnline() ?
		              SpriteSheet.indexOf(Prefs.getInstance().getCountry()) :
		              -1;
		this.drawItem(drawer, icon, name, country, this.handCounts[0],
		              -1718369785, top, true, 0, width);
		if (!this.gameState.isWaiting() || this.gameState.isOnline() &&
		                                 this.gameState.isRestored() ||
		    this.gameState.isDroidComputing()) {
			String op = this.gameState.getOpponentName();
			int badge = this.gameState.isOnline() ?
			            this.gameState.getExtra() :
			            -1;
			this.drawItem(drawer, this.avatarIcon, op, badge,
			              this.handCounts[1], -1725323049, top, false, 1,
			              width);
		}
		// With a start interval of 4, successive calls give offsets 4, 0, 3.11, 0, 2.42, 0, 1.88,
		// 0. Because 1.88 is below 2, the interval then drops to 0 and the offset stays 0 until
		// resetIdleTimer.
		if (this.blinkState == 0.0F) {
			this.blinkState = this.blinkInterval;
		} else {
			this.blinkState = 0.0F;
			if (this.blinkInterval < 2.0F) {
				this.blinkInterval = 0.0F;
			} else {
				this.blinkInterval *= 0.7777F;
			}
		}
	}

	/**
	 * Draws one player's panel in a slot 0.2333 of the width wide, against the left edge when left
	 * is true and the right edge otherwise. The panel holds the icon and, for player 1 while the
	 * robot computes, a PixelGrid over it. It also holds an optional sprite badge, the name and a
	 * hand-count dot.
	 */
	private void drawItem(Drawer drawer, Surface icon, String name,
	                      int badgeIndex, int count, int dotColour,
	                      float top, boolean left,
	                      int owner, float width) {
		float slot =         (float) (0.2333D * width);
		float pad =         LayoutUtil.maxSidePercent(1.999F);
		float x =         left ? pad : width - pad - slot;
		boolean active = this.gameState.isPlayer(owner);
		// the icon of the player to move jumps up while blinking; labels stay in place
		float iconY = top - (active ? this.blinkState : 0.0F);
		float iconH =         LayoutUtil.fitHeight(icon, slot);
		drawer.drawSurfaceScaled(icon, x, iconY, slot, iconH);
		if (owner == 1 && this.gameState.isDroidComputing()) {
			PixelGrid.getInstance().draw(drawer, x + (0.7333F) * slot,
			                             iconY + (0.1333F) * iconH,
			                             (0.4333F) * slot);
		}
		if (badgeIndex >= 0) {
			float badgeH = iconH * 0.1999F;
			float sprites =         badgeH * SpriteSheet.getInstance().
					getStyle().getAspectRatio();
			// badgeIndex picks a sprite in a 16-column sheet: column badgeIndex % 16 and row
			// badgeIndex / 16, so 37 gives column 5, row 2.
			SpriteSheet.getInstance().getStyle()
			           .draw(drawer, x + (0.499F) * slot,
			                       iconY + iconH - badgeH - 1.999F,
			                       sprites, badgeH, badgeIndex % 16,
			                       badgeIndex / 16);
		}
		float labelY = top + iconH + drawer.measureText(smallFont);
		// The player to move gets Theme gray for the name; the other player gets a fixed colour.
		int nameColour = active ? Theme.getGray() : -4473925;
		drawer.drawText(name, x + (0.5F) * slot, labelY, nameColour,
		                smallFont, Alignment.CENTER,
		                VerticalAlignment.CENTER);
		if (count > 0) {
			// The dot sits two pads outside the slot, on the side facing the middle of the screen.
			float dotX =         left ? x + slot + 2.0F * pad :
			                     x - 2.0F * pad;
			float dotY =         top + (0.566F) * iconH;
			if (left) {
				// The hand-dot positions are kept as start points for placePiece: left for player 0,
				// right for player 1. They are refreshed only while that count is above zero.
				this.leftDotX = dotX;
				this.leftDotY = dotY;
			} else {
				this.rightDotX = dotX;
				this.rightDotY = dotY;
			}
			// The dot pulses only for the player to move, and only while isWaiting is false.
			float dotSize = this.slideAnimation.getPosition(
					active && !this.gameState.isWaiting());
			Theme.drawIconCentered(drawer, Place.iconFor(owner), dotX,
			                       dotY, 2.0F * dotSize, 2.0F * dotSize);
			drawer.drawText(Integer.toString(count), dotX, dotY, -1,
			                smallFont, Alignment.CENTER,
			                VerticalAlignment.CENTER);
		}
	}

	@Override
	public boolean onTouch(TouchEvent event) {
		// The order matters. super handles the event first, then everything is swallowed while
		// isWaiting is true. Only type 1 events reach the board; all others are not consumed.
		return super.onTouch(event)
		       ? true
		       : this.gameState.isWaiting()
		         ? true
		         : event.matchesType(1)
		           ? this.handlePointer(event,
		                                ScreenManager.getInstance()
		                                             .getRenderTarget()
		                                             .getCanvasWidth(),
		                                ScreenManager.getInstance()
		                                             .getRenderTarget()
		                                             .getCanvasHeight())
		           : false;
	}

	/**
	 * Handles one pointer event for the board. An id 0 event records the start point and acts on
	 * the tapped place according to the state. An id 1 event in state 4 drops the selected piece
	 * in the swipe direction. It returns false where the robot or online side owns the turn, and
	 * after a line tap; otherwise it consumes the event.
	 */
	protected boolean handlePointer(TouchEvent event, int width, int height) {
		if (this.gameState.isWaiting()) {
			return true;
		} else {
			if (event.matchesId(0)) {
				this.touchX = event.getX();
				this.touchY = event.getY();
				// The touch point is stored even in states 0, 6, 7 and 8, but the board is not
				// changed in them.
				if (this.gameState.isState(0) || this.gameState.isState(8) ||
				    this.gameState.isState(6) ||
				    this.gameState.isState(7)) {
					return true;
				}
				// The event is not consumed while RobotPlayer is on the easy level, or when player
				// 1 moves by robot or online.
				if (RobotPlayer.getInstance().isLevelEasy() ||
				    this.gameState.getPlayer() == 1 &&
				    (RobotPlayer.getInstance().isEnabled() ||
				     this.gameState.isOnline())) {
					return false;
				}
				Place tapped = this.board.getPlaceAt((int) event.getX(),
				                                     (int) event.
						                                     getY());
				if (tapped != null) {
					// A selectable place triggers the action for the current state: 1 places, 2
					// and 5 take an opponent piece, 3 selects and 4 drops.
					if (this.board
			                .isSelectable(tapped, this.gameState
					                .getPlayer())) {
						Board.getInstance().setCursor((Place) null);
						if (this.gameState.isState(1)) {
							this.placePiece(tapped);
						} else if (this.gameState.isState((2))) {
							this.takePieceWhilePlacing(tapped);
						} else if (this.gameState.isState(3)) {
							this.selectPiece(tapped);
						} else if (this.gameState.isState(4)) {
							this.dropOn(tapped);
						} else if (this.gameState.isState(5)) {
							this.takePieceWhileMoving(tapped);
						}
					} else if (this.gameState.isState(3)) {
						if (tapped.isEmpty() && !this.isTargetFull()) {
							ArrayList neighbours =
									this.board.getSelectableNeighbors(tapped,
							                                      this.gameState
									                                      .getPlayer());
							Place best = null;
							if (neighbours.size() == 1) {
								best = (Place) neighbours.get(0);
							} else if (neighbours.size() > 1) {
								MathUtil.shuffle(neighbours);
								for (int i = 0; i < neighbours.size(); ++i) {
									Place candidate = (Place) neighbours.get(i);
									if (this.board.wouldFormMill(candidate,
									                             tapped)) {
										best = candidate;
										break;
									}
								}
							}
							if (best != null) {
								this.selectPiece(best);
								// selectPiece may already have moved to its sole empty neighbour,
								// leaving state 7. Drop here only if it left the game in state 4.
								if (this.gameState.isState(4)) {
									this.dropOn(tapped);
								}
							}
						}
					} else if (this.gameState
							.isState(4) && !tapped.isEmpty()) {
						this.gameState.setState(3);
						this.board.setSelected((Place) null);
					}
				} else {
					// A tap away from every place in state 3 may hit a line between two places.
					// The non-empty end of that pair is selected, and the event is reported as not
					// consumed.
					if (this.gameState.isState(3)) {
						Place[] pair =
								this.board.findLineAt((int) event.getX(),
								                      (int) event.getY(),
								                      this.gameState.
										                      getPlayer());
						if (pair != null) {
							Place mover = pair[0];
							this.selectPiece(pair[0].isEmpty() ? pair[1] : mover);
							return false;
						}
					}
					// A tap away from every place in state 4 cancels the selection.
					if (this.gameState.isState(4)) {
						this.gameState.setState(3);
						this.board.setSelected((Place) null);
					}
				}
			} else if (event.matchesId(1)) {
				// Id 1 events are not consumed while the robot plays player 1.
				if (this.gameState.getPlayer() == 1 &&
				    RobotPlayer.getInstance().isEnabled()) {
					return false;
				}
				if (this.gameState.isState(4)) {
					float endX = event.getX();
					float endY = event.getY();
					// Swipe drops are off while the player has exactly three pieces on the board.
					if (!this.isTargetFull()) {
						Place dropTarget = this.board.findPlaceInDirection(
								this.touchX, this.touchY, endX, endY);
						if (dropTarget != null) {
							this.dropOn(dropTarget);
						}
					}
				}
			}
			return true;
		}
	}

	/**
	 * Takes one piece from the current player's hand and slides it to the place from that player's
	 * dot: left for player 0, right otherwise. PlaceCallback completes the move.
	 */
	protected void placePiece(Place place) {
		this.handCounts[this.gameState.getPlayer()]--;
		PlaceCallback callback = new PlaceCallback(this, place);
		float startX = this.rightDotX;
		float startY = this.rightDotY;
		if (this.gameState.isPlayer(0)) {
			startX = this.leftDotX;
			startY = this.leftDotY;
		}
		this.startAnimation(startX, startY,
		                    Place.iconFor(this.gameState.getPlayer()),
		                    place.getScreenX(), place.getScreenY(), callback);
	}

	/**
	 * Both callbacks call this when a mill forms. If the opponent's pieces on the board plus in
	 * hand fall below 4, for example 2 plus 1, the current player wins at once. Otherwise the mill
	 * is highlighted, updateAllInMills runs for the opponent, and state 5 lets the current player
	 * take a piece.
	 */
	void onMillClosed(Place[] highlight) {
		int oppIndex =     this.gameState.getOpponentPlayer();
		int placed = this.board.countPlaces(oppIndex);
		if (placed + this.handCounts[oppIndex] < 4) {
			this.declareWinner(this.gameState.getPlayer());
		} else {
			this.board.setHighlight(highlight);
			this.board.updateAllInMills(oppIndex);
			this.gameState.update(5, this.gameState.getPlayer());
		}
	}

	/**
	 * Saves the current state and enters state 7, which blocks board input until renderContent or
	 * onBackPressed runs the pending action.
	 */
	private void startAnimation(float x, float y, Surface icon, float tx, float ty, Runnable callback) {
		this.moveX = x;
		this.moveY = y;
		this.moveIcon = icon;
		this.targetX = tx;
		this.targetY = ty;
		this.pendingAction = callback;
		this.savedState = this.gameState.getState();
		this.gameState.setState(7);
	}

	/**
	 * The action is cleared before it runs, so it runs only once even when both renderContent and
	 * onBackPressed reach it. The saved state is restored first, so the callback's own state
	 * changes are kept.
	 */
	protected synchronized void runPendingAction() {
		if (this.pendingAction != null) {
			Runnable action = this.pendingAction;
			this.pendingAction = null;
			this.gameState.setState(this.savedState);
			action.run();
		}
	}

	/**
	 * Removes the taken piece with a particle effect and passes the turn to the opponent: state 1
	 * while their hand holds a piece, otherwise state 3.
	 */
	protected void takePieceWhilePlacing(Place place) {
		this.board.setHighlight((Place[]) null);
		ProjectileManager.getInstance().add(new ParticleField(place));
		place.clear();
		int oppIndex =     this.gameState.getOpponentPlayer();
		if (this.getHandCount(oppIndex) < 1) {
			this.gameState.update(3, oppIndex);
		} else {
			this.gameState.update(1, oppIndex);
		}
	}

	protected int getHandCount(int player) {
		return this.handCounts[player];
	}

	protected void setHandCounts(int player0, int player1) {
		this.handCounts[0] = player0;
		this.handCounts[1] = player1;
	}

	/**
	 * True when the current player has exactly three pieces on the board; the tap-to-move and
	 * swipe paths are off then.
	 */
	private boolean isTargetFull() {
		return this.board
		           .countPlaces(GameState.getInstance().getPlayer()) == 3;
	}

	/**
	 * Selects a piece. With more than three pieces on the board, if findSoleEmptyNeighbor returns
	 * a place the piece moves there at once and true is returned. Otherwise state 4 is entered:
	 * always with more than three pieces, and with three or fewer only if the place is selectable.
	 * The cursor is then set to RobotPlayer's opening place.
	 */
	protected boolean selectPiece(Place place) {
		boolean dropped = false;
		this.board.setSelected(place);
		Place neighbour = null;
		int placed = this.board.countPlaces(
				GameState.getInstance().getPlayer());
		if (placed > 3) {
			neighbour = this.board.findSoleEmptyNeighbor();
		}
		if (neighbour != null) {
			this.dropOn(neighbour);
			dropped = true;
		} else if (placed > 3 || this.board.isSelectable(place,
		                                                GameState.getInstance().
				                                                getPlayer())) {
			this.gameState.setState(4);
			Board.getInstance()
			     .setCursor(RobotPlayer.getInstance().getOpeningPlace());
		}
		return dropped;
	}

	/**
	 * Empties the selected source place at once and slides its icon to the target; DropCallback
	 * gives the target to the source's owner when the slide ends. Without a selection it only
	 * logs.
	 */
	protected void dropOn(Place target) {
		Place source =     this.board.getSelected();
		if (source == null) {
			Log2.error(LOG, "drop failed: movingPlace == null");
		} else {
			Surface icon = source.getIcon();
			int owner = source.getOwner();
			source.clear();
			DropCallback callback = new DropCallback(this, target, owner);
			float endX = target.getScreenX();
			float endY = target.getScreenY();
			this.startAnimation(source.getScreenX(), source.getScreenY(),
			                    icon, endX, endY, callback);
		}
	}

	protected void declareWinner(int winner) {
		this.endGame(winner, true);
	}

	/**
	 * Records the winner, stops RobotPlayer and prepares GameOverPanel with the default icon for
	 * player 0 or the avatar otherwise. When updateState is true it moves the game to state 6. It
	 * removes one random losing piece here; renderContent removes the rest.
	 */
	protected void endGame(int playerIndex, boolean updateState) {
		this.winner = playerIndex;
		RobotPlayer.getInstance().stop();
		Surface defaultIcon = Images.getImage(Images.greenHumanImage);
		Surface panelIcon = playerIndex != 0 ? this.avatarIcon : defaultIcon;
		GameOverPanel.getInstance().init(playerIndex, panelIcon);
		if (updateState) {
			this.gameState.update(6, playerIndex);
		}
		ArrayList list = Board.getInstance()
		                      .getPlacesOf(this.gameState.otherPlayer(
				                      playerIndex));
		if (list.size() > 0) {
			MathUtil.shuffle(list);
			Place removed = (Place) list.get(0);
			ProjectileManager.getInstance().add(new ParticleField(removed));
			removed.clear();
		}
	}

	/**
	 * Removes the chosen opponent piece in state 5 and sets state 1 if the opponent has pieces in
	 * hand, otherwise state 3. If the opponent then has nothing selectable and nothing in hand,
	 * the current player wins; otherwise the turn passes to the opponent.
	 */
	protected void takePieceWhileMoving(Place chosen) {
		int player =     this.gameState.getPlayer();
		int opp =     this.gameState.getOpponentPlayer();
		ProjectileManager.getInstance().add(new ParticleField(chosen));
		chosen.clear();
		this.board.setHighlight((Place[]) null);
		int stateFlag;
		if (this.handCounts[opp] > 0) {
			stateFlag = 1;
		} else {
			stateFlag = 3;
		}
		this.gameState.setState(stateFlag);
		if (this.totalCount(opp) == 0) {
			this.declareWinner(player);
		} else if (this.handCounts[opp] > 0) {
			this.gameState.update(stateFlag, opp);
		} else {
			this.gameState.update(stateFlag, opp);
		}
	}

	/**
	 * Selectable places plus pieces in hand; zero means the player has nothing selectable on the
	 * board and nothing left to place.
	 */
	int totalCount(int index) {
		ArrayList selectable = Board.getInstance().getSelectablePlaces(index);
		return selectable.size() + this.handCounts[index];
	}

	@Override
	public void call(Object data, Object event) {
	}

	/**
	 * Always consumes back. A running slide is finished first, so the moved piece lands before
	 * anything else happens. Then online games navigate through throttledRefresh, state 0 returns
	 * to nextScreen, and every other state except 6 and 8 opens the menu.
	 */
	@Override
	public boolean onBackPressed() {
		if (!super.onBackPressed()) {
			if (this.gameState.isState(7)) {
				this.runPendingAction();
			}
			if (this.gameState.isOnline()) {
				this.throttledRefresh();
			} else if (this.gameState.isState(0)) {
				ScreenManager.getInstance().show(this.nextScreen);
			} else if (!this.gameState.isState(8) &&
			           !this.gameState.isState(6)) {
				this.openMenu();
			}
		}
		return true;
	}

	@Override
	public boolean onMenuPressed() {
		ScreenManager.getInstance().show(MainMenu.getInstance());
		return true;
	}

	public void goBack() {
		if (this.gameState.isOnline()) {
			this.throttledRefresh();
		} else {
			ScreenManager.getInstance().show(MainMenu.getInstance());
		}
	}

	/**
	 * Shows nextScreen at most once per 333 ms; a second call 200 ms after the first does nothing.
	 */
	private void throttledRefresh() {
		long now =     System.currentTimeMillis();
		if (now - this.lastShowTime >= 333L) {
			this.lastShowTime = now;
			ScreenManager.getInstance().show(this.nextScreen);
		}
	}

	/**
	 * Stores the current state in menuState and switches to state 8, where board input is ignored
	 * and back no longer opens the menu, before showing MainMenu.
	 */
	protected void openMenu() {
		this.menuState = this.gameState.getState();
		this.gameState.setState(8);
		ScreenManager.getInstance().show(MainMenu.getInstance());
	}

	/**
	 * Gives ChoiceDialog a ButtonListener that carries the dialog key and the chosen value; its
	 * onClosed acts on them later.
	 */
	@Override
	public void onChoice(int option, int value) {
		ChoiceDialog.getInstance()
		            .setCallback(new ButtonListener(this, option, value));
	}

	/**
	 * In a two-player game the opponent of the current player wins; otherwise player 1 wins. A
	 * very-hard robot search is cancelled as well.
	 */
	final void giveUp() {
		this.declareWinner(
			this.gameState.isTwoPlayer() ? this.gameState.getOpponentPlayer() : 1);
		if (this.gameState.isVeryHardDroid()) {
			MoveCache.getInstance().cancelSearch();
		}
	}

	/**
	 * The base option leaves through goBack. Strings 64 and 93 open ChoiceDialog under that key
	 * with answers 66, 67 and 68, and onChoice attaches the listener that acts on the answer.
	 */
	@Override
	public void onMessageChosen(String label) {
		if (label == Strings.getString(2)) {
			this.goBack();
		} else if (label == Strings.getString(64)) {
			ChoiceDialog.getInstance().open(64, 66, 67, 68, this).show();
		} else if (label == Strings.getString(93)) {
			ChoiceDialog.getInstance().open(93, 66, 67, 68, this).show();
		}
	}

	static {
		// INSTANCE is built before ICON_IDS and the fonts are set; the constructor uses neither of
		// them.
		INSTANCE = new Moves();
		ICON_IDS = new int[]
				{Images.blueHumanImage, Images.blueHumanImage,
						Images.tutorialImage, Images.easyDroidImage,
						Images.mediumDroidImage, Images.hardDroidImage,
						Images.veryHardDroidImage};
		smallFont = Theme.getSmallFont();
		bigFont = Theme.getMediumFont();
	}
}
