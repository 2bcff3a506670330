/*
 * Shows an ActionMenu as rows in a bottom sheet. The constructor copies the visible items and
 * inflates a RecyclerView. It gives the list an adapter that binds each row's title and start
 * icon, then attaches a click handler that looks up the item at the clicked position and passes it
 * to the menu's listener.
 */
package com.wellaren.activity;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.us.coins.on.ebay.R;

import java.util.ArrayList;
import java.util.List;

import app.click.RecyclerItemClickSupport;
import app.widget.menu.sheet.ActionMenu;

/**
 * A bottom sheet that lists the visible items of an ActionMenu and hands a clicked item to the
 * menu's listener.
 */
public class MenuBottomSheetDialog extends BottomSheetDialog {

    public final List<MenuItem> items = new ArrayList<>();

    public MenuBottomSheetDialog(Context context, final ActionMenu menu) {
        super(context);
        // Visible items are copied once, so later visibility changes do not reach an open sheet.
        // Positions index this list, not the menu, so a hidden item shifts the ones after it up by
        // one.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
        // The root of this layout must be a RecyclerView. No parent is passed because
        // setContentView places the view.
        RecyclerView list = (RecyclerView) getLayoutInflater().inflate(R.layout.menu_bottom_sheet, null);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.menu_bottom_sheet_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // The root of the row layout must be a TextView, or this cast fails.
                TextView row = (TextView) holder.itemView;
                row.setText(items.get(position).getTitle());
                // The icon goes at the start edge; an item with no icon gets a row with no
                // drawable.
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(items.get(position).getIcon(), null, null, null);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        RecyclerItemClickSupport.getOrAttach(list).setItemClickListener(new RecyclerItemClickSupport.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View view) {
                // The listener is read at click time, so it may be set after the dialog is built,
                // as showMenu does. The sheet is not dismissed here.
                menu.onMenuItemClickListener.onMenuItemClick(items.get(position));
            }
        });
        setContentView(list);
    }
}
