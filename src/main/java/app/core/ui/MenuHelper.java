/*
 * Tints a menu item's icon with a colour resource.
 */
package app.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class MenuHelper {

    public static void tintIcon(Context context, MenuItem item, int colorResId) {
        // mutate gives this icon its own state, so the tint does not spread to other drawables
        // loaded from the same resource. The item must have an icon.
        Drawable icon = DrawableCompat.wrap(item.getIcon().mutate());
        DrawableCompat.setTint(icon, ContextCompat.getColor(context, colorResId));
        item.setIcon(icon);
    }
}
