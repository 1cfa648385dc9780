/*
 * Lays out every menu screen the same way: it draws the themed background, then a logo scaled to
 * about four fifths of the canvas width, centred and ending two units above the point one third of
 * the way down. Subclasses draw their own items from that same point through drawItems. The unit
 * field is refreshed on each renderContent call, so getUnit gives a usable value only once a frame
 * has been rendered.
 */
package com.game.ui;

import com.a.ui.engine.Screen;
import com.a.ui.engine.ScreenManager;
import com.ui.render.Drawer;
import com.ui.render.RenderTarget;
import com.ui.render.Surface;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;

/**
 * Common layout of the menu screens: background, logo and the items below it.
 */
public abstract class BaseScreen extends Screen {

    private static final LogTag LOG = Log2.newTag(BaseScreen.class, 1113465360);

    /**
     * about a thirtieth of the canvas width
     */
    protected float unit;
    private final Surface logo = Images.getImage(Images.logoImage);
    
    protected final float getUnit() {
    	return unit;
    }

    protected BaseScreen(final String[] menuItems) {
        super(menuItems);
    }

    @Override
    public final void renderContent(final RenderTarget target) {
        // Recomputed every frame, so a resized canvas takes effect on the next render; for a
        // 600-wide canvas the unit is 19.98.
        unit = target.getCanvasWidth() * 0.0333f;
        final Drawer drawer = target.getDrawer();
        Theme.drawBackground(target);

        // For a 600x900 canvas the items start at 299.7 and the logo is 479.94 wide.
        float top = target.getCanvasHeight() * 0.333f, width = target.getCanvasWidth() * 0.7999f;
        final float itemsTop = top;
        float height = LayoutUtil.fitHeight(logo, width);

        // The logo's bottom edge sits two units above the items, and its top lies a full logo
        // height above that.
        top -= getUnit() * 2;
        top -= height;
        // Centres the logo horizontally; with a 600 width the left edge is 300 - 239.97 = 60.03.
        float left = target.getCanvasWidth() * 0.5f - width * 0.5f;
        drawer.drawSurfaceScaled(logo, left, top, width, height);

        drawItems(drawer, itemsTop, target.getCanvasWidth(), target.getCanvasHeight() - measureHeight(drawer));
    }

    protected abstract void drawItems(Drawer drawer, float top, float width, float height);

    @Override
    public void onMessageChosen(String value) {
        // default: do nothing
    }

    @Override
    public final boolean onMenuPressed() {
		// Any menu key press goes back to the main menu and is always reported as handled.
		ScreenManager.getInstance().show(MainMenu.getInstance());
        return true;
    }

}
