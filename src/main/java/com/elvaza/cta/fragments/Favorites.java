/*
 * Shows one list that mixes stop groups, favorite stops and recent stops. From it the user can
 * open a group or pass a stop to StartPredictions, and can edit groups and favorites by dragging
 * to reorder, removing through the list's remove gesture, and using dialogs. On each resume the
 * three stored lists are read again and handed to the adapter; each edit changes the in-memory
 * list, writes it back and then refreshes the view. Dragging stays off until a long click on a
 * group or favorite starts an action mode, and ending that mode turns it off again. Dialogs are
 * shown with this fragment as their target so their results come back here.
 */
package com.elvaza.cta.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elvaza.cta.R;
import com.elvaza.cta.activities.BaseFragmentActivity;
import com.elvaza.cta.activities.GroupActivity;
import com.elvaza.cta.activities.RoutesActivity;
import com.elvaza.cta.adapters.FavoritesAdapter;
import com.elvaza.cta.dialogs.ChangeGroupDialogFragment;
import com.elvaza.cta.dialogs.ClearRecentsDialog;
import com.elvaza.cta.dialogs.NewGroupDialog;
import com.elvaza.cta.dialogs.RenameGroupDialog;
import com.elvaza.cta.model.GroupLookup;
import com.elvaza.cta.model.Origin;
import com.elvaza.cta.model.XmlFavorites;
import com.elvaza.cta.model.XmlGroup;
import com.elvaza.cta.model.XmlGroups;
import com.elvaza.cta.model.XmlRecents;
import com.elvaza.cta.utils.FavoritesController;
import com.elvaza.cta.utils.StartPredictions;
import com.google.inject.Inject;
import com.mobeta.android.dslv.DragSortListView;

import java.util.HashMap;

import roboguice.fragment.RoboListFragment;
import roboguice.inject.InjectView;

public class Favorites extends RoboListFragment implements AdapterView.OnItemLongClickListener, ActionMode.Callback, DragSortListView.DropListener, DragSortListView.RemoveListener, ChangeGroupDialogFragment.ChangeGroupListener {

	/**
	 * Set in onAttach and cleared in onDetach. Storage reads and writes, Intents and the action
	 * mode all use it, so they work only while the fragment is attached.
	 */
	private BaseFragmentActivity activity;
	private FavoritesAdapter adapter;
	private FavoritesController controller;

	@Inject XmlFavorites favorites;
	@Inject XmlGroups groups;
	@Inject XmlRecents recents;
	@InjectView(android.R.id.list) DragSortListView list;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseFragmentActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.favorites, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		list.setOnItemLongClickListener(this);
		
		adapter = new FavoritesAdapter(this);
		setListAdapter(adapter);
		
		// The controller serves as both float-view manager and touch listener for the drag list,
		// and it is told to reposition the divider after each adapter update.
		controller = new FavoritesController(list, adapter);
		controller.setSortEnabled(true);
        controller.setRemoveEnabled(true);
        controller.setFlingHandleId(R.id.favorites_handle);
        
        list.setFloatViewManager(controller);
		list.setOnTouchListener(controller);
		list.setDropListener(this);
		list.setRemoveListener(this);
		
