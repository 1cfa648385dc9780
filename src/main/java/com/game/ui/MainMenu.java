/*
 * Runs the single main menu: six tiles in a three-row, two-column grid for online play, the local
 * game, highscores, about, share and rate. reset() brings the tiles up to date from stored
 * preferences and the saved game, fires throttled server requests and restarts the row-by-row
 * entry animation. A touch only marks a tile; the click itself fires later from onUpdate through
 * MenuItem2.resetPressFeedback, which calls onItemClicked. Server answers come back through
 * call(), which decides what they mean by which request is still pending. While the menu stays
 * current, the CallbackQueue re-triggers registerPush after each poll interval.
 */
package com.game.ui;

import com.a.ui.engine.EventBus;
import com.a.ui.engine.EventListener;
import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.Screen;
import com.a.ui.engine.ScreenManager;
import com.a.ui.engine.TouchEvent;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.PushModule;
import com.game.ui.ai.MoveCache;
import com.util.Callback;
import com.util.CallbackQueue;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;
import com.util.StringUtil;

public final class MainMenu extends BaseScreen implements EventListener, Callback {

	private static final LogTag LOG_TAG = Log2
			.newTag(MainMenu.class, 1107198512);

	/**
	 * Built eagerly when the class loads, and the constructor registers it with the EventBus, so a
	 * single listener exists.
	 */
	private static final MainMenu instance = new MainMenu();

	private int animStep;
	private long lastStepMillis, lastRefreshMillis,
			lastPollMillis;
	private final MenuItem2 pushItem = new MenuItem2(this, Images.onlineImage,
			Strings.OnlineGame);
	private final MenuItem2 stateItem = new MenuItem2(this, Images.tutorialImage,
			Strings.OfflineGame);
	private final MenuItem2 highscoresItem = new MenuItem2(this,
			Images.menuHighscoresImage, Strings.Highscores);
	private final MenuItem2 aboutItem = new MenuItem2(this, Images.aboutImage,
			Strings.About);
	private final MenuItem2 shareItem = new MenuItem2(this, Images.shareImage,
			Strings.Share);
	private final MenuItem2 rateItem = new MenuItem2(this,
			Images.rateImage, Strings.Rate);

	/**
	 * Touch handling and press feedback walk this flat list, while drawing walks itemGrid; both
	 * hold the same six objects.
	 */
	private final MenuItem2[] items = { pushItem, stateItem,
			highscoresItem, aboutItem, shareItem, rateItem };
	private final MenuItem2[][] itemGrid = { { pushItem,
			stateItem }, { highscoresItem, aboutItem }, { shareItem, rateItem } };

	/**
	 * drawItems uses this as the vertical gap between rows.
	 */
	private final float columnGap = LayoutUtil.maxSidePercent(4.333f);

	/**
	 * Package-visible because MenuItem2 reads these sizes for its layout and hit box.
	 */
	final float itemHeight = LayoutUtil.maxSidePercent(15.999f);
	final float itemWidth = LayoutUtil.minSidePercent(39.666f);
	
	final Font textFont = Theme.getSmallFont();

	public static final MainMenu getInstance() {
		return instance;
	}

	private MainMenu() {
		super(new String[] { Strings.getString(Strings.Exit) });
		resetAnimation();

		// Not animated, so the stored online badge shows its full count from the first frame.
		pushItem.setValueAnimated(Prefs.getInstance().getOnlineBadge(), false);

		// register events
		EventBus.getInstance().addListener(this);
	}

	/**
	 * Close the menu, quit the application
	 */
	@Override
	public void onMessageChosen(String value) {
		// Compares against the first column of the string table, so the value must equal "Exit".
		if (Strings.matches(value, Strings.Exit)) {
			closeMenu();
		}
	}

	@Override
	public void reset() {
		// Order matters: refreshItems runs before the animation is reset and before the saved game
		// is restored.
		super.reset();
		requestHighscoresIfStale();
		refreshItems(false);
		requestUpdateIfDue();
		resetAnimation();
		restoreSavedGame();
	}

	private void restoreSavedGame() {
		// Skips restoring while a move search is running, and otherwise restores only when the
		// saved opponent reads as 6 and no cached move is valid.
		if (!MoveCache.getInstance().isSearching()) {
			final byte[] savedGame = Prefs.getInstance().getGameData();
			if (savedGame != null
					&& GameState.getInstance().readOpponent(savedGame) == 6
					&& !MoveCache.getInstance().isCachedMoveValid()) {
				GameState.getInstance().restore(savedGame);
			}
		}
	}

	/**
	 * Asks the server at most once a minute; a "kill" answer closes the menu.
	 */
	private void requestHighscoresIfStale() {
		final long current = System.currentTimeMillis();
		// The first call always passes because lastRefreshMillis starts at 0.
		if (current - lastRefreshMillis >= 60000) {
			lastRefreshMillis = current;
			Messenger.getInstance().send(18, null,
					new Callback() {

						@Override
						public void call(Object sender, Object arg) {
							if (arg != null && arg instanceof String
									&& StringUtil.equalsNullSafe((String) arg, "kill")) {
								closeMenu();
							}
						}

					});
		}
	}

