/*
 * Lists online players as selectable rows and starts a game against the chosen one. loadPlayers or
 * searchPlayers asks Messenger for operation 6 (the full list) or 11 (a name search) while the
 * Sounds popup shows progress. The reply comes back through call, and showPlayers waits for that
 * popup to close before it either reports an empty result or parses the records with loadRows and
 * shows this screen. Picking a row sends operation 7 with the row's id, and call hands that reply
 * plus the selected row to GameSync. The rows array and the selected index are shared between the
 * drawing code and these callbacks.
 */
package com.game.ui;

public final class ChatScreen extends BaseListPanel implements com.util.Callback {

	private static final com.util.LogTag logId = com.util.Log2.newTag(ChatScreen.class, 0x25BB7BF);

	private static final ChatScreen instance = new ChatScreen();

	/**
	 * One entry per player record after the first, each split on ';' into id, name and country at
	 * indexes 0, 1 and 2; it stays null until loadRows runs.
	 */
	private String[][] rows;
	private final com.ui.render.Font titleFont = com.a.ui.engine.GraphicsEngine.getInstance().createFont(com.util.LayoutUtil
			.maxSidePercent(2.99f));

	private final com.ui.render.Font textFont = com.a.ui.engine.GraphicsEngine.getInstance().createBoldFont(com.util.LayoutUtil
			.maxSidePercent(2.99f));
	/**
	 * Current search term; blank means the full list is shown. navigateBack and showPlayers reset
	 * it to empty.
	 */
	String input = "";
	private static final float margin = com.util.LayoutUtil.minSidePercent(1.333f);
	private static final float padding = margin * 2f;
	/**
	 * Row index last picked in onRowSelected; call reads rows[selected] when the operation 7 reply
	 * arrives.
	 */
	private int selected;

	protected static final ChatScreen getInstance() {
		return instance;
	}

	private ChatScreen() {
		super(com.game.ui.Images.onlineImage, 19, -1, true, new String[] {
			com.game.ui.Strings.getString(2)
		});
	}

	@Override
	public final void onMessageChosen(String message) {
		if (com.game.ui.Strings.matches(message, 2)) {
			close();
		}
	}

	protected final void loadPlayers() {
		com.game.ui.Sounds.getInstance().showKey(97);
		Messenger.getInstance().send(6, null, this);
	}

	@Override
	public final void call(Object obj, Object result) {
		// A call from the CallbackQueue itself carries no reply and just re-sends the full list
		// request.
		if (obj == com.util.CallbackQueue.getInstance()) {
			Messenger.getInstance().send(6, null, this);
			return;
		}
		if (result == null) {
			Errors.getInstance().reportNoResponse(true);
			return;
		}
		if (result instanceof Integer) {
			// Code -4 reports error 51; any other code reports 43.
			int errorId = ((Integer) result).intValue() == -4 ? 51 : 43;
			Errors.getInstance().reportError(errorId);
			return;
		}
		// Operations 6 and 11 both deliver a record list that is shown through showPlayers.
		if (Messenger.getInstance().isPending(6) || Messenger.getInstance().isPending(11)) {
			showPlayers((String[]) result, Messenger.getInstance().getOperation());
			return;
		}
		if (Messenger.getInstance().isPending(7)) {
			// Reply fields 1 to 6 go to setupGame in order and field 0 is not read, so the reply
			// needs at least seven entries.
			String[] reply = (String[]) result;
			String gameId = reply[1];
			String firstPlayer = reply[2];
			String secondPlayer = reply[3];
			String firstTurns = reply[4];
			String secondTurns = reply[5];
			String gameData = reply[6];
			String opponent = rows[selected][1];
			String playerId = rows[selected][0];
			int flagIndex = SpriteSheet.indexOf(rows[selected][2]);
			GameSync.getInstance().setupGame(gameId, firstPlayer, secondPlayer, firstTurns, secondTurns, playerId, opponent, flagIndex, gameData, MainMenu
					.getInstance());
			return;
		}
	}

	private final void showPlayers(String[] records, int operation) {
		// The records and operation are held by this closure and handled only when the Sounds
		// popup closes.
		com.game.ui.Sounds.getInstance().setCallback(new com.a.ui.engine.PopupCallback() {
			@Override
			public final void onClosed() {
				// Record 0 alone would give no rows, since loadRows skips it.
				if (records.length < 2) {
					if (operation == 11) {
						String msg = com.game.ui.Strings.getString(81);
						// Errors may have left the popup set to go back once closed.
						com.game.ui.TextScreen.getInstance().setAutoClose(false);
						com.game.ui.TextScreen.getInstance().show(msg, input);
						input = "";
					} else {
						Errors.getInstance().reportError(43);
					}
				} else
					com.a.ui.engine.ScreenManager.getInstance().show(loadRows(records));
			}
		});
	}

	protected final com.a.ui.engine.Screen loadRows(String[] records) {
		// Record 0 is skipped, so 3 records give 2 rows. showPlayers only calls this with at least
		// two records.
		rows = new String[records.length - 1][];
		for (int i = 1; i < records.length; i++)
			rows[(i - 1)] = com.util.StringUtil.split(records[i], ";", true);

		return self();
	}

