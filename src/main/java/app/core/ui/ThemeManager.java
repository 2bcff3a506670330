/*
 * Reads the dark-theme flag and the action bar colour once, at construction, and hands them out
 * through getters. An existing instance does not pick up later resource changes.
 */
package app.core.ui;

import android.content.Context;

import com.us.coins.on.ebay.R;

/**
 * The app's theme, read from the settings resources.
 */
public class ThemeManager {

    public static class ThemeConfig {
        public int ActionBarBgColor;
    }

    public boolean darkTheme;
    public ThemeConfig themeConfig = new ThemeConfig();

    public ThemeManager(Context context) {
        darkTheme = context.getResources().getBoolean(R.bool.dark_theme);
        themeConfig.ActionBarBgColor = context.getColor(R.color.action_bar_bg);
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }
}
