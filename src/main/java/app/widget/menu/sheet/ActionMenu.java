/*
 * Adds a click-listener slot to an appcompat MenuBuilder. The listener is only stored here;
 * MenuBottomSheetDialog reads the field and calls it when a sheet row is clicked.
 */
package app.widget.menu.sheet;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * A menu filled by a MenuInflater and shown in a sheet rather than an action bar.
 */
public class ActionMenu extends MenuBuilder {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public OnMenuItemClickListener onMenuItemClickListener;

    public ActionMenu(Context context) {
        super(context);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }
}
