/*
 * Supplies the rows of a share-target list. The constructor builds three fixed entries, each
 * pairing a string resource with a drawable, and getView binds an entry's name and icon into a row
 * inflated from layout_share_dialog_item. Rows sit at positions 0, 1 and 2 in the order they are
 * added, so a click handler that gets a position can map it back to the matching target.
 */
package com.dorvevia.xiaohua.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevia.xiaohua.CoreApplication;
import com.dorvevia.xiaohua.R;

import java.util.ArrayList;

public class ShareListAdapter extends BaseAdapter
{
    /**
     * Holds one row's label text and the resource id of its icon drawable.
     */
    private class ShareItemInfo
    {
        public String showNameString;
        public int    iconResId;

        public ShareItemInfo(String _name, int _iconid)
        {
            showNameString = _name;
            iconResId      = _iconid;
        }
    }

    private LayoutInflater      inflater;
    private ArrayList<ShareItemInfo> mItems = new ArrayList<ShareItemInfo>();

    /**
     * Resources and the inflater come from CoreApplication.sInstance rather than from a passed
     * context, so that static must be set before this adapter is constructed.
     */
    public ShareListAdapter()
    {
        inflater = LayoutInflater.from(CoreApplication.sInstance);
        ShareItemInfo itemInfo = new ShareItemInfo(CoreApplication.sInstance.getResources()
                .getString(R.string.share_type_weixin), R.drawable.icon_share_1);
        mItems.add(itemInfo);

        ShareItemInfo itemInfo2 = new ShareItemInfo(CoreApplication.sInstance.getResources()
                .getString(R.string.share_type_pengyou), R.drawable.icon_share_2);
        mItems.add(itemInfo2);

        ShareItemInfo itemInfo3 = new ShareItemInfo(CoreApplication.sInstance.getResources()
                .getString(R.string.share_type_weibo), R.drawable.icon_share_3);
        mItems.add(itemInfo3);
    }

    public int getCount()
    {
        return mItems.size();
    }

    public Object getItem(int position)
    {
        return null;
    }

    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * A recycled row is reused as it is, and only its text and image are overwritten. Any other
     * field the layout shows would keep whatever value it had for the earlier position.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.layout_share_dialog_item, null);
        }

        TextView shareName = ((TextView) convertView.findViewById(R.id.txt_share_name));
        shareName.setText(mItems.get(position).showNameString);

        ImageView shareIcon = ((ImageView) convertView.findViewById(R.id.img_share_icon));
        shareIcon.setImageResource(mItems.get(position).iconResId);

        notifyDataSetChanged();

        return convertView;
    }

}
