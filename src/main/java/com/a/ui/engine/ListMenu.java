/*
 * Shows a centred popup list that grows open, reveals its rows one per frame, scrolls by drag and
 * fling, and reports a tapped item. state goes from 0 while the panel grows, to 1 while rows
 * appear, to 2 once all are shown; renderContent advances it and activate resets it. Each render
 * stores the panel bounds and the visible row range that onTouch and indexAt use, so taps are
 * tested against the last frame drawn. Tapping a different row selects it and schedules a delayed
 * onSelect. Tapping outside the panel, or on the selected row, dismisses.
 */
package com.a.ui.engine;

import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.VerticalAlignment;
import com.util.Callback;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;
import com.util.MathUtil;

public final class ListMenu extends Popup implements Callback {
	private static final LogTag tag = Log2.newTag(ListMenu.class, -343041507);
	
	private static final float ITEM_HEIGHT = LayoutUtil.maxSidePercent(5.66f);
	private final Font labelFont;
	private final Font smallFont;
	private final String title;
	private final ListModel model;
	private final ListListener listener;
	private final static float SPACING = LayoutUtil.maxSidePercent(1.33f);
	
	/**
	 * Stays -1 until the first render measures it. It is capped at the canvas width and kept
	 * across activations.
	 */
	private float maxWidth = -1;
	
	private int animStep;
	private int state = 0;
	private float currentWidth, currentHeight;
	/**
	 * scrollOffset is the current shift of the rows, and onUpdate moves it toward targetOffset, so
	 * setting only the target gives an animated scroll.
	 */
	private float pressY, lastTouchY, scrollOffset, dragDelta, targetOffset;
	private int lastIndex;
	private int firstIndex;
	private int selectedIndex;
	private float topY;
	private float left, right, top, bottom;
	private float lastItemBottom;

	public ListMenu(String title, ListModel model, ListListener listener) {
		this.labelFont = GraphicsEngine.getInstance().createBoldFont(LayoutUtil.maxSidePercent(3.33f));
		this.smallFont = GraphicsEngine.getInstance().createFont(LayoutUtil.maxSidePercent(2.99f));
		this.title = title;
		this.model = model;
		this.listener = listener;
	}

