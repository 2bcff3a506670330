/*
 * Checks RecyclerItemClickSupport on a three-row list. getOrAttach must return one instance per
 * RecyclerView, and a click listener set after layout must still fire with the row's position. A
 * long press must be consumed only while a long-click listener returns true. The player activity
 * serves only as a host window.
 */
package app.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.activity.ExoMediaPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecyclerItemClickSupportTest {

    @Test
    public void clicksGiveAdapterPositionsAndAnUnhandledLongPressIsNotConsumed() {
        ExoMediaPlayerActivity activity = Robolectric.buildActivity(ExoMediaPlayerActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // Slot 0 holds the last clicked position and slot 1 the last long-pressed one; -1 means
        // none yet.
        final int[] clicked = {-1, -1};
        RecyclerItemClickSupport support = RecyclerItemClickSupport.getOrAttach(list)
                .setItemLongClickListener((parent, position, view) -> {
                    clicked[1] = position;
                    return true;
                });
        // A second getOrAttach gives the same object, so listeners set through either call land on
        // one helper.
        assertSame(support, RecyclerItemClickSupport.getOrAttach(list));
        activity.setContentView(list);
        // Idling runs layout, so getChildAt finds the three rows.
        shadowOf(Looper.getMainLooper()).idle();

        // The click listener is set after the rows are laid out.
        support.setItemClickListener((parent, position, view) -> clicked[0] = position);
        list.getChildAt(2).performClick();
        assertEquals(2, clicked[0]);
        // performLongClick passes on the listener's true.
        assertTrue(list.getChildAt(1).performLongClick());
        assertEquals(1, clicked[1]);
        support.setItemLongClickListener(null);
        // With the long-click listener cleared, the press is not consumed and performLongClick
        // returns false.
        assertFalse(list.getChildAt(1).performLongClick());
    }
}
