package com.game.ui;

import com.ui.render.Drawer;
import com.util.Log2;
import com.util.LogTag;
import com.util.MathUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

// Mill game board.
public final class Board {

    private static final LogTag logTag = Log2.newTag( Board.class,
            1082457784 );


    // SINGLETON - ONE GAME BOARD
    private static final Board instance = new Board();
    /**
     * Single shared board; every caller sees the same places, selection and highlight.
     */
    protected static final Board getInstance() {
        return instance;
    }


    // 24 PLACES ON BOARD
    private final Place pl00 = new Place( 0, 0 );
    private final Place pl30 = new Place( 3, 0 );
    private final Place pl60 = new Place( 6, 0 );

    private final Place pl11 = new Place( 1, 1 );
    private final Place pl31 = new Place( 3, 1 );
    private final Place pl51 = new Place( 5, 1 );

    private final Place pl22 = new Place( 2, 2 );
    private final Place pl32 = new Place( 3, 2 );
    private final Place pl42 = new Place( 4, 2 );

    private final Place pl03 = new Place( 0, 3 );
    private final Place pl13 = new Place( 1, 3 );
    private final Place pl23 = new Place( 2, 3 );
    private final Place pl43 = new Place( 4, 3 );
    private final Place pl53 = new Place( 5, 3 );
    private final Place pl63 = new Place( 6, 3 );

    private final Place pl24 = new Place( 2, 4 );
    private final Place pl34 = new Place( 3, 4 );
    private final Place pl44 = new Place( 4, 4 );

    private final Place pl15 = new Place( 1, 5 );
    private final Place pl35 = new Place( 3, 5 );
    private final Place pl55 = new Place( 5, 5 );

    private final Place pl06 = new Place( 0, 6 );
    private final Place pl36 = new Place( 3, 6 );
    private final Place pl66 = new Place( 6, 6 );

    // Places on the board.
    private final Place[] places =
        {pl00, pl30, pl60,
            pl11, pl31, pl51,
            pl22, pl32, pl42,
            pl03, pl13, pl23, pl43, pl53, pl63,
            pl24, pl34, pl44,
            pl15, pl35, pl55,
            pl06, pl36, pl66};

    // Midpoints of the four sides of the middle square.
    private final Place[] midpoints = { pl31, pl13, pl53, pl35 };

    // Thirty-two lines connecting places.
    private final Place[][] lines = {
        {pl00, pl30}, {pl00, pl03}, {pl30, pl60}, {pl30, pl31}, {pl60, pl63},
        {pl11, pl31}, {pl11, pl13}, {pl31, pl51}, {pl31, pl32}, {pl51, pl53},
        {pl22, pl23}, {pl22, pl32}, {pl32, pl42}, {pl42, pl43}, {pl03, pl13},
        {pl03, pl06}, {pl13, pl23}, {pl13, pl15}, {pl23, pl24}, {pl43, pl53},
        {pl43, pl44}, {pl53, pl63}, {pl53, pl55}, {pl63, pl66}, {pl24, pl34},
        {pl34, pl44}, {pl34, pl35}, {pl15, pl35}, {pl35, pl55}, {pl35, pl36},
        {pl06, pl36}, {pl36, pl66}};

    // 16 possible mills (three-in-row).
    private final Place[][] mills = {
        {pl00, pl30, pl60}, {pl11, pl31, pl51}, {pl22, pl32, pl42},
        {pl03, pl13, pl23}, {pl43, pl53, pl63},
        {pl24, pl34, pl44}, {pl15, pl35, pl55}, {pl06, pl36, pl66},
        {pl00, pl03, pl06}, {pl11, pl13, pl15}, {pl22, pl23, pl24},
        {pl30, pl31, pl32}, {pl34, pl35, pl36},
        {pl42, pl43, pl44}, {pl51, pl53, pl55}, {pl60, pl63, pl66}};

    // Places that flash.
    private Place[]      highlight;

    /**
     * The piece picked for a move; state 4 targets and findSoleEmptyNeighbor are measured from it,
     * and with null both find nothing.
     */
    private Place        selected;
    private Place        cursor;
    /**
     * When true, states 2 and 5 may also pick opponent pieces that sit in a mill. Refreshed only
     * by updateAllInMills.
     */
    private boolean      allInMills;

