package com.selmemex.itek.helper;

import android.app.Dialog;

/**
 * Closes dialogs that may not have been created yet; a null dialog is left alone.
 */
public class DialogHelper {

	/**
	 * Dismisses the dialog; the same dialog can be shown again later.
	 */
	public static void hideDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Cancels the dialog, for when its screen goes away.
	 */
	public static void cancelDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.cancel();
		}
	}
}
