/* Stand-in for the Stripe example app's dialogs (com.stripe.example.dialog), which no registry serves: asks for a password. */
package com.stripe.example.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

/**
 * A titled password field; OK hands the typed text to the host activity's public
 * startSendUnlockCommand(String), the one place the video screen takes a lock password.
 */
public class CustomFragmentDialog extends DialogFragment {

	public static CustomFragmentDialog newInstance(int titleId) {
		CustomFragmentDialog fragment = new CustomFragmentDialog();
		Bundle args = new Bundle();
		args.putInt("titleId", titleId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText password = new EditText(getActivity());
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getInt("titleId")).setView(password)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							getActivity().getClass().getMethod("startSendUnlockCommand", String.class)
									.invoke(getActivity(), password.getText().toString());
						} catch (ReflectiveOperationException e) {
							Log.e("CustomFragmentDialog", "the host takes no password", e);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}
}
