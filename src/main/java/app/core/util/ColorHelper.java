/*
 * Picks white or black text for a background colour.
 */
package app.core.util;

import android.graphics.Color;

public class ColorHelper {

    /**
     * White on dark colours, black on light ones, by the colour's perceived brightness.
     */
    public static int getContrastColor(int color) {
        // The weights sum to 1, so brightness runs from 0 to 255. Pure red gives about 76 and
        // white text; pure green gives about 150 and black text.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