    // Drives the highlight flashing.
    private final Oscillator     animator = new Oscillator(
            0, 33.33f, 0, 9.99f );

    private final GameState      game = GameState.getInstance();
    private final AnimatedLogo   cursorView = new AnimatedLogo();

    // The board's middle in screen coordinates.
    private final float[]        centerPosition = new float[2];


    // PRIVATE CONSTRUCTOR, USE SINGLETON PATTERN
    private Board() { }

    // Resets board for new game.
    public void reset() {
    	// Clears owners and flashing only; selection, cursor and allInMills keep their values.
    	for ( int i = 0; i < places.length; i++ ) {
            places[i].clear();
        }
        highlight = null;
    }


    /**
     * Restarts the cursor animation on every change of place.
     */
    protected void setCursor( final Place place ) {
        cursor = place;
        cursorView.reset();
    }

    // Position noted during the last draw.
    protected float[] getCenterPosition() { return centerPosition; }

    // Gets the midpoints selectable by a player.
    protected ArrayList getMidpointTargets( final int player ) {

        final ArrayList a = new ArrayList();
        for ( int i = 0; i < midpoints.length; i++ ) {
            if ( isSelectable( midpoints[i], player ) )
            	a.add( midpoints[i] );
        }
        return a;
    }

    // Draws the game board and returns the y coordinate below it.
    protected float draw( final Drawer g2, float x, float y, float width )
    {
    	// Example: width 600 gives a board of 459.96 and cells of 76.66.
    	final float boardSize = scaleBoard( width );

        final float cellSize = sizeToUnit( boardSize );

        // Board is centered horizontally within the given width.
        final float left = ( width - boardSize ) / 2.0f;


        for ( int i = 0; i < lines.length; i++ ) {

            final Place[] line = lines[i];

            g2.drawLine( // draw line
                line[0].toScreenX( left, cellSize ),
                line[0].toScreenY( y, cellSize ),
                line[1].toScreenX( left, cellSize ),
                line[1].toScreenY( y, cellSize ),
                -8355712 );
        }

        // Note the board's middle (column 3, row 3); Moves centres its wait text on its row.
        centerPosition[0] = pl30.getScreenX();
        centerPosition[1] = pl03.getScreenY();

        // Selectable places are marked only while game.isWaiting() is false; otherwise every place
        // draws as not valid.
        final boolean playable = !game.isWaiting();

        final int player = game.getPlayer();

        // Flash places in array.
        final Place[] m = highlight;


        for ( int i = 0; i < places.length; i++ ) {

            // Highlighted places blink.
            boolean draw = true;
            if ( m != null ) {
                // While the animator value is negative, highlighted places use the plain draw
                // overload instead of the styled one; this gives the blink.
                if ( containsPlace( places[i], m )
                    && animator.getSpeed() < 0 ) {

                    draw = false;
                }
            }

            if ( draw ) {

                boolean valid = false;
                if ( playable )
                    valid = isSelectable( places[i], player );

                // Red while flashing or in game states 2 and 5.
                int over = -1;
                // States 2 and 5 are the ones where isSelectable picks opponent pieces.
                if ( m != null || game.getState() == 2
                    || game.getState() == 5 ) {

                    over = -65536;
                }

                final boolean isSelected = selected == places[i];

                places[i].draw( g2, left, y, cellSize,
                    valid, isSelected, player, over );
            }
            else
                places[i].drawEmpty( g2, left, y, cellSize );
        }

        if ( cursor != null )
            cursorView.draw( g2, cursor.getScreenX(), cursor.getScreenY(), cellSize );

        // Called once per frame, after every place and the cursor are drawn.
        Place.updatePulse();

        if ( m != null )
            animator.update();

        // Example: cells of 76.66 give y + 408.6.
        return 5.33f * cellSize + y;
    }

    // Board size defines dimensions of places.
    private float sizeToUnit( final float width ) {

    	// Columns and rows run from 0 to 6, so the board spans six cells.
    	return width / 6.0f;
    }

    // Board takes part of the available width.
    private float scaleBoard( final float fullWidth ) {

        return fullWidth
        	* 0.7666f;
    }