	/**
	 * Update items with the latest values.
	 * 
	 * @param blink passed on to the push module
	 */
	public void refreshItems(boolean blink) {
		final byte[] savedGame = Prefs.getInstance().getGameData();
		if (savedGame == null) {
			// With no saved game the tile shows value 0 with a fixed icon and no pressed marker.
			stateItem.setValue(0);
			stateItem.setIconId(Images.veryHardDroidImage);
			stateItem.setPressed(false);
		} else {
			final boolean resumable = GameState.getInstance().isResumable(
					savedGame);
			stateItem.setValue(resumable? 1 : 0);

			// determine and set icon to the opponent
			final int opponent = GameState.getInstance().readOpponent(savedGame);
			final int image = Moves.getInstance().iconFor(opponent);
            stateItem.setIconId(image);
            
			// The pressed marker appears only for opponent 6 when that game cannot be resumed.
			if (opponent == 6) {
                stateItem.setPressed(!resumable);
			} else {
                stateItem.setPressed(false);
            }
		}
		
		// Animated, so the badge counts toward the stored value instead of jumping to it.
		pushItem.setValueAnimated(Prefs.getInstance().getOnlineBadge(), true);
		notifyPushModule(false, blink);
		registerPush();
	}
	
	private void notifyPushModule(boolean forceUpdate, boolean blink) {
		// The push module is looked up by name; when it is not registered, nothing is scheduled.
		final PushModule pushModule = (PushModule) GraphicsEngine.getInstance().getResource("PushModule");
		if (pushModule != null) {
	        pushModule.schedule(pushItem.getValue(), stateItem.getValue(), forceUpdate, blink);
		}
	}

	protected void setPushValue(int value) {
	    pushItem.setValue(value);
        // Forces the module to update, unlike the periodic refresh, which passes false.
        notifyPushModule(true, false);
	}
	
	protected void decrementPushValue() {
	    setPushValue(pushItem.getValue() - 1);
	}
	
	private void registerPush() {
		final String userId = Prefs.getInstance().getUserId();
        // Registration is requested only for a non-blank user id, and the answer returns to
        // call().
        if (!StringUtil.isBlank(userId)) {
            Messenger.getInstance().send(17, userId,
                    this);
        }
	}

	private void requestUpdateIfDue() {
		final long current = System.currentTimeMillis();
		final int interval = Prefs.getInstance().getPollInterval();

		// The interval is in seconds, and 1000L keeps the product in long arithmetic; with an
		// interval of 30 a new request goes out once more than 30000 ms have passed, and the first
		// call always passes.
		if (lastPollMillis < current - interval * 1000L) {
			lastPollMillis = current;
			Messenger.getInstance().send(13, null, this);
		}
	}

	@Override
	public void call(final Object sender, final Object value) {
		if (sender == Messenger.getInstance()) {
			// The request-17 branch is checked first, so if both requests are pending the answer
			// is treated as that one.
			if (Messenger.getInstance().isPending(17)) {
				if (value instanceof String[]) {
					// get highscores
					final String[] values = (String[]) value;
					// Index 0 is ignored and entries 1 to 3 feed the three badges; a non-numeric
					// entry makes Integer.parseInt throw here.
					if (values.length > 3) {
						final String myPos = values[1];
						final String myLevel = values[2];
						final String myLength = values[3];
						pushItem.setValue(Integer.parseInt(myPos));
						highscoresItem.setValue(Integer.parseInt(myLevel));
						aboutItem.setValue(Integer.parseInt(myLength));
						notifyPushModule(true, false);
					}
				}
				// while this screen is shown, register again after the poll interval
				if (ScreenManager.isInForeground()
						&& ScreenManager.getInstance().isCurrent(this)) {
					final int interval = Prefs.getInstance().getPollInterval();
					// The queue later calls back with itself as sender, which reaches registerPush
					// and keeps the polling loop running only while this screen is current and in
					// the foreground.
					CallbackQueue.getInstance().enqueueDelayed(this, value,
							1000L * interval);
				}
			} else if (Messenger.getInstance().isPending(13)) {
				// store the poll interval, at least 10 seconds
				if (value != null && value instanceof Integer) {
					Integer newOpt = (Integer) value;
					// A server value of 5 is stored as 10, and 30 is stored unchanged.
					final Integer intervalNum = newOpt < 10 ? Integer.valueOf(10) : newOpt;
					Prefs.getInstance().setPollInterval(intervalNum.intValue());
				}
			}
		} else if (sender == CallbackQueue.getInstance()) {
			registerPush();
		}
	}

	public void setHighscoresRank(final int rank) {
		highscoresItem.setValue(rank);
	}

