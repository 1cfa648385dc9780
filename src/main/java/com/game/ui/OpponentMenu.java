/*
 * Menu of six opponent types; choosing one builds a label, starts a Moves session for the matching
 * type code and shows it, and back returns to MainMenu.
 */
package com.game.ui;

public final class OpponentMenu extends OptionScreen {

    private static final com.util.LogTag classId = com.util.Log2.newTag(OpponentMenu.class, 0x9D4E3008);

    private static final OpponentMenu instance = new OpponentMenu();

    public static final OpponentMenu getInstance() {
        return (instance);
    }

    private OpponentMenu() {
    }

    @Override
    protected final int getTitleKey() {
        return 19;
    }

    @Override
    protected final int[] getLabelKeys() {
        return new int[]{
            10, 11, 12, 13, 101, 18
        };
    }

    /**
     * Parallel to getLabelKeys and getIcons: position i in each describes the same choice, so all
     * three must keep the same order and length.
     */
    private static final int[] typeCodes = new int[]{
        2, 3, 4, 5, 6, 1
    };

    @Override
    protected final com.ui.render.Surface[] getIcons() {
        return new com.ui.render.Surface[]{
            Images.getImage(Images.tutorialImage), Images.getImage(Images.easyDroidImage), Images.getImage(Images.mediumDroidImage), Images.getImage(Images.hardDroidImage), Images.getImage(Images.veryHardDroidImage), Images.getImage(Images.blueHumanImage)
        };
    }

    @Override
    protected final void applySelection(int idx) {
        // Code 1 uses label 18 and code 6 uses label 101; the others join string 5 with their own
        // label, so index 1 (code 3) gives string 5, a space, then string 11.
        String opponentLabel = (typeCodes[idx] == 1) ? com.game.ui.Strings.getString(18) : (typeCodes[idx] == 6) ? com.game.ui.Strings.getString(101) : com.game.ui.Strings.getString(5) + " " + com.game.ui.Strings.getString(getLabelKeys()[idx]);

        com.a.ui.engine.ScreenManager.getInstance().show(Moves.getInstance().begin(typeCodes[idx], opponentLabel, -1, false, this));
    }

    @Override
    protected final String getSettingKey() {
        return "opponent";
    }

    @Override
    public final boolean onBackPressed() {
        // This always reports handled. When super does not, it first navigates back to MainMenu.
        if (!super.onBackPressed()) {
            onBack();
        }
        return true;
    }

    @Override
    public final void onBack() {
        com.a.ui.engine.ScreenManager.getInstance().show(MainMenu.getInstance());
    }
}
