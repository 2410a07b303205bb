/*
 * Shows alerts, each a map of strings, as a list in a light dialog. Tapping a row reads that row's
 * "AlertURL" and opens it with an ACTION_VIEW intent, and OK only closes the dialog.
 */
package com.elvaza.cta.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvaza.cta.R;
import com.elvaza.cta.adapters.ServiceAlertsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists service alerts through ServiceAlertsAdapter; tapping one opens its AlertURL.
 */
public class ServiceAlertDialog extends DialogFragment {

	public static ServiceAlertDialog newInstance(ArrayList<HashMap<String, String>> alerts) {
		ServiceAlertDialog f = new ServiceAlertDialog();

		Bundle args = new Bundle();
		// The alert list goes into the arguments as a Serializable under "alerts", the key
		// onCreateDialog reads.
		args.putSerializable("alerts", alerts);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final ServiceAlertsAdapter adapter = new ServiceAlertsAdapter(getActivity(),
				(ArrayList<HashMap<String, String>>) getArguments().getSerializable("alerts"));

		// light, as the alert rows use the light theme's text colours
		return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(R.string.service_alerts)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row's position, so getItem returns the same map the
						// adapter drew for that row.
						String url = adapter.getItem(which).get("AlertURL");
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