		list.setDragEnabled(false); // valid only for GROUP / FAVORITE, enabled on long click
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		updateData();
	}

	/**
	 * Reloads groups, favorites and recents from storage before rebinding; updateView alone only
	 * rebinds the in-memory copies.
	 */
	public void updateData() {
		favorites.read(activity);
		groups.read(activity);
		recents.read(activity);
		updateView();
	}

	public void updateView() {
		adapter.update(groups, favorites, recents);
		controller.updateDividerPosition();
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		HashMap<String, String> entry = adapter.getItem(position);

		// The row type decides the action: a group opens GroupActivity with its id and name, a
		// favorite or recent passes its stop map to StartPredictions, and any other row does
		// nothing.
		switch(adapter.getItemViewTypeEnum(position)) {
			case GROUP:
				String group_id = entry.get("id");
				String name = entry.get("name");

				Intent intent = new Intent(activity, GroupActivity.class);
				intent.putExtra("id", group_id);
				intent.putExtra("name", name);
				startActivity(intent);
				break;
			case FAVORITE:
			case RECENT:
				new StartPredictions(activity, entry, null).execute();
				break;
			default: // no-op
				break;
		}
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		switch(adapter.getItemViewTypeEnum(position)) {
			case GROUP:
			case FAVORITE:
				activity.startSupportActionMode(this);
				break;
			case RECENT:
				ClearRecentsDialog dialog = ClearRecentsDialog.newInstance();
				dialog.setTargetFragment(this, 0);
				dialog.show(getFragmentManager(), "clearRecentsDialog");
				break;
			default: // no-op
				break;
		}
		// Returning true consumes the long click for every row type, so no normal click follows
		// it.
		return true;
	}


	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		adapter.setActionModeEnabled(true);
		list.setDragEnabled(true);
		Toast.makeText(activity, R.string.edit_mode_instructions, Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The action mode has no menu items; it only switches the adapter and list into edit mode
		// until the user leaves it.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		adapter.setActionModeEnabled(false);
		list.setDragEnabled(false);
	}


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem clearItem = menu.findItem(R.id.menu_recents_clear_recents);
		// Clear recents is enabled only when there is a recent stop to clear.
		clearItem.setEnabled(recents.size() > 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_favorites_add_stop:
				addNewStop();
				return true;
			case R.id.menu_favorites_add_group:
				createNewGroup();
				return true;
			case R.id.menu_recents_clear_recents:
				clearRecents();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void addNewStop() {
		Intent intent = new Intent(activity, RoutesActivity.class);
		intent.putExtra("origin", Origin.FAVORITES_ADD_A_STOP);
		startActivity(intent);
	}

	private void createNewGroup() {
		NewGroupDialog dialog = NewGroupDialog.newInstance(groups);
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "newGroupDialog");
	}


	// shows the "Rename Group" dialog for the group at the given position
	public void renameGroup(int position) {
		RenameGroupDialog dialog = RenameGroupDialog.newInstance(groups, position);
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "renameGroupDialog");
	}
	
	// shows the "Change Group" dialog for the stop at the given position
	public void changeGroup(int position) {
		HashMap<String, String> stop = adapter.getItem(position);
		// GroupLookup supplies the per-group XmlGroup objects that the dialog uses to check and
		// change this stop's membership.
		ChangeGroupDialogFragment dialog = ChangeGroupDialogFragment.newInstance(stop, favorites, groups, GroupLookup.get(activity, groups));
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "changeGroupDialog");
	}
	
	@Override
	public void onGroupChanged() {
		updateView();
	}

	public void clearRecents() {
		recents.clear();
		recents.write(activity);
		updateView();
	}

	// invoked by DragSortListView
	@Override
	public void remove(int which) {
		HashMap<String, String> entry = adapter.getItem(which);

		// Removing a group first clears and writes the group's own stored stop list, then drops
		// its entry from groups. Rows other than groups and favorites are ignored.
		switch(adapter.getItemViewTypeEnum(which)) {
			case GROUP:
				String id = entry.get("id");
				XmlGroup group = new XmlGroup(id).read(activity);
				group.clear();
				group.write(activity);
				groups.remove(entry);
				groups.write(activity);
				updateView();
				break;
			case FAVORITE:
				favorites.remove(entry);
				favorites.write(activity);
				updateView();
				break;
			default: // no-op
				break;
		}
	}

	// invoked by DragSortListView
	@Override
	public void drop(int from, int to) {
		// Dropping onto the original position changes nothing, so no write happens.
		if(from != to) {
			HashMap<String, String> entry = adapter.getItem(from);

			switch(adapter.getItemViewTypeEnum(from)) {
				case GROUP:
					groups.remove(entry);
					groups.add(to, entry);
					groups.write(activity);
					updateView();
					break;
				case FAVORITE:
					// List positions count the rows shown before the favorites, so subtracting the
					// offset gives an index into favorites; with an offset of 3, a drop at
					// position 5 becomes index 2.
					int positionTo = to - adapter.getFavoritesOffset();
					favorites.remove(entry);
					favorites.add(positionTo, entry);
					favorites.write(activity);
					updateView();
					break;
				default: // no-op
					break;
			}
		}
	}
}
