/*
 * Adds item click and long-click callbacks to a RecyclerView by putting shared View listeners on
 * each child view. One instance is kept per RecyclerView in a view tag, which getOrAttach reads
 * before it creates a new one. Children get the handlers in two ways: through the child-attach
 * callback as rows attach, and by replaying that callback over the current children whenever a
 * listener is set. Each tap looks up the child's view holder to pass on its adapter position.
 */
package app.click;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.us.coins.on.ebay.R;

public class RecyclerItemClickSupport {

    public final RecyclerView recyclerView;

    public ItemClickListener itemClickListener;

    public ItemLongClickListener itemLongClickListener;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder's
                // position is pending, for example during an adapter update, and that value is
                // passed through unchanged.
                itemClickListener.onItemClick(recyclerView, viewHolder.getAdapterPosition(), view);
            }
        }
    };

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                // The callback's return value decides whether the long press is consumed; with no
                // listener this returns false, so the view's normal handling continues.
                return itemLongClickListener.onItemLongClick(recyclerView, viewHolder.getAdapterPosition(), view);
            }
            return false;
        }
    };

    public RecyclerView.OnChildAttachStateChangeListener attachListener
            = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Handlers are set when a child attaches, and on the attached children when a
            // listener is set.
            if (itemClickListener != null) {
                // A handler is only set once a listener exists. Clearing a listener to null later
                // leaves the handler on the view, where it does nothing because of the null check.
                view.setOnClickListener(clickListener);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(longClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    public RecyclerItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Storing this instance under the item_click_support tag is what lets getOrAttach return
        // it instead of building another.
        recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static RecyclerItemClickSupport getOrAttach(RecyclerView recyclerView) {
        // Try to get the object attached
        RecyclerItemClickSupport itemClickSupport
                = (RecyclerItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        // If it is null, create a new object
        if (itemClickSupport == null) {
            // The constructor sets the tag and registers the attach listener, so later calls on
            // the same RecyclerView return this same object.
            itemClickSupport = new RecyclerItemClickSupport(recyclerView);
        }
        return itemClickSupport;
    }

    public RecyclerItemClickSupport setItemClickListener(ItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
        // Replays the attach callback over children already on screen, which would otherwise get a
        // handler only after they detach and attach again.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            attachListener.onChildViewAttachedToWindow(recyclerView.getChildAt(i));
        }
        return this;
    }

    public RecyclerItemClickSupport setItemLongClickListener(ItemLongClickListener mItemLongClickListener) {
        this.itemLongClickListener = mItemLongClickListener;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            attachListener.onChildViewAttachedToWindow(recyclerView.getChildAt(i));
        }
        return this;
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, int position, View view);
    }

    public interface ItemClickListener {
        void onItemClick(RecyclerView parent, int position, View view);
    }
}
