/*
 * A change-group dialog that reports a confirmed change to its hosting activity. newInstance packs
 * the stop and the three model objects into the argument bundle under the keys the base class
 * reads in onCreate.
 */
package com.elvaza.cta.dialogs;

import android.app.Activity;
import android.os.Bundle;

import com.elvaza.cta.model.XmlFavorites;
import com.elvaza.cta.model.XmlGroup;
import com.elvaza.cta.model.XmlGroups;

import java.util.HashMap;

public class ChangeGroupDialogActivity extends ChangeGroupDialog {

	public static ChangeGroupDialogActivity newInstance(HashMap<String, String> curStop, XmlFavorites favorites, XmlGroups groups, HashMap<String, XmlGroup> groupLookup) {
		ChangeGroupDialogActivity f = new ChangeGroupDialogActivity();
		
		Bundle args = new Bundle();
		args.putSerializable("curStop", curStop);
		args.putSerializable("favorites", favorites);
		args.putSerializable("groups", groups);
		args.putSerializable("groupLookup", groupLookup);
		f.setArguments(args);
		
		return f;
	}
	
	
    // callbacks
    public interface ChangeGroupListener {
        public void onGroupChanged();
    }
    
    private ChangeGroupListener listener;
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ChangeGroupListener; otherwise this cast throws
		// ClassCastException when the dialog attaches.
		listener = (ChangeGroupListener) activity;
	}
	
	@Override
	public void onPositiveButtonClick() {
		listener.onGroupChanged();
	}
}
