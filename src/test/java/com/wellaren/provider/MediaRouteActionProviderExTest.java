/*
 * Checks that the cast item in the media player activity's options menu gets a route button whose
 * remote indicator is tinted with the app's primary colour. The menu is filled through
 * onCreatePanelMenu, and the item's MediaRouteActionProviderEx then builds the button. The tint is
 * not exposed publicly, so reflection walks from the button to its indicator drawable, then to the
 * drawable container state, and finally to the tint list.
 */
package com.wellaren.provider;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.Drawable;
import android.view.Window;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.us.coins.on.ebay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaRouteActionProviderExTest {

    @Test
    public void castItemsRouteButtonHasItsRemoteIndicatorTintedPrimary() {
        ExoMediaPlayerActivity activity = Robolectric.buildActivity(ExoMediaPlayerActivity.class).setup().get();
        MenuBuilder menu = new MenuBuilder(activity);
        // The options-panel call inflates the activity's real menu, so the cast item carries the
        // provider the activity sets up.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MediaRouteActionProviderEx provider =
                (MediaRouteActionProviderEx) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_cast));
        MediaRouteButton button = provider.onCreateMediaRouteButton();
        // The button's private mRemoteIndicator field holds the indicator drawable, and its
        // container state holds the tint list that is read next.
        Drawable indicator = ReflectionHelpers.getField(button, "mRemoteIndicator");
        Object state = ReflectionHelpers.getField(indicator, "mDrawableContainerState");
        android.content.res.ColorStateList tint = ReflectionHelpers.getField(state, "mTintList");
        // Only the default colour of the tint list is compared.
        assertEquals(activity.getColor(R.color.primary), tint.getDefaultColor());
    }
}
