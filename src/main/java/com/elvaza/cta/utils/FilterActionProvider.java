/*
 * Builds the filter button's sub-menu afresh each time it opens, from the stop's routes and the
 * current filter. Item ids are the indexes into items, so onMenuItemClick maps a click straight
 * back to its route.
 */
package com.elvaza.cta.utils;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.elvaza.cta.R;

/**
 * Filter button's sub-menu: one checkable item per route of the stop, and an item that clears the
 * current filter while one is set. A click is reported to the FilterClickListener.
 */
public class FilterActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

	public interface FilterClickListener {
		public void onFilterItemClicked(String filter);
	}

	/**
	 * Negative so it cannot collide with an item index.
	 */
	private static final int CLEAR_ITEM = -1;

	private String[] items;
	private String curFilter;
	private FilterClickListener listener;

	public FilterActionProvider(Context context, String[] items, String curFilter,
			FilterClickListener listener) {
		super(context);
		this.items = items;
		this.curFilter = curFilter;
		this.listener = listener;
	}

	@Override
	public View onCreateActionView() {
		// With no action view, the menu item behaves as a plain button that opens the sub-menu.
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();
		for (int i = 0; i < items.length; i++) {
			subMenu.add(0, i, i, items[i]).setCheckable(true)
					.setChecked(items[i].equals(curFilter)).setOnMenuItemClickListener(this);
		}
		// The clear item, ordered last, appears only while a non-empty filter is set.
		if (curFilter != null && !curFilter.isEmpty()) {
			subMenu.add(0, CLEAR_ITEM, items.length, R.string.remove_filter)
					.setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int id = item.getItemId();
		// Null tells the listener to clear the filter.
		listener.onFilterItemClicked(id == CLEAR_ITEM ? null : items[id]);
		return true;
	}
}
