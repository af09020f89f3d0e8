/*
 * Builds one list item from layout_main_item and exposes its child views through a PageViewUI
 * holder so that callers can fill them. The setters write into those views: a like checkbox whose
 * text is the like count, a share-count label, the content image, and a filter heading that is
 * either a logo image or a text title. At construction the heading is chosen from
 * DataManagerCenter's current filter id, so that data must be loaded before an item is created.
 */
package com.dorvevia.xiaohua.ui.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevia.xiaohua.R;
import com.dorvevia.xiaohua.business.DataManagerCenter;
import com.dorvevia.xiaohua.model.XiaohuaItemData;

public class MyXiaohuaItem extends RelativeLayout
{
    /**
     * Holds references to this item's child views plus the data they show. initContentView fills
     * the view fields, while data, id, filterType and bitmap are left for other code to set.
     */
    public class PageViewUI
    {
        public XiaohuaItemData data;
        public String             id;
        public ImageView          imageView;
        public CheckBox           cbxLike;
        public TextView           txtTitle;
        public int                filterType;
        public TextView           mFilterTitle;
        public View               imageAreaView;
        public Bitmap             bitmap;
        public View               mLoadingView;
        public View               mGifFlagView;
        public View               mLoadingImageLayout;
        public View               mLastPageView;
        public TextView           mshareCountTextView;
        public ImageView          mTuhaowanImageView;// logo image

        /**
         * These are instance constants, so they are read through a PageViewUI object and not
         * through the class.
         */
        public final int          TYPE_ALL   = 0;
        public final int          TYPE_WEEK  = 1;
        public final int          TYPE_MONTH = 2;
        
    }

    private String  TAG = MyXiaohuaItem.class.getName();
    /**
     * Created together with the item, so getmUidata never returns null. Its view fields stay null
     * until initContentView runs in the constructor.
     */
    private PageViewUI mUidata = new PageViewUI();

    public MyXiaohuaItem(Context context)
    {
        super(context);
        initContentView(context);
    }

    public void setCheckState(boolean isCheck)
    {
        mUidata.cbxLike.setChecked(isCheck);
    }
    public boolean getCheckState()
    {
        return mUidata.cbxLike.isChecked();
    }

    public PageViewUI getmUidata()
    {
        return mUidata;
    }

    public void setTitle(String strTitle)
    {
        mUidata.txtTitle.setText(strTitle);
    }
    
    /**
     * The count is parsed and shown as "(n)" only when it is above zero: a count of 12 gives
     * "(12)", and 0 gives an empty label. Any exception, such as one from unset data or an
     * unparseable count, is logged, and the label keeps its previous text.
     */
    public void initLikeCount()
    {
        try
        {
            if (Integer.valueOf(mUidata.data.getLikeCount()).intValue() > 0)
            {
                mUidata.cbxLike.setText("(" + mUidata.data.getLikeCount() + ")");
            }
            else
            {
                mUidata.cbxLike.setText("");
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "error count number input");
        }
    }
    /**
     * Applies the same rules as initLikeCount to the share-count label.
     */
    public void initShareCount()
    {
        try
        {
            if (Integer.valueOf(mUidata.data.getShareCount()).intValue() > 0)
            {
                mUidata.mshareCountTextView.setText("(" + mUidata.data.getShareCount() + ")");
            }
            else
            {
                mUidata.mshareCountTextView.setText("");
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "error count number input");
        }
       
    }

    public void initContentData(Drawable drawable)
    {
        mUidata.imageView.setImageDrawable(drawable);
    }
    /**
     * Only this overload records the image in mUidata.bitmap. The Drawable overload leaves that
     * field holding whatever bitmap was set before.
     */
    public void initContentData(Bitmap drawable)
    {
        mUidata.imageView.setImageBitmap(drawable);
        mUidata.bitmap = drawable;
    }
    /**
     * With showLogo true, the image replaces the text title. With showLogo false, the title text
     * is set and shown and the image is hidden.
     */
    public void updateFilterTitle(boolean showLogo, String title)
    {
        if (showLogo)
        {
            mUidata.mFilterTitle.setVisibility(View.GONE);
            mUidata.mTuhaowanImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            mUidata.mFilterTitle.setText(title);
            mUidata.mFilterTitle.setVisibility(View.VISIBLE);
            mUidata.mTuhaowanImageView.setVisibility(View.GONE);
        }
    }

    private void initContentView(Context context)
    {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        // Inflating with a null root gives the view no layout parameters, so full width and
        // wrapped height are set explicitly. addView must come before the findViewById calls,
        // because they search this layout's children.
        View v = inflate(context, R.layout.layout_main_item, null);
        v.setLayoutParams(layoutParams);
        addView(v);

        mUidata.txtTitle = (TextView) findViewById(R.id.txt_title);
        mUidata.imageView = (ImageView) findViewById(R.id.img_content);
        mUidata.cbxLike = (CheckBox) findViewById(R.id.cbx_licked);
        mUidata.imageAreaView = findViewById(R.id.img_content_area);
        mUidata.mFilterTitle = (TextView) findViewById(R.id.txt_filterName);
        mUidata.mTuhaowanImageView = (ImageView) findViewById(R.id.img_filterName);
        mUidata.mLoadingView = findViewById(R.id.LoadingPageLayout);
        mUidata.mGifFlagView = findViewById(R.id.layout_gif_tag);
        mUidata.mLoadingImageLayout = findViewById(R.id.LoadingImageLayout);
        mUidata.mLastPageView       = findViewById(R.id.LastPageLayout);
        mUidata.mshareCountTextView = (TextView) findViewById(R.id.txt_shareCount);
       
        // Filter id 0 shows the logo, and any other id shows that filter's name. The name is
        // looked up even for id 0, so the id must be a valid index into getFilterMenuData or get
        // throws.
        int nIndex = DataManagerCenter.getInstance().getnCurFilterId();
        
        updateFilterTitle(nIndex == 0
                , DataManagerCenter.getInstance().getFilterMenuData().get(nIndex).getName());

    }

   

}
