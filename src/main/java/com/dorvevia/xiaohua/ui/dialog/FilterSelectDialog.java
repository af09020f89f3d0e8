/*
 * Full-screen dialog listing filter choices from DataManagerCenter. Before each show, initTitle
 * shows either a title image or the current filter's name, and the list slides in. Picking a row
 * stores its position as the filter type and hides the dialog.
 */
package com.dorvevia.xiaohua.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevia.xiaohua.R;
import com.dorvevia.xiaohua.business.DataManagerCenter;

public class FilterSelectDialog extends Dialog implements AdapterView.OnItemClickListener {

	private Context mContext;
	private ListView mFilterListView;
	private FliterListAdapter mFilterListAdapter;

	public FilterSelectDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		setContentView(R.layout.layout_select_filter);
		// 一定要设置Attributes，才能全屏。
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);

		mFilterListView = (ListView) findViewById(R.id.ListSelectFilter);
		mFilterListAdapter = new FliterListAdapter();
		mFilterListView.setAdapter(mFilterListAdapter);
		mFilterListView.setOnItemClickListener(this);

		View backView = findViewById(R.id.FilterBg);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hide();
			}
		});

	}

	@Override
	public void show() {
		// The title is set before super.show, so the dialog never appears with a stale name.
		initTitle();
		super.show();

		Animation in = AnimationUtils.loadAnimation(mContext,
				R.anim.anim_pop_down_in);
		mFilterListView.startAnimation(in);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position itself is stored as the filter type.
		DataManagerCenter.getInstance().setnCurFilterType(position);
		hide();
	}

	private void initTitle() {
		// filterName_2
		int id = DataManagerCenter.getInstance().getnCurFilterId();
		// Id 0 shows the image and hides the text; any other id shows the name at that index in
		// the filter menu list.
		if (id == 0) {
			// empty
			View textView = findViewById(R.id.txt_filterName_2);
			textView.setVisibility(View.GONE);

			View imageView = findViewById(R.id.img_filterName_2);
			imageView.setVisibility(View.VISIBLE);

		} else {
			TextView textView = (TextView) findViewById(R.id.txt_filterName_2);
			textView.setVisibility(View.VISIBLE);
			textView.setText(DataManagerCenter.getInstance()
					.getFilterMenuData().get(id).getName());
			
			View imageView =  findViewById(R.id.img_filterName_2);
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Redraws the rows, updating which radio button is checked after the current filter changes.
	 */
	public void refreshItem() {
		mFilterListAdapter.notifyDataSetChanged();
	}

}