    protected float getBoardSize( final float maxSize ) {

        // Uses the same ratio as draw so layout code and drawing agree.
        return scaleBoard( maxSize );
    }


    // Whether the player may pick the place in the current game state.
    protected boolean isSelectable( final Place pi, final int player ) {
		// State 1: any empty place. States 2 and 5: an opponent piece, outside a mill unless
		// allInMills. State 3: with exactly three pieces any own piece, otherwise an own piece
		// with an empty neighbour. State 4: with three pieces any empty place, otherwise an empty
		// neighbour of the selected piece. Any other state: nothing.
		return game.isState( 1 ) ? pi.isEmpty()
			: game.isState( 2 ) ? isRemovableFor( pi, player )
				: game.isState( 5 ) ? isRemovableFor( pi, player )
					: game.isState( 3 ) ? countPlaces( player ) == 3 ? pi.isOwnedBy( player ) : hasEmptyNeighbor( pi, player )
						: game.isState( 4 ) ? countPlaces( player ) == 3 ? pi.isEmpty() : isMoveTarget( selected, pi )
							: false;
    }

    // Checks if places appear in respective positions in adjacency list.
    public boolean isAdjacent( final Place p1, final Place p2 )
    {
        // Order of the two arguments doesn't matter. A place is never adjacent to itself, and null
        // never matches.
        boolean result = false;

        for ( int x = 0; x < lines.length; x++ )
        {
            final Place[] a = lines[x];
            if ( ( p1 == a[0] && p2 == a[1] ) ||
                 ( p1 == a[1] && p2 == a[0] ) )
            {
                result = true;
                break;
            }
        }
        return result;
    }


    // Finds the place under the screen coordinates in the array of places.
    protected Place getPlaceAt( final int x, final int y )
    {
        // First match in places order, or null when the point hits no place.
        Place result = null;

        for ( int i = 0; i < places.length; i++ )
        {
        	final Place place = places[i];
            if ( place.isNear( x, y ) )
            {
                result = place;
                break;
            }
        }

        return result;
    }

    // Finds a line from a selectable place to an empty place
    // that passes through the given point.
    protected Place[] findLineAt( final int px, final int py, final int player )
    {
        // Returns the first qualifying line in lines order, or null.
        Place[] rec = null;

        // Search for lines.
        for ( int i = 0; i < lines.length && rec == null; i++ )
        {
            final Place[] a = lines[i];

            final Place p1 = a[0], p2 = a[1];

            // One end selectable, the other empty.
            boolean found =
                    ( isSelectable( p1, player ) && p2.isEmpty() )
                 || ( isSelectable( p2, player ) && p1.isEmpty() );

            // Comparisons are strict, so a point level with either centre doesn't match.
            if ( found )
            {
                // Find if point is between two place centers.

                if ( p1.isNearX( px ) && p2.isNearX( px ) )
                    found =
                             ( p1.getScreenY() >py && p2.getScreenY() <py )
                          || ( p1.getScreenY() <py && p2.getScreenY() >py );
                else
                    if ( p1.isNearY( py ) && p2.isNearY( py ) )
                        found =
                                 ( p1.getScreenX() >px && p2.getScreenX() <px )
                              || ( p1.getScreenX() <px && p2.getScreenX() >px );
                    else
                    	found = false;

                if ( found )
                    rec = a;
            }
        }
        return rec;
    }


    /**
     * False for any place the player doesn't own.
     */
    private boolean hasEmptyNeighbor( final Place p, final int player )
    {
        boolean result = false;

        if ( p.isOwnedBy( player ) )
        {
            for ( int x = 0; x < places.length; x++ )
            {
                if ( isAdjacent( p, places[x] ) )
                    if ( places[x].isEmpty() )
                    {
                        result = true;
                        break;
                    }
            }
        }
        return result;
    }

    private boolean isRemovableFor( final Place place, final int player ) {

        final int opponent = game.otherPlayer( player );

        // A piece in a mill of its owner is protected unless allInMills is set.
        return place.isOwnedBy( opponent )
             && ( allInMills || findMillFor( place, opponent ) == null );
    }

    // Empty place adjacent to the given one.
    private boolean isMoveTarget( final Place p, final Place place ) {

        // False when p is null, since isAdjacent never matches null.
        return place.isEmpty()
            && isAdjacent( p, place );
    }


