/*
 * Full-screen dialog with the on-commit layout that ignores touches outside its content.
 */
package com.dorvevia.xiaohua.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.dorvevia.xiaohua.R;

public class OnCommitDlg extends Dialog {

	public OnCommitDlg(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.layout_dialog_on_commit);
		setCanceledOnTouchOutside(false);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}

}
