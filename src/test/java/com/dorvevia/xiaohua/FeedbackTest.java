/*
 * Drives the feedback form through its views and checks two things: what reaches the server, and
 * which answer dialog appears. The commit helper fills both fields, presses commit and waits for
 * the dialog that answers the send. The tests cover empty content that is refused without any
 * request, a successful send, a form closed while the send is held, and a stopped server. After a
 * successful send the form finishes only once the answer is dismissed; after a failure it stays
 * open.
 */
package com.dorvevia.xiaohua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.dorvevia.xiaohua.ui.activity.FeedbackActivity;
import com.dorvevia.xiaohua.ui.activity.MainFlipActivity;
import com.dorvevia.xiaohua.ui.dialog.OnCommitDlg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The feedback form opened from the main screen's menu. */
public class FeedbackTest extends AppTestBase {

	private static AlertDialog commit(Activity form, String content, String contact, String answer) {
		((EditText) form.findViewById(R.id.edit_feedback_content)).setText(content);
		((EditText) form.findViewById(R.id.edit_feedback_contact)).setText(contact);
		form.findViewById(R.id.btn_feedback_commit).performClick();
		// The null check comes first because no alert may exist yet right after the click.
		// Matching the message as well keeps an older alert, such as the dismissed empty-content
		// one, from ending the wait early.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& answer.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void feedbackFromMenuReachesServer() {
		MainFlipActivity main = startToMain();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		// peekNextStartedActivity leaves the started intent queued, so follow(main) on the next
		// line can still open the form.
		assertEquals(FeedbackActivity.class.getName(),
				shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
		Activity form = follow(main);

		AlertDialog empty = commit(form, "", "qq 1", "内容不能为空！");
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the refusal alert is still the newest dialog, so no progress dialog was
		// opened for empty content.
		assertSame(empty, ShadowDialog.getLatestDialog());
		assertTrue(server.getFeedback().isEmpty());
		// Dismissing the refusal leaves the form ready for the next commit.
		empty.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// The ampersands check that each value reaches the server whole; an unescaped & would cut
		// the value short if the request is form-encoded.
		String content = "太好笑了 & 再来一个";
		String contact = "qq 12345&mail";
		AlertDialog done = commit(form, content, contact, "提交成功！");
		assertEquals(1, server.getFeedback().size());
		// Each stored record holds uniqueid, content and contact, in that order.
		assertArrayEquals(new String[] { CoreApplication.uniqueid, content, contact }, server.getFeedback().get(0));
		boolean committing = false;
		// Every dialog shown so far is scanned: at least one OnCommitDlg must have appeared during
		// the send, and none may still be showing once the answer has arrived.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			committing |= d instanceof OnCommitDlg;
			assertFalse(d instanceof OnCommitDlg && d.isShowing());
		}
		assertTrue(committing);
		assertFalse(form.isFinishing());
		// The form stays open until the success dialog's positive button is pressed; idling the
		// looper lets the finish take effect.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());
	}

	@Test
	public void aFormClosedBeforeTheAnswerShowsNoDialog() throws Exception {
		Activity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) form.findViewById(R.id.edit_feedback_content)).setText("内容");
		// the server (synchronized on itself) takes no feedback while held
		synchronized (server) {
			// The click starts the send and idle lets it begin. finish then closes the form while
			// the lock is still held, so the answer comes back only after the form is gone.
			form.findViewById(R.id.btn_feedback_commit).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			form.finish();
		}
		await(() -> server.getFeedback().size() == 1);
		// The sleep gives the background result time to be posted to the main looper, and idle
		// runs it; no alert may exist afterwards.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedCommitKeepsTheForm() {
		Activity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// With the server stopped, the commit fails and the failure message is the answer.
		server.stop();
		AlertDialog failed = commit(form, "内容", "", "提交未成功！");
		failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(failed.isShowing());
		assertFalse(form.isFinishing());
	}
}
