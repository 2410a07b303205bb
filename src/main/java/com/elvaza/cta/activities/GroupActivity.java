/*
 * Lists the stops saved in one user-made favorites group, chosen by the id extra, and lets the
 * user reorder or remove them. The group is read from storage again on every resume and after a
 * group change, so stops added through RoutesActivity show up on return. A long press starts an
 * action mode that turns on dragging. Each drop or removal updates the in-memory group, refreshes
 * the adapter and writes the group back at once. Tapping a stop opens its predictions with the
 * group origin.
 */
package com.elvaza.cta.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elvaza.cta.R;
import com.elvaza.cta.adapters.GroupAdapter;
import com.elvaza.cta.dialogs.ChangeGroupDialogActivity;
import com.elvaza.cta.model.GroupLookup;
import com.elvaza.cta.model.Origin;
import com.elvaza.cta.model.XmlFavorites;
import com.elvaza.cta.model.XmlGroup;
import com.elvaza.cta.model.XmlGroups;
import com.elvaza.cta.utils.StartPredictions;
import com.mobeta.android.dslv.DragSortListView;

import java.util.HashMap;

import javax.annotation.Nullable;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Favorites groups populated by the user.
 *
 */
public class GroupActivity extends BaseFragmentActivity 
					  implements
					  	AdapterView.OnItemClickListener,
					  	AdapterView.OnItemLongClickListener,
					  	ActionMode.Callback,
					  	DragSortListView.DropListener, 
					  	DragSortListView.RemoveListener,
					  	ChangeGroupDialogActivity.ChangeGroupListener {

	/**
	 * May be absent; it is used only as the action bar title.
	 */
	@InjectExtra("name")
	@Nullable
	String name;

	@InjectExtra("id")
	String id;

	@InjectView(R.id.group_list)
	DragSortListView list;

	private GroupAdapter adapter;

	private XmlGroup group;

	private ActionMode mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group);
		getSupportActionBar().setTitle(name);

		setGestureEnabled(true);

		group = new XmlGroup(id);

		adapter = new GroupAdapter(this);
		list.setAdapter(adapter);
		list.setEmptyView(findViewById(R.id.group_empty));

		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		list.setDropListener(this);
		list.setRemoveListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		group.read(this);
		adapter.update(group);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        HashMap<String, String> stop = adapter.getItem(position);
		new StartPredictions(this, stop, Origin.GROUP).execute();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The null check keeps repeated long presses from stacking action modes; returning true
		// consumes the press.
		if (mode == null) {
			mode = startSupportActionMode(this);
			mode.setTitle(R.string.edit_mode);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.menu_group_add_stop:
				Intent intent = new Intent(this, RoutesActivity.class);
				// Copies this screen's extras, such as name and id, onto the intent for
				// RoutesActivity.
				intent.putExtras(getIntent());
				intent.putExtra("origin", Origin.GROUP_ADD_A_STOP);
				startActivity(intent);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void onChangeGroup(int position) {
		HashMap<String, String> stop = adapter.getItem(position);
		// Favorites and groups are read fresh from storage, so the dialog gets the stored state
		// rather than this screen's copy.
		XmlFavorites favorites = new XmlFavorites().read(this);
		XmlGroups groups = new XmlGroups().read(this);
		HashMap<String, XmlGroup> groupLookup = GroupLookup.get(this, groups);

		ChangeGroupDialogActivity dialog = ChangeGroupDialogActivity.newInstance(
				stop, favorites, groups, groupLookup);
		dialog.show(getSupportFragmentManager(), "changeGroupDialog");
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		adapter.updateActionModeStatus(true);
		list.setDragEnabled(true);
		// Gestures are off for the life of the action mode and are turned back on in
		// onDestroyActionMode.
		setGestureEnabled(false);
		Toast.makeText(this, R.string.edit_mode_instructions,
				Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false reports that the action mode menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clearing mode lets the next long press start a new action mode.
		this.mode = null;
		adapter.updateActionModeStatus(false);
		list.setDragEnabled(false);
		setGestureEnabled(true);
	}

	@Override
	public void drop(int from, int to) {
		// Removing and then inserting moves the stop: moving from 0 to 2 in [A, B, C] gives [B,
		// C], then [B, C, A]. Equal positions skip the write.
		if (from != to) {
	        HashMap<String, String> stop = group.get(from);
    		group.remove(from);
    		group.add(to, stop);
			adapter.update(group);
			group.write(this);
		}
	}

	@Override
	public void remove(int which) {
		// The removal is written to storage at once.
		group.remove(which);
		adapter.update(group);
		group.write(this);
	}

	@Override
	public void onGroupChanged() {
		// Reads the group again because the dialog saved its change outside this screen's
		// in-memory group.
		group.read(this);
		adapter.update(group);
	}
}