    protected void setSelected( final Place place ) {
        selected = place;
    }

    protected Place getSelected() { return selected; }

    // The only empty neighbor of the selected place, or null.
    protected Place findSoleEmptyNeighbor()
    {
        // Null when the selected place has no empty neighbour or more than one; with two the scan
        // stops at the second.
        Place empty = null;

        for ( int i = 0; i < places.length; i++ )
        {
            if ( places[i].isEmpty() )
            {
                if ( isAdjacent( places[i], selected ) )
                {
                    if ( empty != null )
                    {
                        empty = null;
                        break;
                    }
                    else
                        empty = places[i];
                }
            }
        }
        return empty;
    }

    // Finds mills by a player of a specific place.
    protected Place[] findMillFor( final Place p, final int player )
    {
        // Only a mill that contains p and is fully owned by the player counts; the first such mill
        // in mills order is returned.
        Place[] result = null;

        /// LOOP THROUGH MILLS
        for ( int i = 0; i < mills.length; i++ )
        {
        	// GET THE PLACES OF LINE
            final Place[] line = mills[i];

            // ONLY LINES WHERE PLACE PASSED IN IS PRESENT
            if ( containsPlace( p, line ) )
            {
            	// CHECK THAT ALL OF THEM ARE OWNED BY THE SAME PLAYER 
                if ( allOwnedBy( line, player ) )
                {
                    result = line;
                    break;
                }
            }
        }

        return result;
    }

    // Checks place array for match.
    private boolean containsPlace( final Place value, final Place[] line )
    {
    	// Compares by identity. A null value or null array gives false.
    	boolean rec = false;

        if ( value != null && line != null )
        {
            for ( int i = 0; i < line.length; i++ )
            {
                if ( line[i] == value ) {
                	rec = true;
                    break;
                }
            }
        }
        return rec;
    }

    // Checks ownership of all places in line.
    private boolean allOwnedBy( final Place[] line, final int player )
    {
        // True for an empty array; every mill here has three places.
        boolean result = true;

        for ( int i = 0; i < line.length; i++ )
            if ( !line[i].isOwnedBy( player ) )
            {
                result = false;
                break;
            }

        return result;
    }

