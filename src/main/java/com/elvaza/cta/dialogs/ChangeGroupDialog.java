/*
 * Lets the user tick which lists a single stop belongs to. Slot 0 is the favorites list and slots
 * 1 to n are the groups, in groups order. The dialog's state lives in four parallel arrays: they
 * are built from the arguments or restored after recreation, and taps are counted while the user
 * toggles. When OK is pressed, commit applies the changes before the subclass hook
 * onPositiveButtonClick runs. Subclasses supply the arguments and decide whom to notify.
 */
package com.elvaza.cta.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elvaza.cta.R;
import com.elvaza.cta.model.XmlFavorites;
import com.elvaza.cta.model.XmlGroup;
import com.elvaza.cta.model.XmlGroups;

import java.util.HashMap;

import roboguice.fragment.RoboDialogFragment;

public abstract class ChangeGroupDialog extends RoboDialogFragment {

	private HashMap<String, String> curStop;
	private HashMap<String, XmlGroup> groupLookup;
	private XmlFavorites favorites;
	private XmlGroups groups;

	private String[] ids;
	private String[] names;
	private boolean[] checked;
	/**
	 * Number of taps per slot. An odd count means the slot ends opposite to its starting state;
	 * for example, 3 taps applies a change and 2 taps writes nothing.
	 */
	private int[] clicks;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		curStop = (HashMap<String, String>) args.getSerializable("curStop");
		favorites = (XmlFavorites) args.getSerializable("favorites");
		groups = (XmlGroups) args.getSerializable("groups");
		groupLookup =  (HashMap<String, XmlGroup>) args.getSerializable("groupLookup");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Restoring the arrays keeps the user's pending ticks and tap counts across recreation;
		// the model objects themselves are read again from the arguments in onCreate.
		if(savedInstanceState != null) {
			ids = savedInstanceState.getStringArray("ids");
			names = savedInstanceState.getStringArray("names");
			checked = savedInstanceState.getBooleanArray("checked");
			clicks = savedInstanceState.getIntArray("clicks");
			
		} else {
			int size = groups.size() + 1;
			ids = new String[size];
			names = new String[size];
			checked = new boolean[size];
			clicks = new int[size];
			
			names[0] = getString(R.string.favorites);
			checked[0] = favorites.contains(curStop);
			
			for(int i=0; i<groups.size(); i++) {
				String id = groups.get(i).get("id");
				String name = groups.get(i).get("name");
				
				ids[i+1] = id;
				// A null group name is shown as an empty entry.
				names[i+1] = name == null ? "" : name;
				// Every group id must be a key in groupLookup, or there is no XmlGroup here to ask
				// about membership.
				checked[i+1] = groupLookup.get(id).contains(curStop);
			}	
		}
		
		return new AlertDialog.Builder(getActivity())
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						clicks[which]++;
					}
				})
				.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						commit();
						onPositiveButtonClick();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.create();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("ids", ids);
		outState.putStringArray("names", names);
		outState.putBooleanArray("checked", checked);
		outState.putIntArray("clicks", clicks);
	}
	
	protected abstract void onPositiveButtonClick();

	/**
	 * Treats checked as the final selection. Only slots with an odd tap count are added or
	 * removed, and each changed list is written on its own, so untouched lists are not rewritten.
	 */
	private void commit() {
		if(clicks[0]>0 && clicks[0]%2==1) {
			if(checked[0]) {
				favorites.add(curStop);
			} else {
				favorites.remove(curStop);
			}
			favorites.write(getActivity());
		}
		for(int i=1; i<ids.length; i++) {
			if(clicks[i]>0 && clicks[i]%2==1) {
				if(checked[i]) {
					groupLookup.get(ids[i]).add(curStop);
				} else {
					groupLookup.get(ids[i]).remove(curStop);
				}
				groupLookup.get(ids[i]).write(getActivity());
			}
		}
	}
}
