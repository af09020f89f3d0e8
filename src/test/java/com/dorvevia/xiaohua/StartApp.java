package com.dorvevia.xiaohua;

import com.dorvevia.flipviewlib.flip.FlipViewController;
import com.dorvevia.xiaohua.business.DataManagerCenter;
import com.dorvevia.xiaohua.ui.activity.MainFlipActivity;
import com.dorvevia.xiaohua.ui.myview.MyXiaohuaItem;

import org.junit.Test;

/**
 * Not a test: starts the app as a user would (README: mvn -q test -Dtest=StartApp) and prints
 * what the main screen shows.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		MainFlipActivity main = startToMain();
		await(() -> !DataManagerCenter.getInstance().getItemDatas().isEmpty());
		FlipViewController pages = flipView(main);
		int count = DataManagerCenter.getInstance().getItemDatas().size();
		System.out.println("Main screen of " + main.getString(R.string.app_name) + ", " + count + " pages:");
		for (int i = 0; i < count; i++) {
			MyXiaohuaItem.PageViewUI page = ((MyXiaohuaItem) pages.getSelectedView()).getmUidata();
			System.out.println("  " + page.txtTitle.getText() + "  like " + page.cbxLike.getText()
					+ "  share " + page.mshareCountTextView.getText());
			flip(pages, true);
		}
	}
}