	@Override
	protected void drawItems(final Drawer drawer, float top, final float width, final float height) {
		// Left-column tiles are centred at a quarter of the width; after the first column x moves
		// to three quarters, so each row holds exactly two tiles.
		float left = width * 0.25f - itemWidth * 0.5f;

		// rows appear one by one, starting after a short delay
		for (int row = 0; row < itemGrid.length; row++) {
			// animStep starts at -2, so row 0 appears at step 1 and row 2 at step 3, each step at
			// least 99 ms apart; once every row is drawn the loop never breaks and the animation
			// stops advancing.
			if (row >= animStep) {
				advanceAnimation();
				break;
			}
			float x = left;
			for (int column = 0; column < itemGrid[row].length; column++) {
				itemGrid[row][column].draw(drawer, x, top);
				x = width * 0.75f - itemWidth * 0.5f;
			}
			top += itemHeight + columnGap;
		}
	}

	private void advanceAnimation() {
		final long current = System.currentTimeMillis();
		// Frames closer than 99 ms to the last step leave animStep unchanged, so one step is taken
		// at most per 99 ms.
		if (current - lastStepMillis >= 99) {
			lastStepMillis = current;
			animStep++;
		}
	}

	private void resetAnimation() {
		animStep = -2;
	}

	@Override
	public boolean onUnhandledTouch(final TouchEvent event) {
		if (!super.onUnhandledTouch(event)) {
			// Only touches of type 1 with id 0 reach the tiles, and the first tile whose box
			// contains the point takes the touch.
			if (event.matchesType(1)
					&& event.matchesId(0)) {
				for (MenuItem2 item: items) {
					if (item.handleTouch(event)) {
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
        
        // fire clicks of items whose press feedback has run out
        for (MenuItem2 mi : items) {
            // This is where clicks actually fire, so a tile only acts once onUpdate runs after its
            // press delay.
            mi.resetPressFeedback();
        }
	}

	@Override
	public boolean onBackPressed() {
		// Always reports handled. When the base screen does not handle it, the menu is closed.
		if (!super.onBackPressed()) {
			closeMenu();
		}
		return true;
	}

	void onItemClicked(final MenuItem2 item) {
		// Only the local-game tile switches screens through the final show; every other branch
		// acts and returns.
		Screen next = this;
		if (item == stateItem) {
			final byte[] savedGame = Prefs.getInstance().getGameData();
			if (savedGame == null) {
				// no saved game, start a new one
				final OpponentMenu newGame = OpponentMenu.getInstance();
				// With no saved game, the opponent menu opens with selection 4.
				newGame.setSelection(4);
                next = newGame;
			} else {
				// restore returns the screen to show, and null falls back to the opponent menu.
				next = GameState.getInstance().restore(savedGame);
				if (next == null) {
					next = OpponentMenu.getInstance();
				}
			}
		} else if (item == pushItem) {
            // Online
			GameSync.getInstance().fetchGame();
            return;
		} else if (item == highscoresItem) {
			showHighscores();
            return;
		} else if (item == aboutItem) {
			StatusScreen.getInstance().getScreen().show();
            return;
		} else if (item == shareItem) {
			GraphicsEngine.getInstance().shareText(
                    Strings.getString(Strings.Share) + " "
                            + Strings.getString(Strings.Malom),
					Strings.getString(Strings.Malom),
					"https://play.google.com/store/apps/details?id=com.example.malom");
            return;
		} else if (item == rateItem) {
			DifficultyMenu.getInstance().loadSelection().show();
			return;
		}
		ScreenManager.getInstance().show(next);
	}

	private void showHighscores() {
		Sounds.getInstance().showKey(34);
		LeaderboardPanel.getInstance().requestScores("1");
	}

	final void closeMenu() {
		// Pending messenger requests are cancelled before event 0 is dispatched with this menu as
		// origin.
		Messenger.getInstance().cancelAll();
		EventBus.getInstance().dispatch(0, this, null);
	}

	@Override
	public void onEvent(final int eventType, final Object origin, final Object message) {
		if (eventType == 5) {
			final String value = (String) message;
			// A blank or unparsable badge text sets the online badge to 0.
			int number = 0;
            if (!StringUtil.isBlank(value)) {
                try {
                    number = Integer.parseInt(value);
                } catch (Exception e) {
                    Log2.error(LOG_TAG, "unable to parse badge", e);
                }
            }
			pushItem.setValue(number);
		} else if (eventType == 1 && message == this) {
			// the menu is current only now, so a known update can bring its dialog
			UpdateChecker.getInstance().checkPeriodically();
		}
	}

	void saveItemValue(MenuItem2 item) {
		// Only the online tile's value is persisted, and MenuItem2 calls this on every value
		// change.
		if (item == pushItem) {
			Prefs.getInstance().setOnlineBadge(item.getValue());
        }
	}

}
