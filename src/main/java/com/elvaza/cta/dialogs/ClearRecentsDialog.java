/*
 * Shows a confirmation dialog whose OK button calls clearRecents on the fragment set as this
 * dialog's target, while Cancel only closes it.
 */
package com.elvaza.cta.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elvaza.cta.R;
import com.elvaza.cta.fragments.Favorites;

import roboguice.fragment.RoboDialogFragment;

/**
 * Asks before clearing the recent stops; OK clears them through the target Favorites fragment.
 */
public class ClearRecentsDialog extends RoboDialogFragment {

    public static ClearRecentsDialog newInstance() {
        // Takes no arguments, so nothing needs restoring when the dialog is recreated.
        return new ClearRecentsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.clear_recents)
                .setMessage(R.string.clear_recents_question)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    // The caller must set a Favorites fragment as the target before showing the
                    // dialog, since OK casts the target to Favorites.
                    public void onClick(DialogInterface dialog, int which) {
                        ((Favorites) getTargetFragment()).clearRecents();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
