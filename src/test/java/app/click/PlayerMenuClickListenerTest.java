/*
 * Drives the player screen under Robolectric. Each test opens the menu sheet, clicks a row and,
 * where a list dialog follows, picks an entry, then checks the player or activity state. Row 0 is
 * the sleep timer, row 1 the playback speed and row 2 picture-in-picture, as the expectations
 * show. The main looper is paused, so each step idles it to run posted work, and idleFor advances
 * the clock to fire delayed posts.
 */
package app.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.fragment.ExoMediaPlayerFragment;
import com.us.coins.on.ebay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerMenuClickListenerTest {

    public ExoMediaPlayerActivity activity;
    public ExoMediaPlayerFragment fragment;

    @Before
    public void launch() {
        // setup runs create, start and resume, so the fragment is added and its view and player
        // exist.
        activity = Robolectric.buildActivity(ExoMediaPlayerActivity.class).setup().get();
        fragment = (ExoMediaPlayerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Opens the menu sheet and clicks its row at position; gives the sheet. */
    public Dialog clickSheetRow(int position) {
        activity.findViewById(R.id.player_menu).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Idling lets the RecyclerView lay out its rows before the children are read.
        shadowOf(Looper.getMainLooper()).idle();
        // BottomSheetDialog puts the content view into this container; its first child is the
        // RecyclerView.
        ViewGroup bottomSheet = sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        ((RecyclerView) bottomSheet.getChildAt(0)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    public void choose(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick fires the dialog's item listener, taking the same path as a tap on
        // entry which.
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void speedRowClosesTheSheetAndSetsTheChosenSpeed() {
        Dialog sheet = clickSheetRow(1);
        assertFalse(sheet.isShowing());
        // The third speed entry is expected to be 1.5.
        choose(2);
        assertEquals(1.5f, fragment.player.getPlaybackParameters().speed, 0f);
    }

    @Test
    public void sleepTimerPausesThePlayerWhenItRunsOutAndOffCancelsIt() {
        clickSheetRow(0);
        choose(1);
        clickSheetRow(0);
        // Choosing off cancels the timer set just before, so 16 minutes pass with playback still
        // on.
        choose(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertTrue(fragment.player.getPlayWhenReady());

        clickSheetRow(0);
        choose(1);
        // The second entry is expected to be 15 minutes: playback is still on at 14 and off one
        // minute later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertTrue(fragment.player.getPlayWhenReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(fragment.player.getPlayWhenReady());
    }

    @Test
    public void pictureInPictureRowPutsTheActivityInPictureInPicture() {
        clickSheetRow(2);
        assertTrue(activity.isInPictureInPictureMode());
    }
}
