/*
 * Shows the share list as a full-screen dialog and passes the chosen row to the owning activity.
 * The constructor sets the layout, stretches the window, and wires the adapter and this item
 * listener. onItemClick then calls MainFlipActivity.onClickShareItem with the row position and
 * cancels the dialog.
 */
package com.dorvevia.xiaohua.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvevia.xiaohua.R;
import com.dorvevia.xiaohua.ui.activity.MainFlipActivity;

public class ShareSelDialog extends Dialog implements AdapterView.OnItemClickListener
{
    private MainFlipActivity mParent;
    private ListView            mShareListView;
    private ShareListAdapter    mShareListAdapter;

    public ShareSelDialog(Context context, int theme)
    {
        super(context, theme);
        // The context must be a MainFlipActivity. Any other context fails this cast with
        // ClassCastException before the dialog is built.
        mParent = (MainFlipActivity) context;
        setContentView(R.layout.layout_share_dialog);
        setCanceledOnTouchOutside(true);
        
        // The window attributes are changed after setContentView and written back with
        // setAttributes, so the dialog fills the screen in both directions.
        WindowManager.LayoutParams lParams = getWindow().getAttributes();
        lParams.width  = WindowManager.LayoutParams.MATCH_PARENT;
        lParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lParams);

        mShareListView    = (ListView) findViewById(R.id.ListShare);
        mShareListAdapter = new ShareListAdapter();
        mShareListView.setAdapter(mShareListAdapter);
        mShareListView.setOnItemClickListener(this);
        

        // Tapping ShareAnimBoard only hides the dialog, so the instance stays and can be shown
        // again. Picking a row cancels it instead.
        View imageTouchView = findViewById(R.id.ShareAnimBoard);
        imageTouchView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                hide();
            }
        });
    }
    

    public void onItemClick(AdapterView<?> l, View v, int position, long id)
    {
        if (mShareListView == l)
        {
            mParent.onClickShareItem(position);
            cancel();
        }
    }
   
    
}
