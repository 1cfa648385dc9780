/*
 * Maps image file names to small integer codes when the class is initialised. Each constant calls
 * register, which appends the name to paths and returns its index, so the order of the fields
 * fixes each code, starting at 0. getImage turns a code back into its path and asks the FontCache
 * singleton for the loaded Surface. Adding an image means adding a constant; reordering the
 * constants changes every code after the move.
 */
package com.game.ui;

import com.a.ui.engine.FontCache;
import com.ui.render.Surface;
import com.util.Log2;
import com.util.LogTag;
import java.util.ArrayList;

public final class Images {
    private static final LogTag log = Log2.newTag(Images.class, -2101383528);

    /**
     * Java runs static initialisers in textual order, so this list must stay declared above the
     * constants, or register would find it null.
     */
    private static final ArrayList<String> paths = new ArrayList<String>();

    public static final int iconImage = register("icon.png");
    public static final int splashImage = register("splash.png");
    public static final int logoImage = register("logo.png");
    public static final int backgroundImage = register("background.png");
    public static final int tutorialImage = register("droid_tutorial.png");

    public static final int easyDroidImage = register("droid_easy.png");
    public static final int mediumDroidImage = register("droid_medium.png");
    public static final int hardDroidImage = register("droid_hard.png");
    public static final int veryHardDroidImage = register("droid_very_hard_lucille2.png");
    public static final int onlineImage = register("online.png");
    public static final int greenHumanImage = register("human_green.png");
    public static final int blueHumanImage = register("human_blue.png");

    public static final int grayImage = register("gray.png");
    public static final int greenImage = register("green.png");
    public static final int blueImage = register("blue.png");
    public static final int suggestionImage = register("suggestion.png");
    public static final int arrowImage = register("arrow.png");
    public static final int spinnerImage = register("spinner.png");
    public static final int spinnerDotsImage = register("spinner_dots.png");
    public static final int highscoresImage = register("highscores.png");
    public static final int flagsImage = register("flags.png");
    public static final int goldMedalImage = register("medal_gold.png");
    public static final int silverMedalImage = register("medal_silver.png");
    public static final int bronzeMedalImage = register("medal_bronze.png");
    public static final int menuHighscoresImage = register("menu_highscores.png");
    public static final int shareImage = register("share.png");
    public static final int rateImage = register("rate.png");
    public static final int rate5Image = register("rate5.png");
    public static final int rate4Image = register("rate4.png");
    public static final int rate3Image = register("rate3.png");
    public static final int rate2Image = register("rate2.png");
    public static final int rate1Image = register("rate1.png");
    public static final int filledStarImage = register("rate_star_filled.png");
    public static final int emptyStarImage = register("rate_star_empty.png");
    public static final int digitsImage = register("digits.png");
    public static final int checkmarkImage = register("checkmark.png");
    public static final int searchImage = register("search.png");
    public static final int searchPressedImage = register("search_pressed.png");
    public static final int aboutImage = register("about.png");
    public static final int shineImage = register("shine.png");
    
    /**
     * Returns the new entry's index: the first call yields 0 and the second yields 1.
     */
    private static int register(String path) {
        paths.add(path);
        return paths.size() - 1;
    }

    private Images() {
    }

    /**
     * The code must be one returned by register; any other value, including -1, makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    public static Surface getImage(int code) {
        return FontCache.getInstance().getImage(paths.get(code));
    }
}