    // Whether moving the piece from one place to another completes a mill.
    protected boolean wouldFormMill( final Place fromPlace,
                                     final Place toPlace )
    {
        // Both nulls are logged and answered false, as is a move onto the same place.
        boolean result = false;

        if ( fromPlace == null )
            Log2.error( logTag, "willBeMill from == null" );
        else
        if ( toPlace == null )
            Log2.error( logTag, "willBeMill to == null" );
        else
        {
            if ( fromPlace != toPlace )
            {
                for ( int i = 0; i < mills.length; i++ )
                {
                    final Place[] mill = mills[i];
                    // Each mill through the target counts the mover's pieces and the target
                    // itself. Three counts means a mill. Example: moving pl31 to pl30 with pl00
                    // and pl60 held by the mover counts three in {pl00, pl30, pl60}.
                    if ( containsPlace( toPlace, mill ) )
                    {
                        int x = 0;
                        for ( int y = 0; y < mill.length; y++ )
                        {
                            final Place pi = mill[y];

                            // Must run before the ownership test. The moving piece leaves its
                            // place, so without this check it would count toward its own old line.
                            if ( pi == fromPlace ) {
                				// Setting MIN_VALUE and breaking keeps the count from ever
                				// reaching three.
                				x = Integer.MIN_VALUE;
                				break;
                			}

                            if ( pi.isOwnedBy( fromPlace.getOwner() ) )
                                ++x;
                            else
                            if ( pi == toPlace )
                                ++x;
                            else
                            if ( !pi.isEmpty() ) {
                            	x = Integer.MIN_VALUE;
                            	break;
                            }
                        }

                        if ( x == mill.length ) // match
                        {
                        	result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }


    // Flashes places.
    protected void setHighlight( final Place[] value )
    {
        // Keeps the array itself, so later changes to it show in the flashing. A null value stops
        // the blink in draw.
        animator.reset();
        highlight = value;
    }


    protected int countPlaces( final int player )
    {
    	int count = 0;

        for ( int i = 0; i < places.length; i++ )
            if ( places[i].isOwnedBy( player ) ) ++count;

        return count;
    }

    protected int getPlaceCount() { return places.length; }


    /**
     * An index outside 0..23 is logged and gives null.
     */
    protected Place getPlace( final int index ) {

        Place place = null;

        if (index >= 0 && index < places.length)
            place = places[index];
        else
            Log2.error( logTag, "getPlace(" + index
                    + "): array out of bounds" );

        return place;
    }

    /**
     * Whether col, row is one of the 24 points. Example: (1, 1) is, the centre (3, 3) is not.
     */
    protected boolean hasPlaceAt( final int col, final int row ) {

    	boolean result = false;

    	for ( int i = 0; i < places.length; i++ )
    		if ( places[i].getCol() == col
              && places[i].getRow() == row ) {

    			result = true;
    			break;
    		}

    	return result;
    }


    protected ArrayList getPlacesOf( final int player ) {

    	final ArrayList a = new ArrayList();

    	for ( int i = 0; i < places.length; i++ )
    		if ( places[i].isOwnedBy( player ) )
    			a.add( places[i] );

    	return a;
    }


    protected void updateAllInMills( final int player ) {

    	// Becomes true when the player has no pieces at all, since isAllInMills finds no
    	// counterexample.
    	allInMills = isAllInMills( player );
    }

    private boolean isAllInMills( final int player ) {

    	// Every place of the player is part of a mill.
    	boolean over = true;

    	for ( int i = 0; i < places.length; i++ ) {

    		final Place pi = places[i];

    		if ( pi.isOwnedBy( player ) ) {

    			if ( findMillFor( pi, player ) == null ) {

    				over = false;
    				break;
    			}
    		}
    	}

    	return over;
    }


    protected Place pickRandomPlace( final int player ) {

        Place pick = null;

        // Starts at a random index and scans forward, wrapping via positiveMod. With 24 places, 99
        // tries visit each place at least four times, so null means nothing is selectable.
        int i = MathUtil.randomInt( places.length );

        for ( int tries = 0; tries < 99; tries++ ) {

            i = MathUtil.positiveMod( i, places.length );

            final Place pi = places[i];

            if ( isSelectable( pi, player ) ) {

                pick = pi;
                break;
            }

            ++i;
        }

        return pick;
    }


    protected ArrayList getMovablePlaces( final int player )
    {
    	final ArrayList a = new ArrayList();

        for ( int i = 0; i < places.length; i++ )
        {
        	final Place pi = places[i];

        	// Excludes pieces sitting in a mill of their own owner.
        	if ( isSelectable( pi, player ) )
        		if ( !isInCompletedMill( pi ) )
        	  	    a.add( pi );
        }

        return a;
    }

    protected ArrayList getSelectablePlaces( final int player )
    {
    	final ArrayList a = new ArrayList();

        for ( int i = 0; i < places.length; i++ )
            if ( isSelectable( places[i], player ) )
                a.add( places[i] );

        return a;
    }

    protected ArrayList getSelectableNeighbors( final Place from, final int player )
    {
    	final ArrayList a = new ArrayList();

        for ( int i = 0; i < places.length; i++ )
        {
        	final Place pi = places[i];

            // Filters on isSelectable, not on ownership.
            if ( isSelectable( pi, player ) )
                if ( isAdjacent( from, pi ) )
                    a.add( pi );
        }

        return a;
    }

    protected ArrayList getEmptyPlacesInMills( final int player,
                                                final int minimum_own_places )
    {
    	final ArrayList a = new ArrayList();

    	// Lines with at least this many player-owned places.
        final int minPlaces = minimum_own_places;

        for ( int i = 0; i < mills.length; i++ )
        {
            int x = 0;

            // Any foreign piece sets MIN_VALUE. At most two further increments can't lift the
            // count back, so blocked mills never qualify.
            for ( int y = 0; y < mills[i].length; y++ )
            {
                if ( mills[i][y].isOwnedBy( player ) )
                    ++x;
                else
                if ( !mills[i][y].isEmpty() )
                    x = Integer.MIN_VALUE;
            }

            // An empty place shared by two qualifying mills is added twice.
            if ( x >= minPlaces )
            	for ( int y = 0; y < mills[i].length; y++ )
                    if ( mills[i][y].isEmpty() )
                        a.add( mills[i][y] );
        }

        return a;
    }

    protected ArrayList<Place> getPlacesWithOpponentNeighbors( final int player,
                                           final int adjacent_opposition_places )
    {
        final int opponent = GameState.getInstance().otherPlayer( player );
        final ArrayList<Place> a = new ArrayList<>();

        for ( int i = 0; i < places.length; i++ )
        {
        	final Place pi = places[i];

            // Keeps selectable places with exactly the given number of adjacent opponent pieces.
            if ( isSelectable( pi, player ) )
                if ( getOtherAdjacentOwnedBy( pi, opponent ).size()
                    == adjacent_opposition_places )

                    a.add( pi );
        }

        return a;
    }

    // All fully completed mills that match owner parameter.
    protected ArrayList getFullMills( final int player )
    {
    	final ArrayList a = new ArrayList();

        // Go through all lines and count owned by player.
        // Return a mill if it is all owned by player.
        for ( int i = 0; i < mills.length; i++ )
        {
            int x = 0;

            // Stops at the first place the player doesn't own, so only full lines reach three.
            for ( int j = 0; j < mills[i].length; j++ )
                if ( mills[i][j].isOwnedBy( player ) ) ++x;
                else
            	    break;

            if ( x == 3 ) a.add( mills[i] );
        }

        return a;
    }

    // Whether moving to the target leaves a mill one empty place short.
    protected boolean isMillThreat( final Place fromPlace,
                                    final Place toPlace,
                                    final int player ) {

        boolean result = false;

        for ( int i = 0; i < mills.length; i++ ) {

            final Place[] mill = mills[i];

            if ( containsPlace( toPlace, mill ) ) {

            	// Lines through the moving piece's old place are skipped, since it leaves them.
            	if ( !containsPlace( fromPlace, mill ) ) {

    				Place empty = null;

	                int x = 0;
	                // The third argument is used as the owner to count. The target counts once
	                // even when that owner holds it.
	                for ( int y = 0; y < mill.length; y++ ) {

	                	final Place place = mill[y];

	                    if ( place == toPlace )
	                        x=x+1;
	                    else
	                    if ( place.isOwnedBy( player ) )
	                        x=x+1;
	                    else
	                    if ( place.isEmpty() )
	                        empty = place;
	                    else
				        	x = Integer.MIN_VALUE;
	                }

	                // Example: target pl30, pl00 held by the counted owner and pl60 empty gives
	                // two plus one empty, a threat.
	                if ( x == 2 && empty != null ) {
	                	result = true;
	                    break;
	                }
                }
            }
        }

        return result;
    }

    // Iterate over all mills - if location is part of any completed mill,
    // it cannot be moved.
    protected boolean isInCompletedMill( final Place place )
    {
        boolean rec = false;

        for ( int i = 0; i < mills.length; i++ )
        {
            final Place[] mill = mills[i];

            if ( containsPlace( place, mill ) )
            {
                // Uses the place's own owner, so ownership needn't be passed in.
                if ( allOwnedBy( mill, place.getOwner() ) )
                {
                	rec = true;
                    break;
                }
            }
        }

        return rec;
    }


    protected ArrayList getOtherAdjacentOwnedBy( final Place fromPlace, final int player )
    {
        final ArrayList a = new ArrayList();

        for ( int i = 0; i < places.length; i++ )
            if ( fromPlace != places[i] )
                if ( places[i].isOwnedBy( player ) )
                    if ( isAdjacent( fromPlace, places[i] ) )
                        a.add( places[i] );

        return a;
    }


    protected ArrayList getEmptyNeighbors( final Place fromPlace )
    {
        final ArrayList a = new ArrayList();

        for ( int i = 0; i < places.length; i++ )
            if ( fromPlace != places[i] )
                if ( places[i].isEmpty() )
                    if ( isAdjacent( fromPlace, places[i] ) )
                        a.add( places[i] );

        return a;
    }


    // Checks for a line which has two of your places and one empty.
    protected ArrayList getOneAwayMills( final int player )
    {
        final ArrayList a = new ArrayList();

        for ( int i = 0; i < mills.length; i++ )
        {
        	int x = 0;
            Place empty = null;

            // No blocking check is needed: two own pieces plus an empty one cover all three
            // places.
            for ( int j = 0; j < mills[i].length; j++ )

            	// Count matches.
            	if ( mills[i][j].isOwnedBy( player ) )
                    ++x;

                // Save empty.
                else
                if ( mills[i][j].isEmpty() )
                    empty = mills[i][j];

            if ( x == 2 && empty != null )
                a.add( mills[i] );
        }

        return a;
    }


    protected boolean hasPlayerMajority( final int player )
    {
        boolean result = false;
        int total = 0;

        // Own pieces add one and other occupied places subtract one. A tie gives false.
        for ( int x = 0; x < places.length; x++ )

            if ( !places[x].isEmpty() )
                if ( places[x].isOwnedBy( player ) )
                    ++total;
                else
                    --total;

        if ( total > 0 )
            result = true;

        return result;
    }


    /**
     * Writes one byte per place in places order, 24 bytes in all. readState reads them back in the
     * same order, so reordering places changes the saved layout.
     */
    protected void writeState( final DataOutputStream game_stream )
            throws IOException
    {
        for ( int i = 0; i < places.length; i++ ) {

        	// writeByte keeps only the low eight bits of the owner.
        	game_stream.writeByte( places[i].getOwner() );
        }
    }


    protected void readState( final DataInputStream game_stream,
                              final boolean swapOwners )
            throws IOException
    {
        for ( final Place place : places ) {

            // Only owners 0 and 1 are swapped; any other value is kept as read.
            byte ch = game_stream.readByte();

              // Swaps owners 0 and 1.
              if ( swapOwners )
                {
                    if (ch == 0) ch = 1;
                    else
                    if (ch == 1) ch = 0;
                }

              place.setOwner( ch );
        }
    }


    // UI stuff.

    // Direction index into directions for a drag, or -1 if ambiguous.
    private int dragDirection( float x1, float y1, float x2, float y2 ) {
    	float a = x1 - x2;
    	float b = y1 - y2;
    	// Returns -1 when both offsets are inside the window or the offsets differ by less than
    	// it. Otherwise the larger axis wins.
    	final float absX = Math.abs( a );
    	final float absY = Math.abs( b );
    	final float window = Place.radius * 0.666f;
    	if ( !( ( absX < window ) && ( absY < window ) )
    	    && !( Math.abs( absX - absY ) < window ) ) {
    		// Example: window 19.98, drag (0, 0) to (50, 10) gives absX 50 and absY 10, so
    		// direction 0. Drag (0, 0) to (30, 20) differs by only 10, so -1.
    		return absX > absY ? ( a < 0 ? 0 : 1 ) : b < 0 ? 2 : 3;
    	}
        return -1;
    }

    	/**
    	 * Index order matches dragDirection. Entries are column and row steps: right, left,
    	 * down, up.
    	 */
    	private static final int directions[][] = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };

    	public Place findPlaceInDirection( float fromX, float fromY,
    			float toX, float toY ) {
    		// With no selection the list is empty, so the result is null.
    		final ArrayList list = getEmptyNeighbors( getSelected() );
    		final Place result;

    		if ( list.size() == 0 ) {
    			result = null;
    		} else if ( list.size() == 1 ) {
    			// A single empty neighbour is returned whatever the drag direction.
    			result = ( Place ) list.get( 0 );
    		} else {
    			final int direction = dragDirection( fromX, fromY, toX, toY );
    			if ( direction != -1 ) {
    				final int[] ai = directions[direction];
    				// First empty neighbour in places order lying on the requested side wins.
    				for ( int i = 0; i < list.size(); i++ ) {
    					final Place listEntry = ( Place ) list.get( i );
    					final Place selected = getSelected();
    					// Neighbour lying on the requested side of the selected place.
    					if ( ( ai[0] < 0 && listEntry.getCol() < selected.getCol() )
    							|| ( ai[0] > 0 && listEntry.getCol() > selected.getCol() )
    							|| ( ai[1] > 0 && listEntry.getRow() > selected.getRow() )
    							|| ( ai[1] < 0 && listEntry.getRow() < selected.getRow() ) ) {
    						return listEntry;
    					}
    				}
    				result = null;
    			}else result = null;
    		}
    		return result;
    	}
}
