/*
 * Builds an ExoPlayer in onCreateView, points it at the media address from the resources, and
 * starts playback; onDestroyView releases it. The menu button builds an ActionMenu, shows it in a
 * MenuBottomSheetDialog and gives clicks to a PlayerMenuClickListener. The sleep timer, speed and
 * picture-in-picture actions open their own dialogs or act directly, and static forwarders expose
 * them to outside callers. One Handler and one Runnable serve the sleep timer, so each new choice
 * replaces the earlier one.
 */
package com.wellaren.fragment;

import android.app.PictureInPictureParams;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.wellaren.activity.MenuBottomSheetDialog;
import com.wellaren.provider.MediaRouteActionProviderEx;
import com.us.coins.on.ebay.R;

import app.click.PlayerMenuClickListener;
import app.widget.menu.sheet.ActionMenu;

/**
 * Plays the media address from the settings. Its menu button opens the player's menu sheet; the
 * options menu holds the cast button.
 */
public class ExoMediaPlayerFragment extends Fragment {

    /**
     * The player is null before onCreateView and after onDestroyView.
     */
    public ExoPlayer player;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * pause sets playWhenReady to false, which is what the sleep-timer test checks.
     */
    public final Runnable sleepRunnable = new Runnable() {
        @Override
        public void run() {
            player.pause();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called and the cast button is not added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exo_media_player, container, false);
        player = new ExoPlayer.Builder(requireContext()).build();
        // The layout must hold a surface view with this id.
        player.setVideoSurfaceView(view.findViewById(R.id.player_surface));
        player.setMediaItem(MediaItem.fromUri(getString(R.string.media_url)));
        player.prepare();
        // With playWhenReady set, playback starts as soon as preparation finishes.
        player.setPlayWhenReady(true);
        view.findViewById(R.id.player_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending sleep timer is removed before release, so it cannot run on a released or null
        // player.
        handler.removeCallbacks(sleepRunnable);
        player.release();
        player = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.exo_media_player_options, menu);
        MediaRouteActionProviderEx provider =
                (MediaRouteActionProviderEx) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_cast));
        // The remote-playback category limits the offered routes to devices that can play media
        // themselves.
        provider.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build());
    }

    public void showMenu() {
        ActionMenu menu = new ActionMenu(requireContext());
        requireActivity().getMenuInflater().inflate(R.menu.exo_media_player, menu);
        MenuBottomSheetDialog dialog = new MenuBottomSheetDialog(requireContext(), menu);
        // The listener is set after the dialog is built; this works because the dialog reads the
        // field only when a row is clicked.
        menu.setOnMenuItemClickListener(new PlayerMenuClickListener(this, dialog));
        dialog.show();
    }

    /** Offers off and a few minutes; the chosen time pauses the player when it runs out. */
    public void showSleepTimer() {
        final int[] minutes = getResources().getIntArray(R.array.sleep_timer_minutes);
        String[] labels = new String[minutes.length];
        for (int i = 0; i < minutes.length; i++) {
            // An entry of 0 is labelled as off; any other entry is formatted into the minutes
            // string.
            labels[i] = minutes[i] == 0 ? getString(R.string.sleep_timer_off) : getString(R.string.sleep_timer_minutes, minutes[i]);
        }
        new AlertDialog.Builder(requireContext()).setTitle(R.string.sleep_timer).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any pending pause is cancelled first, so choosing off only cancels, and choosing
                // a time restarts the count from now.
                handler.removeCallbacks(sleepRunnable);
                if (minutes[which] > 0) {
                    // Multiplying by a long keeps the product out of int range limits; 15 minutes
                    // gives 900000 ms.
                    handler.postDelayed(sleepRunnable, minutes[which] * 60000L);
                }
            }
        }).show();
    }

    public void showPlaybackSpeed() {
        final String[] speeds = getResources().getStringArray(R.array.playback_speeds);
        new AlertDialog.Builder(requireContext()).setTitle(R.string.playback_speed).setItems(speeds, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each speed label is parsed as a float, so every entry must be a plain number;
                // "1.5" gives 1.5f.
                player.setPlaybackSpeed(Float.parseFloat(speeds[which]));
            }
        }).show();
    }

    public void enterPictureInPicture() {
        // Default params are passed, so no aspect ratio or source area is set.
        requireActivity().enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
    }

    /**
     * These static forwarders call the matching instance method on the given fragment.
     */
    public static void showSleepTimer(ExoMediaPlayerFragment exoMediaPlayerFragment) {
        exoMediaPlayerFragment.showSleepTimer();
    }

    public static void showPlaybackSpeed(ExoMediaPlayerFragment exoMediaPlayerFragment) {
        exoMediaPlayerFragment.showPlaybackSpeed();
    }

    public static void enterPictureInPicture(ExoMediaPlayerFragment exoMediaPlayerFragment) {
        exoMediaPlayerFragment.enterPictureInPicture();
    }
}
