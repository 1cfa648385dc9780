/*
 * A single shared screen where the player enters a name and picks a server region, which are then
 * saved together with the account name before a game fetch starts. configure must run before the
 * screen is shown, because it sets the account name, the initial name text and the selector index.
 * onUpdate drives the header, the text field's hold delay and the region button's timeout, and
 * onTimeout opens the country list. A choice from that list is applied only when the popup closes.
 * Both the button press and the second message option go through submit, which saves nothing when
 * the name is rejected.
 */
package com.game.ui;

import com.a.ui.engine.Button;
import com.a.ui.engine.ButtonListener;
import com.a.ui.engine.ListListener;
import com.a.ui.engine.ListMenu;
import com.a.ui.engine.MenuButton;
import com.a.ui.engine.PopupCallback;
import com.a.ui.engine.Screen;
import com.a.ui.engine.ScreenManager;
import com.a.ui.engine.TextChangeListener;
import com.a.ui.engine.TextField;
import com.a.ui.engine.TimeoutListener;
import com.a.ui.engine.TouchEvent;
import com.ui.render.Drawer;
import com.ui.render.Alignment;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.VerticalAlignment;
import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.ThemeManager;
import com.util.Log2;
import com.util.LogTag;
import com.util.LayoutUtil;

/**
 * Login/create account screen.
 */
