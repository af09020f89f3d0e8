/*
 * List adapter for the filter dialog. Each row is a radio button named after a filter menu entry,
 * checked when its position equals the current filter id.
 */
package com.dorvevia.xiaohua.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.dorvevia.xiaohua.CoreApplication;
import com.dorvevia.xiaohua.R;
import com.dorvevia.xiaohua.business.DataManagerCenter;
import com.dorvevia.xiaohua.model.XiaohuaFilterMenuData;

import java.util.ArrayList;

public class FliterListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<XiaohuaFilterMenuData> mItems;

	public FliterListAdapter() {
		inflater = LayoutInflater.from(CoreApplication.sInstance);
		// The list is fetched once here; getCount reports 0 while it is null.
		mItems = DataManagerCenter.getInstance().getFilterMenuData();
	}

	@Override
	public int getCount() {
		return (mItems != null) ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when no recycled view is offered.
			convertView = inflater.inflate(R.layout.layout_filter_list_item, null);
		}
		RadioButton textView = (RadioButton) convertView.findViewById(R.id.filter_btn_view);
		textView.setText(mItems.get(position).getName());
		// Position is compared directly with the current filter id, so row 0 is checked when the
		// id is 0.
		textView.setChecked(DataManagerCenter.getInstance().getnCurFilterId() == position);

		notifyDataSetChanged();
		return convertView;
	}

}
