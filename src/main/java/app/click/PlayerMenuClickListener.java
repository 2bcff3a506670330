/*
 * Handles taps on the media player's bottom-sheet action menu. It closes the sheet first, then
 * matches the item id against three player menu ids and calls the fragment's static helper for
 * sleep timer, playback speed or picture-in-picture.
 */
package app.click;

import android.view.MenuItem;

import com.wellaren.activity.MenuBottomSheetDialog;
import com.wellaren.fragment.ExoMediaPlayerFragment;
import com.us.coins.on.ebay.R;

import app.widget.menu.sheet.ActionMenu;

public class PlayerMenuClickListener implements ActionMenu.OnMenuItemClickListener {
    public final ExoMediaPlayerFragment fragment;
    public final MenuBottomSheetDialog dialog;

    public PlayerMenuClickListener(final ExoMediaPlayerFragment fragment,
                                   final MenuBottomSheetDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // The sheet is dismissed for every tapped item, including ids that match none of the
        // branches below.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (item.getItemId() == R.id.menu_exo_media_player_timer) {
            ExoMediaPlayerFragment.showSleepTimer(fragment);
        } else if (item.getItemId() == R.id.menu_exo_media_player_speed) {
            ExoMediaPlayerFragment.showPlaybackSpeed(fragment);

        } else if (item.getItemId() == R.id.menu_exo_media_player_pip) {
            ExoMediaPlayerFragment.enterPictureInPicture(fragment);
        }
        // Every item is reported as handled, even an unmatched id, so the tap goes no further.
        return true;
    }
}
