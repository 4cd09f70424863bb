/*
 * Holds icon and card pixel sizes chosen from the size category held by DeviceSizeDetector; the
 * getters return the defaults until initFromContext runs.
 */
package cn.belrotor.lib;

import android.content.Context;

public class IconSizes {
    /**
     * The defaults match category 2.
     */
    private static int iconWidth = 94;
    private static int iconHeight = 94;
    private static int cardWidth = 192;
    private static int cardHeight = 285;

    public static void initFromContext(Context context) {
        // With a null context, the category DeviceSizeDetector already holds is used.
        if (context != null) {
            DeviceSizeDetector.detectDeviceSize(context);
        }
        // Categories 0 to 3 give growing sizes, e.g. category 1 gives 60x60 icons and 126x192
        // cards.
        int sizeCategory = DeviceSizeDetector.getSizeCategory();
        switch (sizeCategory) {
            case 0:
                iconWidth = 46;
                iconHeight = 46;
                cardWidth = 95;
                cardHeight = 145;
                break;
            case 1:
                iconWidth = 60;
                iconHeight = 60;
                cardWidth = 126;
                cardHeight = 192;
                break;
            case 2:
                iconWidth = 94;
                iconHeight = 94;
                cardWidth = 192;
                cardHeight = 285;
                break;
            case 3:
                iconWidth = 120;
                iconHeight = 120;
                cardWidth = 256;
                cardHeight = 380;
                break;
            // Unknown categories keep the current values.
            default:
                break;
        }
    }

    public static int getIconWidth() {
        return iconWidth;
    }

    public static int getIconHeight() {
        return iconHeight;
    }

    public static int getCardWidth() {
        return cardWidth;
    }

    public static int getCardHeight() {
        return cardHeight;
    }
}
