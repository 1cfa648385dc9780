/*
 * Base for settings screens built around one OptionPicker. Subclasses supply the title, labels,
 * icons and Prefs key; the screen draws the title and picker, routes touches to the picker and
 * saves the chosen index. Every confirmed choice goes through onIndexChanged, which stores the
 * value under getSettingKey() and then calls applySelection.
 */
package com.game.ui;

import com.a.ui.engine.Button;
import com.a.ui.engine.ButtonListener;
import com.a.ui.engine.TouchEvent;
import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.Surface;
import com.ui.render.VerticalAlignment;
import com.util.Log2;
import com.util.LogTag;

/**
 * Base class for screens that contain a single {@link OptionPicker} widget.
 */
public abstract class OptionScreen extends BaseScreen implements ButtonListener, OptionListener {
	private static final LogTag tag = Log2.newTag(OptionScreen.class, 1097635568);
	private static final Font titleFont = Theme.getLargeFont();
	/**
	 * Initialized while the superclass part of the object is being built, before any subclass
	 * field initializers run. The subclass getters called here must therefore not depend on
	 * subclass instance fields. The starting index is read from Prefs with 0 passed as the
	 * default.
	 */
	private final OptionPicker picker = new OptionPicker(this.getLabelKeys(), this.getIcons(),
			Prefs.getInstance().getInt(this.getSettingKey(), 0), this);

	protected OptionScreen() {
		super(new String[] { Strings.getString(2), Strings.getString(94) });
	}

	@Override
	public void onMessageChosen(final String messageText) {
		super.onMessageChosen(messageText);
		// String 2 leaves through onBack. String 94 stores and applies the picker's current index,
		// which arrow taps alone never do.
		if (Strings.matches(messageText, 2)) {
			onBack();
		} else if (Strings.matches(messageText, 94)) {
			onIndexChanged(picker.getIndex());
		}
	}

	/**
	 * Called after choosing the back option.
	 */
	public void onBack() {
		// do nothing
	}

	@Override
	protected final void drawItems(final Drawer drawer, float y, final float width, final float height) {
		float unit = this.getUnit();
		y += unit;
		drawer.drawText(Strings.getString(this.getTitleKey()), width * 0.5f, y, 0xffbbbbbb, titleFont, Alignment.CENTER,
				VerticalAlignment.CENTER);
		float _y = y + drawer.measureText(titleFont) + unit;
		picker.draw(drawer, 0, _y, width, height);
		y = _y + picker.measureHeight(drawer, height) + unit;
	}

	@Override
	public void onIndexChanged(final int i) {
		Prefs.getInstance().setInt(this.getSettingKey(), i);
		this.applySelection(i);
	}

	@Override
	public void onPressed(final Button button) {
		onIndexChanged(picker.getIndex());
	}

	/**
	 * Selects the given item, then stores and applies it.
	 *
	 * @param i
	 *            index of the selected item.
	 */
	public void setSelection(final int i) {
		this.picker.setIndex(i);
	}

	@Override
	public boolean onTouch(final TouchEvent event) {
		// Only type 1, id 0 events that the base screen did not handle reach the picker.
		return super.onTouch(event) || (event.matchesType(1) && event.matchesId(0) && picker.handleTouch(event));
	}
	
	protected abstract void applySelection(final int i);

	protected abstract int getTitleKey();

	protected abstract int[] getLabelKeys();

	protected abstract Surface[] getIcons();

	protected abstract String getSettingKey();

}