	@Override
	protected final int getRowCount() {
		return rows.length;
	}

	@Override
	protected final void drawRow(com.ui.render.Drawer g2, com.a.ui.engine.Theme theme, int idx, boolean selected, float y,
			float rowHeight, float width) {
		// rows is null before the first load.
		if (rows == null)
			return;
		// Drawing uses a local copy of the reference, locks that array and bounds-checks idx
		// against it, since loadRows may replace the field.
		String[][] current = rows;
		synchronized (current) {
			if ((current.length > idx) && (current[idx] != null)) {
				String name = current[idx][1];
				String country = current[idx][2];
				int textColor = theme.getTextColor();
				g2.drawText(name, padding, y, textColor, titleFont, com.ui.render.Alignment.LEFT, com.ui.render.VerticalAlignment.CENTER);
				// Icon height is 69.9% of the row and its width follows the sprite aspect ratio:
				// rowHeight 100 and aspect 1.5 give size 69.9 and iconSize 104.85, placed at width
				// - 104.85 - padding.
				float scale = 0.699f;
				float size = rowHeight * scale;
				float spriteScale = SpriteSheet.getInstance().getStyle().getAspectRatio();
				float iconSize = size * spriteScale;
				float x = width - iconSize - padding;
				// y is the row's vertical center, so the icon top sits half its height above it.
				float iconY = y - 0.5f * size;
				// Country text starts one "WW" width to the left of the icon.
				float textWidth = g2.measureText("WW", titleFont);
				float textX = x - textWidth;
				g2.drawText(country, textX, y, textColor, titleFont, com.ui.render.Alignment.LEFT, com.ui.render.VerticalAlignment.CENTER);
				// Frame index 37, for example, maps to column 5, row 2 of the sheet below.
				int frameIdx = SpriteSheet.indexOf(country);
				if (frameIdx < 0)
					frameIdx = SpriteSheet.DEFAULT_INDEX;
				// the sprite sheet holds 16 cells per row
				SpriteSheet.getInstance().getStyle()
						.draw(g2, x, iconY, iconSize, size, frameIdx % 16, frameIdx / 16);
				return;
			}
		}
	}

	@Override
	protected final boolean showsHeader() {
		return true;
	}

	@Override
	protected final void drawBackground(com.ui.render.RenderTarget canvas, float startY, float height) {
		super.drawBackground(canvas, startY, height);
		com.ui.render.Drawer g2 = canvas.getDrawer();
		com.a.ui.engine.Theme theme = com.a.ui.engine.ThemeManager.getInstance().getTheme();
		g2.fillRect(0f, startY, canvas.getCanvasWidth(), height, -1156509423);
		int color = theme.getTextColor();
		float y = startY + 0.5f * height;
		float x = padding;
		g2.drawText(com.game.ui.Strings.getString(45), x, y, color, textFont, com.ui.render.Alignment.LEFT,
				com.ui.render.VerticalAlignment.CENTER);
		x = canvas.getCanvasWidth() - padding;
		g2.drawText(com.game.ui.Strings.getString(39), x, y, color, textFont, com.ui.render.Alignment.RIGHT, com.ui.render.VerticalAlignment.CENTER);
	}

	@Override
	protected final void onRowSelected(int idx, Object data) {
		super.onRowSelected(idx, data);
		// Stored before sending so the operation 7 reply in call can find the row.
		selected = idx;
		// data comes from getRowData, which gives column 0 of the row.
		String id = (String) data;
		com.game.ui.Sounds.getInstance().showKey(97);
		Messenger.getInstance().send(7, id, this);
	}

	@Override
	protected final void navigateBack() {
		// With no search active, back leaves for GameListPanel, or MainMenu when that list has no
		// rows; with a search active, back clears it and reloads the full list.
		if (com.util.StringUtil.isBlank(input)) {
			com.a.ui.engine.Screen nextScreen = GameListPanel.getInstance();
			if (GameListPanel.getInstance().getRowCount() == 0)
				nextScreen = MainMenu.getInstance();

			com.a.ui.engine.ScreenManager.getInstance().show(nextScreen);
		} else {
			input = "";
			searchPlayers();
		}
	}

	@Override
	public final void onClick() {
		String text = com.game.ui.Strings.getString(80);
		com.a.ui.engine.GraphicsEngine.getInstance().showTextInput(text, input,
				new com.util.Callback() {
					@Override
					public final void call(Object obj, Object result) {
						// The entered text is trimmed and filtered through NameValidator before
						// searching.
						input = ((String) result);
						input = NameValidator.getInstance().stripInvalid(input.trim());
						searchPlayers();
					}
				});
	}

	final void searchPlayers() {
		String text = com.game.ui.Strings.getString(96) + ": " + input;
		String extra = null;
		int operation = 6;
		// Terms of one character or none fall back to the full list: "a" sends operation 6 with no
		// extra, "ab" sends 11 with "ab".
		if (input.length() > 1) {
			operation = 11;
			extra = input;
		}
		com.game.ui.Sounds.getInstance().showText(text);
		Messenger.getInstance().send(operation, extra, this);
	}

	@Override
	protected final Object getRowData(int idx) {
		// Column 0 of the row, the id that onRowSelected sends with operation 7.
		return rows[idx][0];
	}
}
