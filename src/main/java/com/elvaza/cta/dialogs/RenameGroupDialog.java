/*
 * Renames one group. The dialog fills a one-line field with the current name of the group at the
 * given position. OK stores the new text under "name", writes the groups and tells the target
 * Favorites fragment to refresh.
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

import roboguice.fragment.RoboDialogFragment;

/**
 * Renames the group at a position of the groups; the target Favorites fragment then shows it.
 */
public class RenameGroupDialog extends RoboDialogFragment {

    public static RenameGroupDialog newInstance(XmlGroups groups, int position) {
        RenameGroupDialog f = new RenameGroupDialog();
        Bundle args = new Bundle();
        args.putSerializable("groups", groups);
        // position is an index into groups and must lie within its size, since the dialog reads
        // the current name at that index when it is built.
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final XmlGroups groups = (XmlGroups) getArguments().getSerializable("groups");
        final int position = getArguments().getInt("position");
        final EditText name = new EditText(getActivity());
        name.setSingleLine();
        name.setText(groups.get(position).get("name"));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rename_group)
                .setView(name)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the "name" entry changes and the group's "id" stays as it was. The
                        // text is stored as typed, even when empty.
                        groups.get(position).put("name", name.getText().toString());
                        groups.write(getActivity());
                        ((Favorites) getTargetFragment()).updateData();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