public final class LoginScreen extends Screen
	implements
	ButtonListener, ListListener, TimeoutListener,TextChangeListener,
		ClickListener {
	private static final LogTag handle = Log2.newTag(LoginScreen.class, 1236559610);
	private static final LoginScreen instance = new LoginScreen();
	/**
	 * Set only by configure and saved as the user id on a successful submit.
	 */
	private String accountName;
	private final MenuItem header =
		new MenuItem(Images.tutorialImage, Strings.OnlineGame, false, this);
	private final Font labelFont	= GraphicsEngine.getInstance().createFont(LayoutUtil.maxSidePercent(3.66F));
	private final Font valueFont = GraphicsEngine.getInstance().createBoldFont(LayoutUtil.maxSidePercent(3.33F));
	private final TextField nameInput = new TextField(Strings.getString(45),
		Strings.getString(46));
	/**
	 * Holds an index into the SpriteSheet labels, and submit turns that index back into a label to
	 * store as the country.
	 */
	final MenuButton regionSelector = new MenuButton(
		SpriteSheet.getInstance(), 0, this);
	/**
	 * Uses string 47 as its title, which is the same string drawn as the label beside the region
	 * selector.
	 */
	private final ListMenu countryList = new ListMenu(Strings.getString(47),
		SpriteSheet.getInstance(), this);

	/**
	 * @return
	 *		The single instance of LoginScreen.
	 */
	protected static final LoginScreen getInstance() {
		return instance;
	}

	private LoginScreen() {
		// These labels are matched again in onMessageChosen, so both places must use the same
		// string ids.
		super(new String[] {Strings.getString(2),
				Strings.getString(95)});
	}

	/**
	 * Sets up the login screen.
	 *
	 * @param email
	 *		the account name string.
	 * @param initialName
	 *		the initial player name the player should choose, or null.
	 * @param initialRegion
	 *		the saved server region choice, or null.
	 * @return
	 *		this instance.
	 */
	protected Screen configure(String email, String initialName, String initialRegion) {
		accountName = email;
		header.onEnter();
		nameInput.setListener(this);
		nameInput.setText(initialName);
		// A region that is not found (index below zero) falls back to SpriteSheet.DEFAULT_INDEX.
		int ppIndex = SpriteSheet.indexOf(initialRegion);
		// For example, indexOf returning -1 selects DEFAULT_INDEX, while a result of 3 selects
		// index 3.
		final int selectedIndex = ppIndex < 0 ? SpriteSheet.DEFAULT_INDEX : ppIndex;
		regionSelector.setIndex(selectedIndex);
		// Returns the screen itself, so the call can be chained straight into showing it.
		return super.self();
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
		header.update();
		nameInput.checkHoldDelay();
		regionSelector.checkTimeout();
	}

	@Override
	public boolean onBackPressed() {
		// Always reports handled. When the base class does not, it switches to the main menu as
		// a side effect.
		boolean alert = super.onBackPressed();
		if (!alert) {
			showMainMenu();
		}
		return true;
	}

	@Override
	public boolean onTouch(TouchEvent e) {
		// The base class gets each touch first. Only events matching type 1 and id 0 reach the
		// controls, and the region selector sees a touch only when the name field does not consume
		// it.
		return super.onTouch(e) ||
			(
				e.matchesType(1) &&
				e.matchesId(0) &&
				(
					nameInput.onTouch(e) ||
					regionSelector.onTouch(e)
				)
			);
	}

	@Override
	public void renderContent(RenderTarget target) {
		super.renderContent(target);
		Theme.drawBackground(target);
		header.draw(target);

		final float defaultWidth = LayoutUtil.minSidePercent(55.33F);
		final float itemHeight = LayoutUtil.maxSidePercent(6.66F);
		final Drawer drawer = target.getDrawer();
		final float labelWidth =
			drawer.measureText(Strings.getString(47),
				labelFont);
		final float margin =
			LayoutUtil.minSidePercent(0.99F);
		// Centres the block made of label, gap and control. For a canvas 1000 wide, a label 100, a
		// margin 10 and a defaultWidth 300: 100 + (1000 - 420)/2 + 10 = 400. The label then ends
		// at titleRight 390 and the control runs from 410 to 710, leaving 290 free on each side.
		final float controlWidth =
			labelWidth + (target.getCanvasWidth() -
				(margin*2 + labelWidth + defaultWidth))/2 + margin;
		final float titleRight = controlWidth - margin;
		final float controlX = controlWidth + margin;

		final float vmargin = LayoutUtil.maxSidePercent(0.99F);
		// Places the rows one third of the way down the height left below the header.
		final float titleBottom = (target.getCanvasHeight() -
			header.getHeight()) * 0.333F;
		LayoutUtil.maxSidePercent(0.33F);
		final int labelColor = ThemeManager.getInstance().getTheme().getTextColor();
		// The first row sits one item height and one gap below that point, and each next row is
		// one item height and gap lower.
		float sy = itemHeight + vmargin + titleBottom;
		drawer.drawText(Strings.getString(45),
			titleRight, sy,
			labelColor, labelFont, Alignment.RIGHT, VerticalAlignment.CENTER);
		nameInput.draw(target, controlX, sy, defaultWidth, itemHeight);
		sy += itemHeight + vmargin;
		drawer.drawText(Strings.getString(47), titleRight,
			sy,
			labelColor, labelFont, Alignment.RIGHT, VerticalAlignment.CENTER);
		regionSelector.draw(target, controlX, sy, defaultWidth, itemHeight);
		sy += itemHeight;
	}

	// ui/ButtonListener
	@Override
	public void onPressed(Button sender) {
		submit();
	}
	
	/**
	 * Trims the name before checking it. validateName returns null when the name is accepted, so
	 * any text it returns means rejection, and error 63 is reported instead of its message. For
	 * example, "a" fails the length rule and "1ab" fails the rule that the name starts with two
	 * letters.
	 */
	private void submit() {
		String name = nameInput.getText().trim();
		if( NameValidator.getInstance().validateName(name) != null ) {
			Errors.getInstance().reportError(63);
		} else {
			Prefs.getInstance().setUserId(accountName);
			Prefs.getInstance().setName(name);
			String region = SpriteSheet.getInstance().getLabel(regionSelector.getIndex());
			Prefs.getInstance().setCountry(region);
			GameSync.getInstance().fetchGame();
		}
	}

	// ui/TimeoutListener
	@Override
	public void onTimeout() {
		// Preselects the region the selector currently shows before the list opens.
		countryList.setSelectedIndex(regionSelector.getIndex());
		countryList.show();
	}

	// ui/ListListener
	@Override
	public void onSelect(final int index) {
		// The chosen index is applied only in onClosed, so the selector changes after the popup
		// has closed rather than at the moment of selection.
		countryList.setCallback(new PopupCallback() {
				@Override
				public void onClosed() {
					regionSelector.setIndex(index);
				}});
	}

	@Override
	public void onDismiss() {
		// On dismissal the close callback leaves the selector on its previous index.
		countryList.setCallback(new PopupCallback() {
				@Override
				public void onClosed() {
					// no change
				}});
	}

	// ui/TextChangeListener
	@Override
	public void textChanged(TextField textField) {
		//no action
	}

	// ui/ClickListener
	@Override
	public void onClick() {
		// no action
	}

	/**
	 * Returns to the main menu.
	 */
	public void showMainMenu() {
		ScreenManager.getInstance().show(MainMenu.getInstance());
	}

	// Screen
	@Override
	public void onMessageChosen(String channel) {
		// Any label other than these two is ignored.
		if (channel.equals(Strings.getString(2))) {
			ScreenManager.getInstance().show(MainMenu.getInstance());
		} else if (channel.equals(Strings.getString(95))) {
			submit();
		}
	}
}