	@Override
	public void activate() {
		super.activate();
		
		state = 0;
		targetOffset = scrollOffset = currentHeight = currentWidth = 0;
		
	}
	
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}
	
	@Override
	public void onUpdate() {
		super.onUpdate();

		if (state == 0) {
		}

		if (scrollOffset != targetOffset) {
			scrollOffset = MathUtil.moveTowardFloat(scrollOffset, targetOffset, 6.66f, 0.33f);
		}
	}
	
	@Override
	protected boolean onTouch(TouchEvent evt) {
		boolean handled = true;
		// The popup base class gets the event first. Ids other than 0, 1 and 2 are left unhandled.
		if (!super.onTouch(evt)) {
			if (evt.matchesId(0)) {
				pressY = lastTouchY = evt.getY();
			} else if (evt.matchesId(2)) {
				dragDelta = evt.getY() - lastTouchY;
				scrollOffset += dragDelta;
				// Dragging moves the rows one to one. The target follows, so onUpdate does not
				// pull the rows back.
				targetOffset = scrollOffset;
				lastTouchY = evt.getY();
			} else if (evt.matchesId(1)) {
				// A fling: a last drag step of 4 moves the target a further 39.96.
				if (Math.abs(dragDelta) > 1.0f) {
					targetOffset += dragDelta * 9.99f;
					dragDelta = 0;
				}
				// A movement of less than 9.999 units between press and release counts as a tap.
				if (Math.abs(pressY - evt.getY()) < 9.999f) {
					if (evt.getX() < left ||
						evt.getX() > right ||
						evt.getY() < top ||
						evt.getY() > bottom) {
						
						listener.onDismiss();
					} else {
						int touched = indexAt(evt.getY());
		            	// indexAt returns selectedIndex for a gap, so a tap between rows also
		            	// dismisses.
		            	if (touched == selectedIndex) {
		            		listener.onDismiss();
		            		
		            	} else {
			            	// store the touched index; onSelect follows after a delay so the item is drawn selected first
			            	selectedIndex = touched;
			            	ScreenManager.getInstance().postDelayed(this, null, 333L);
		            	}
					}
				}
			} else {
				handled = false;
			}
		}
		
		return handled;
	}
	
	/**
	 * Walks the rows drawn in the last frame, starting from topY. With topY 100, ITEM_HEIGHT 40
	 * and firstIndex 3, a y of 150 hits index 4.
	 */
	private int indexAt(float yPos) {
		int index;
		float top = topY;
		for (index = firstIndex; index <= lastIndex; index++) {
			if (yPos > top &&
				yPos < (top + ITEM_HEIGHT)) {
				
				return index;
			}
			top += ITEM_HEIGHT;
		}
		
		return selectedIndex;
	}

	@Override
	protected final boolean isDismissible() { return false; }
	
	@Override
	public void renderContent(RenderTarget pCanvas, float pFrameTime) {
		Drawer g = pCanvas.getDrawer();

		if (maxWidth == -1) {
			maxWidth = Math.min(pCanvas.getCanvasWidth(), measureMaxWidth(g));
		}
		
		float targetWidth = maxWidth;
		float targetHeight = measureHeight(pCanvas);
		float titleHeight = LayoutUtil.defaultLineHeight();
		float contentHeight = targetHeight - titleHeight;
		// The count is truncated: a content area 500 high with rows 60 high fits 8.
		int maxItemsOnScreen = (int) (contentHeight / ITEM_HEIGHT);
		
		currentWidth = MathUtil.moveTowardFloat(currentWidth, targetWidth, 3.33f, 0.66f);
		currentHeight = MathUtil.moveTowardFloat(currentHeight, targetHeight, 3.33f, 0.66f);
		
		// The test uses exact equality, so the reveal starts only once both sizes reach their
		// targets.
		if (state == 0 &&
			currentWidth == targetWidth &&
			currentHeight == targetHeight) {
			
			animStep = 0;
			state = 1;
		}
		
		float left = (pCanvas.getCanvasWidth() - currentWidth) * 0.5f;
		float top = (pCanvas.getCanvasHeight() - currentHeight) * 0.5f;
		
		this.left = left;
		this.top = top;
		this.right = this.left + currentWidth;
		this.bottom = this.top + currentHeight;
		
		g.setClip(left, top, currentWidth, currentHeight);

		// translucent shading
		g.fillRect(left, top, currentWidth, currentHeight, 0x66666666);
		
		if (state >= 1) {			
			float yOffset = top + titleHeight + scrollOffset;
			int startAt = 0;
			// Skips rows scrolled above the panel, so drawing starts about one row above its top.
			// With top 100, rows of 40 and yOffset -100, this gives startAt 4 and yOffset 60.
			if (yOffset < top - ITEM_HEIGHT) {
				int offsetItems = (int) ((top - ITEM_HEIGHT - yOffset) / ITEM_HEIGHT);
				startAt += offsetItems;
				yOffset += (offsetItems * ITEM_HEIGHT);
			}
			
			// bound first item
			if (startAt == 0 && yOffset > top + titleHeight) {
				targetOffset = scrollOffset - (yOffset - (top + titleHeight));
			}
			
			float itemHeight = ITEM_HEIGHT;
			firstIndex = startAt;
			topY = yOffset;
			lastItemBottom = -1;
			// Only the first animStep rows are drawn, so the list reveals one more row per frame.
			// Drawing stops below the panel.
			for (int i=startAt; i < animStep && i < model.getCount(); i++) {
				// test if this item is currently in view
				if (yOffset > top + currentHeight) {
					break;
				}
				
				drawItem(g, i, left, yOffset, itemHeight, SPACING);
				lastIndex = i;
				yOffset += itemHeight;
				lastItemBottom = yOffset;
			}
			
			if (animStep < maxItemsOnScreen) {
				animStep++;
				
				// autoscroll to selected item
				if (animStep == maxItemsOnScreen) {
					if (this.selectedIndex > -1 &&
						(this.selectedIndex < firstIndex || this.selectedIndex > lastIndex)){
						
						// Places the top of the selected row a third of the panel height below the
						// title. Row 10, with rows 40 high and a panel 600 high, gives -200.
						targetOffset = -ITEM_HEIGHT * this.selectedIndex + currentHeight / 3;
					}
				}
				
			} else {
				animStep = model.getCount();
				state = 2;
				
				// test if the last item didn't reach the bottom of content area
				if (firstIndex > 0 &&
					lastIndex == model.getCount()-1 && lastItemBottom < currentHeight + top) {
					
					targetOffset = scrollOffset + (currentHeight + top) - lastItemBottom;
				}
			}
		}
		
		g.resetClip();
		
		drawTitle(pCanvas, left, top, titleHeight);
	}
	
	private float measureMaxWidth(Drawer g) {
		float maxLabelWidth = 0;
		float width;
		for (int i=0; i<model.getCount(); i++) {
			width = g.measureText(model.getLabel(i), smallFont);
			if (width > maxLabelWidth) {
				maxLabelWidth = width;
			}
		}

		// Leaves room for an ITEM_HEIGHT icon slot, the widest label in smallFont, and three
		// SPACING gaps.
		return ITEM_HEIGHT + maxLabelWidth + (SPACING * 3);
	}

	private void drawItem(Drawer g, int index, float left, float top, float itemHeight, float spacing) {
		Theme t = ThemeManager.getInstance().getTheme();
		// even-odd background
		int bgColor = index % 2 == 0 ? t.getBackgroundColor() : t.getShadowColor();
		
		if (index == selectedIndex) {
			// selection
			bgColor = t.getOverlayColor();
		}
		
		g.fillRect(left, top, currentWidth - 1, itemHeight, bgColor);

		float iconHeight = itemHeight * 0.733f;
		float iconWidth = iconHeight * model.getStyle().getAspectRatio();
		// The sprite cell arguments come from the index: index 37 gives 5 and 2.
		model.getStyle().draw(g, left + spacing, top + (itemHeight - iconHeight) * 0.5f, iconWidth, iconHeight, index % 16, index / 16);

		float labelX = left + spacing + iconWidth + spacing;
		float labelY = top + 0.5f * itemHeight;
		int txtColor = t.getTextColor();
		if (state == 1) {
			// process animation
			if (index == animStep - 1) {
				txtColor = t.getHighlightColor();
			}
		}
		g.drawText(model.getLabel(index), labelX, labelY,
			txtColor, smallFont, Alignment.LEFT, VerticalAlignment.CENTER);
	}
	
	private void drawTitle(RenderTarget pCanvas, float left, float top, float titleHeight) {
		Drawer g = pCanvas.getDrawer();
		g.drawRectColor(left, top, currentWidth - 1, titleHeight - 1, 0x77000000);
		g.drawRectColor(left + 1, top + 1, currentWidth - 3, titleHeight - 3, 0x33000000);

		// The rule and the title text appear only after the panel has finished growing.
		if (state > 0) {
			LayoutUtil.drawRule(pCanvas, left, top, currentWidth);
			
			float labelX = left + 0.5f * currentWidth;
			float labelY = top + 0.5f * titleHeight;
			g.drawText(title, labelX, labelY,
				ThemeManager.getInstance().getTheme().getTextColor(),
				labelFont, Alignment.CENTER, VerticalAlignment.CENTER);
		}
		
		g.drawRectColor(left, top, currentWidth - 1, currentHeight, 0x77000000);
	}

	/**
	 * Reports selectedIndex as it stands when the delay ends.
	 */
	@Override
	public void call(Object who, Object param) {
		// delayed select so the highlighted item is drawn first
		listener.onSelect(selectedIndex);
	}

	@Override
	protected float measureHeight(RenderTarget target) {
		return target.getCanvasHeight()*0.733f;
	}
}
