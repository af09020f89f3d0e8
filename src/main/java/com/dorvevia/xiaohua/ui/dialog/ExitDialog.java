/*
 * Dialog that only calls the default Dialog constructor with the given context.
 */
package com.dorvevia.xiaohua.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class ExitDialog extends Dialog {

	public ExitDialog(Context context) {
		super(context);
	}
	
}
