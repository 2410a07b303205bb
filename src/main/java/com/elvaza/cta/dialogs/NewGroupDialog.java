/*
 * Asks for a group name in a one-line field. On OK it appends a map holding a fresh random id and
 * that name to the groups passed in through the arguments. It then writes the groups out with the
 * activity as context and asks the target Favorites fragment to refresh.
 */
package com.elvaza.cta.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.elvaza.cta.R;
import com.elvaza.cta.fragments.Favorites;
import com.elvaza.cta.model.XmlGroups;

import java.util.HashMap;
import java.util.UUID;

import roboguice.fragment.RoboDialogFragment;

/**
 * Asks for a name and adds a group with a new id to the groups; the target Favorites fragment then
 * shows it.
 */
public class NewGroupDialog extends RoboDialogFragment {

    public static NewGroupDialog newInstance(XmlGroups groups) {
        NewGroupDialog f = new NewGroupDialog();
        Bundle args = new Bundle();
        // The groups travel in the arguments under "groups", so XmlGroups must be Serializable;
        // onCreateDialog reads them back under the same key.
        args.putSerializable("groups", groups);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final XmlGroups groups = (XmlGroups) getArguments().getSerializable("groups");
        final EditText name = new EditText(getActivity());
        name.setSingleLine();
        name.setHint(R.string.group_name);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_group)
                .setView(name)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> group = new HashMap<String, String>();
                        // A random UUID keeps ids distinct even when two groups share a name. The
                        // name is stored as typed, empty text included.
                        group.put("id", UUID.randomUUID().toString());
                        group.put("name", name.getText().toString());
                        groups.add(group);
                        // updateData is called only after write returns, and the target must be a
                        // Favorites.
                        groups.write(getActivity());
                        ((Favorites) getTargetFragment()).updateData();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
