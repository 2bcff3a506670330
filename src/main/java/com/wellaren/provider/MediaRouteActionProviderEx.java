/*
 * Extends the media-route action provider so that each cast button it returns gets a
 * remote-indicator drawable tinted with the app's primary color. Both the newly created button and
 * the one fetched through getMediaRouteButton pass through styleRemoteIndicator. That method reads
 * the drawable from the MediaRouter theme's button style, tints it and gives it the button's
 * current drawable state.
 */
package com.wellaren.provider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.R;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

public class MediaRouteActionProviderEx extends MediaRouteActionProvider {
    // Tints the cast indicator drawable with the app's primary color
    public final void styleRemoteIndicator(MediaRouteButton mediaRouteButton) {
        if (mediaRouteButton == null) {
            return;
        }
        Context wrapper = new ContextThemeWrapper(getContext(), com.us.coins.on.ebay.R.style.Theme_MediaRouter);
        TypedArray a = wrapper.obtainStyledAttributes(null, R.styleable.MediaRouteButton,
                com.us.coins.on.ebay.R.attr.mediaRouteButtonStyle, 0);
        Drawable drawable = a.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
        // The drawable is read before recycle because a TypedArray must not be used after it has
        // been returned.
        a.recycle();
        DrawableCompat.setTint(drawable, getContext().getResources().getColor(com.us.coins.on.ebay.R.color.primary));
        // Copies the button's current state so the new drawable shows the matching state straight
        // away.
        drawable.setState(mediaRouteButton.getDrawableState());
        mediaRouteButton.setRemoteIndicatorDrawable(drawable);
    }

    @Override
    @Nullable
    public MediaRouteButton getMediaRouteButton() {
        MediaRouteButton mediaRouteButton = super.getMediaRouteButton();
        styleRemoteIndicator(mediaRouteButton);
        return mediaRouteButton;
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        MediaRouteButton mediaRouteButton = super.onCreateMediaRouteButton();
        styleRemoteIndicator(mediaRouteButton);
        return mediaRouteButton;
    }

    public MediaRouteActionProviderEx(Context context) {
        super(context);
    }
}
