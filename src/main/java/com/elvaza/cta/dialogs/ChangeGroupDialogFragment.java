/*
 * A change-group dialog that reports a confirmed change to its target fragment instead of an
 * activity. newInstance stores its inputs under the argument keys the base class reads in
 * onCreate.
 */
package com.elvaza.cta.dialogs;

import android.os.Bundle;

import com.elvaza.cta.model.XmlFavorites;
import com.elvaza.cta.model.XmlGroup;
import com.elvaza.cta.model.XmlGroups;

import java.util.HashMap;

public class ChangeGroupDialogFragment extends ChangeGroupDialog {

	public static ChangeGroupDialogFragment newInstance(HashMap<String, String> curStop, XmlFavorites favorites, XmlGroups groups, HashMap<String, XmlGroup> groupLookup) {
		ChangeGroupDialogFragment f = new ChangeGroupDialogFragment();
		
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTargetFragment must be called before the dialog is created, and the target must
		// implement ChangeGroupListener; otherwise the cast or the later callback fails.
		listener = (ChangeGroupListener) getTargetFragment();
	}
	
	@Override
	public void onPositiveButtonClick() {
		listener.onGroupChanged();
	}
}
