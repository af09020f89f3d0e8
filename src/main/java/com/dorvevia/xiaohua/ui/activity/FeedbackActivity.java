/*
 * Collects feedback text and a contact from the form and sends them to the server off the main
 * thread. A commit click posts MSG_START_COMMIT_FEEDBACK to mHandler, which shows the progress
 * dialog and starts a worker thread. The worker builds a query url, posts it through
 * AllStatusClientService and sends MSG_FINISH_COMMIT_FEEDBACK back with the result in arg1. The
 * finish step hides the progress dialog and shows a success or failure dialog. Only the success
 * dialog's button closes the form.
 */
package com.dorvevia.xiaohua.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dorvevia.xiaohua.CoreApplication;
import com.dorvevia.xiaohua.R;
import com.dorvevia.xiaohua.net.json.business.AllStatusClientService;
import com.dorvevia.xiaohua.ui.dialog.OnCommitDlg;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedbackActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CoreApplication.sInstance.addActivity(this);
		setContentView(R.layout.activity_feedback);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
		// The progress dialog is dismissed on pause, so it does not stay shown over a paused form.
		if(dlgOnCommit != null){
			dlgOnCommit.dismiss();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
		
	}
	
	/**
	 * Message codes for mHandler; the worker thread and the click handler talk to it only through
	 * these.
	 */
	protected static final int MSG_START_COMMIT_FEEDBACK = 1;
	protected static final int MSG_FINISH_COMMIT_FEEDBACK = 2;
	protected static final int MSG_STOP_COMMIT_FEEDBACK = 3;
    /**
     * Built in a field initializer while the activity is constructed on the main thread, so every
     * handleMessage call, including those sent from the worker, runs on the UI thread where
     * dialogs may be touched.
     */
    protected Handler mHandler = new Handler(){  
        // Holds the last worker started by onCommitFeedback, so the stop message can reach it.
        Thread thread = null;
		@Override  
        public void handleMessage(Message msg){  
            switch(msg.what)
            {
            	case MSG_START_COMMIT_FEEDBACK: 
            	{
            		//start sending the feedback to the server.
            		showOnCommitDialog(true);
            		onCommitFeedback((DataFeedBack)msg.obj);
            		break;
            	}
            	case MSG_FINISH_COMMIT_FEEDBACK: 
            	{
            		// A form closed meanwhile has no window left for the dialogs.
            		if(FeedbackActivity.this.isFinishing()){
            			break;
            		}
            		showOnCommitDialog(false);
            		onFinishFeedback(msg.arg1);
            		break;
            	}
            	case MSG_STOP_COMMIT_FEEDBACK:
            	{
        			// Stops the last worker only if it is still running; with no worker yet,
        			// nothing happens.
        			try{
	                    if(thread!=null)  
	                    {  
	                        if(thread.isAlive())  
	                        {  
	                            thread.stop();  
	                        }  
	                    }  
	                }catch(Exception e)  
	                {  
	                    e.printStackTrace();  
	                }  
        			break;
        		}
            }
       
            super.handleMessage(msg);  
        }  
          
        private void onCommitFeedback(final DataFeedBack data)  
        {  
        	thread = new Thread()  
            {  
                public void run()  
                {  
                	String url = CoreApplication.URL_FEED_BACK;
                	String content = data.content;
                	String contact = data.contact;
                	try{
                		// Percent-encodes the user text so that spaces, & or = cannot split the
                		// query; for example "a&b" becomes "a%26b". If encoding throws, the raw
                		// text is used.
                		content = URLEncoder.encode(content, "UTF-8");
                		contact = URLEncoder.encode(contact, "UTF-8");
                	}catch(UnsupportedEncodingException e){
                		e.printStackTrace();
                	}
                	// The query carries the app's unique id along with the encoded content and
                	// contact.
                	url += "?guid="+ CoreApplication.uniqueid+"&content="+content+ "&contact="+contact;
                	boolean bSuccess = AllStatusClientService.getInstance().post(url);
                	Log.e("onCommitFeedback: ", url);
                	Message msg = new Message();
                	msg.what = MSG_FINISH_COMMIT_FEEDBACK;
                	// Message args are ints, so success travels as 1 and failure as 0;
                	// onFinishFeedback treats only 1 as success.
                	msg.arg1 = bSuccess ? 1 : 0;
                	mHandler.sendMessage(msg);
                    super.run();  
                }
            };  
            thread.start();  
        		
        }  
          
        private void onFinishFeedback(int bSuccess)  
        {  
        		
        	if(1 == bSuccess){
        		showSuccessDlg();
        	}else{
        		showFalseDlg();
        	}
        }  
    };  
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_feedback_cansel:
			finish();
			break;
		case R.id.btn_feedback_commit:
			EditText ed = (EditText)findViewById(R.id.edit_feedback_content);
			EditText ed1 = (EditText)findViewById(R.id.edit_feedback_contact);
			String strContent = ed.getText().toString();
			String strContact = ed1.getText().toString();
			// Only an exactly empty string is rejected; text made only of spaces is sent.
			if(strContent.equals("")){
				showContentNullDlg();
			}else{
				//提交反馈
				DataFeedBack data = new DataFeedBack();
				data.contact = strContact;
				data.content = strContent;
				
				Message msg = new Message();
				msg.what = MSG_START_COMMIT_FEEDBACK;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
			break;
		}
	}

	private void showContentNullDlg(){
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle("提示"); 
		dlg.setMessage("内容不能为空！"); 
		// setButton2 fills BUTTON2, whose branch in listener does nothing, so this dialog leaves
		// the form open.
		dlg.setButton2("确定", listener);
		dlg.show();
	}
	
	private void showSuccessDlg(){
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle("提示"); 
		dlg.setMessage("提交成功！"); 
		// setButton fills BUTTON1, whose branch in listener dismisses the dialog and finishes the
		// activity.
		dlg.setButton("确定", listener);
		dlg.show();
	}
	
	private void showFalseDlg(){
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle("提示"); 
		dlg.setMessage("提交未成功！"); 
		dlg.setButton2("确定", listener);
		dlg.show();
	}
	
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON1:
				dialog.dismiss();
				FeedbackActivity.this.finish();
				break;
			case AlertDialog.BUTTON2:
				break;
			default:
				break;
			}
		}
	};
	private OnCommitDlg dlgOnCommit;

	/**
	 * Builds one OnCommitDlg lazily and reuses it; the finish step hides it rather than dismissing
	 * it, so the next commit shows the same instance again.
	 */
	private void showOnCommitDialog(boolean bShow) {
		if(bShow){
			if(dlgOnCommit == null){
				dlgOnCommit = new OnCommitDlg(this, R.style.PopTheme_OnCommit);
			}
			dlgOnCommit.show();
		}else{
			if(dlgOnCommit != null){
				dlgOnCommit.hide();
			}
		}
	}
	
	/**
	 * Carries one commit's two strings from the click to the worker through Message.obj.
	 */
	private class DataFeedBack{
		public String contact;
		public String content;
	}
}
