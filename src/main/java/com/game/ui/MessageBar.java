/*
 * Draws a bottom bar holding one or two tappable messages, slides it up into view, and reports the
 * tapped message to a listener. onTouch records which message was pressed and when; a later
 * drawAt, more than 333 ms after the press, passes that message to the listener and clears the
 * press. drawAt stores barY and splitX, and onTouch reads them, so touches only register after a
 * draw has placed the bar.
 */
package com.game.ui;

import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.TouchEvent;
import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.VerticalAlignment;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;
import com.util.MathUtil;

public final class MessageBar {

    private static final LogTag logTag = Log2.newTag( MessageBar.class,
            148559304 );


    private String[] messages = null;
    private final MessageListener listener;

    private final Font font = GraphicsEngine
        .getInstance()
        .createBoldFont( LayoutUtil.maxSidePercent( 3.333f ) );

    /**
     * -1 means no pending press; 0 or 1 indexes messages.
     */
    private int pressedIndex = -1;
    private long pressTime;

    private boolean useHighlight = true;

    /**
     * slideOffset moves toward height on each draw; resetOffsets zeroes both so the bar slides in
     * again.
     */
    private float slideOffset;
    private float height;
    private float barY;

    private float textHeight;
    private float splitX;
    private float barWidth;


    public MessageBar( final MessageListener listener ) {

        this.listener = listener;
    }

    public void resetOffsets() {

        height = 0;
        slideOffset = 0;
    }

    public void onHide() { }

    public void setMessages( final String[] value ) { messages = value; }

    public void setUseHighlight( final boolean value ) {

        useHighlight = value;
    }

    public void draw( final RenderTarget out ) {

        drawAt( out, out.getCanvasHeight() );
    }

    public void drawAt( final RenderTarget out, final float bottomOfSearchBarY )
    {
        final String[] messages = this.messages;

        if ( messages == null || messages.length == 0 )
            return;

        final Drawer g = out.getDrawer();

        textHeight = measureTextHeight( g );

        // height is set only on the first draw after resetOffsets, so later changes in text height
        // do not move the slide target.
        if ( height == 0 )
            height = textHeight;

        if ( slideOffset != height )
            slideOffset = MathUtil.moveTowardFloat(
                slideOffset, height, 6.66f, 0.33f );

        barY = bottomOfSearchBarY - slideOffset;
        barWidth = out.getCanvasWidth();

        // Top line and background.
        g.drawLine( 0, barY, barWidth, barY, -1 );
        g.fillRect( 0, barY, barWidth, textHeight, -12303292 );

        if ( messages != null )
        {
            // Deliver the pressed message after a short delay.
            if ( pressedIndex > -1 )
                if ( System.currentTimeMillis() - pressTime > 333 )
                {
                    // The array may have been replaced by a shorter one between the press and its
                    // delivery.
                    if ( messages.length > pressedIndex )
                        listener.onMessageChosen( messages[pressedIndex] );

                    pressedIndex = -1;
                }


            int textColor = -4473925;

            if ( messages.length == 1 )
            {
                g.drawText( messages[0], barWidth * 0.5f,
                    barY + textHeight * 0.5f,
                    pressedIndex == 0 ? -1 : textColor,
                    font, Alignment.CENTER, VerticalAlignment.CENTER );
            }

            else
            if ( messages.length == 2 )
            {
                splitX = barWidth * 0.5f;

                float okX = splitX * 0.5f;
                float denyX = splitX * 1.5f;

                float rightEdgeWithPadding = barWidth - 9.999f;

                float denyWidth = g.measureText( messages[1], font );

                // If the right message overflows the padded right edge, it is pinned to that edge,
                // the left message is pinned to the left padding, and splitX moves to the right
                // message's left edge. Example: width 400 and right text 240 give denyX 300, and
                // 300 + 120 > 390.001, so denyX becomes 270.001 and splitX 150.001.
                if ( denyX + denyWidth * 0.5f >
                    rightEdgeWithPadding )
                {
                    denyX = rightEdgeWithPadding
                             - denyWidth * 0.5f;

                    okX = 9.999f
                           + g.measureText( messages[0], font ) * 0.5f;

                    splitX = denyX - denyWidth * 0.5f;
                }

                // Only the second message takes the highlight colour; the first always uses the
                // default colour.
                if ( useHighlight )
                    textColor = Theme.getAmber();

                g.drawText( messages[1],
                    denyX, barY + textHeight * 0.5f,
                    pressedIndex == 1 ? -1 : textColor,
                    font, Alignment.CENTER, VerticalAlignment.CENTER );

                g.drawText( messages[0],
                    okX, barY + textHeight * 0.5f,
                    pressedIndex == 0 ? -1
                                      : -4473925,
                    font, Alignment.CENTER, VerticalAlignment.CENTER );
            }

        }
    }


    public boolean onTouch( final TouchEvent touch ) {

        boolean result = true;

        // barY stays 0 until the first draw. Touches above the bar return false; touches on the
        // bar return true even when they record no press.
        if ( barY != 0 && !( touch.getY() < barY ) ) {

            if ( messages != null )
                if ( touch.matchesType( 1 ) )
                    if ( touch.matchesId( 0 ) )
                        if ( messages.length == 1 ) {

                            pressTime = System.currentTimeMillis();
                            pressedIndex = 0;
                        }
                        else if ( messages.length == 2 ) {

                            pressTime = System.currentTimeMillis();
                            // Touches left of splitX choose message 0, all others message 1.
                            pressedIndex = touch.getX() < splitX ? 0 : 1;
                        }
        }
        else {

        	result = false;
        }

        return result;
    }


    public float measureTextHeight( final Drawer g ) {

        // The bar is 2.333 times the font's measured height.
        return g.measureText( font ) * 2.333f;
    }
}
