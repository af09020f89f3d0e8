/*
 * Feeds the main flip view with one page per item in DataManagerCenter's current item list, plus
 * status pages. With filter id 0 a trailing status page always follows the items. Any other filter
 * shows the items alone, or a single status page when the list is empty. getView binds an item's
 * title, thumbnail, gif flag, read color and like state onto a reused MyXiaohuaItem. A status page
 * shows the last-page view when the manager reports no new data, and the loading view otherwise.
 * Thumbnails come from ImageManager's cache, or trigger an async download when the cache misses
 * and the network is up.
 */
package com.dorvevia.xiaohua.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.dorvevia.xiaohua.CoreApplication;
import com.dorvevia.xiaohua.R;
import com.dorvevia.xiaohua.business.DataManagerCenter;
import com.dorvevia.xiaohua.model.XiaohuaItemData;
import com.dorvevia.xiaohua.ui.myview.MyXiaohuaItem;

import java.util.ArrayList;

import org.lichsword.android.util.ImageManager;
import org.lichsword.android.util.net.NetworkUtil;
import org.lichsword.java.util.StringUtil;

public class MainFlipAdapter extends BaseAdapter {
	private static final String TAG = MainFlipAdapter.class.getSimpleName();
	private Context mContext;
	private ArrayList<XiaohuaItemData> mItems;
	
	public MainFlipAdapter(Context mcontext) {
		mContext = mcontext;
		// Keeps the manager's list reference, so onSwitchData must be called when the manager hands
		// out a new list.
		mItems = DataManagerCenter.getInstance().getItemDatas();
	}
	@Override
	public int getCount() {
		// For example, filter 0 with 5 items gives 6 pages, the last a status page. Filter 3 with
		// 5 items gives 5, and with 0 items gives 1.
		int filterID = DataManagerCenter.getInstance().getnCurFilterId();
		if(filterID == 0){
			return mItems.size() + 1;
		}else{
			if(mItems.size() > 0)
	        {
	            return mItems.size();
	        }else{
	            return 1;
	        } 
		}
	}

	@Override
	public Object getItem(int pos) {
		// Positions past the list, which are the status pages, yield null.
		if (pos>=0 && pos<mItems.size()) {  
			return mItems.get(pos);  
		}else  
			return null;  
		
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = convertView;
		if(ret == null ){
			ret = new MyXiaohuaItem(mContext);
		}
		MyXiaohuaItem myitem = (MyXiaohuaItem)ret;
		int filterID = DataManagerCenter.getInstance().getnCurFilterId();
		// The filter id is used as an index into the filter menu list, so that list needs at least
		// filterID + 1 entries.
		myitem.updateFilterTitle(filterID == 0, DataManagerCenter.getInstance().getFilterMenuData().get(filterID).getName());
		
		// Any position inside the list is an item page; the only other position getCount allows is
		// a status page.
		if(position < mItems.size()){
			XiaohuaItemData data = (XiaohuaItemData)getItem(position);
			myitem.setTitle(data.getTitle());
	    	
			myitem.getmUidata().data = data;
	    	bindUrlToImageView(myitem.getmUidata(), data.getThumImgUrl() );
	    	
	    	// The gif flag is chosen from the thumbnail url, not the decoded image.
	    	if(StringUtil.isGif(data.getThumImgUrl())){
	    		myitem.getmUidata().mGifFlagView.setVisibility(View.VISIBLE);
	    	}else{
	    		myitem.getmUidata().mGifFlagView.setVisibility(View.GONE);
	    	}
	    	if(data.isRead()){
	    		myitem.getmUidata().txtTitle.setTextColor(mContext.getResources()
	    				.getColor(R.color.color_txt_title_read));
	    	}else{
	    		myitem.getmUidata().txtTitle.setTextColor(mContext.getResources()
	    				.getColor(R.color.color_txt_title));
	    	}
	    	// Like state comes from the application's stored like ids, so it stays true after the
	    	// item is reloaded.
	    	boolean bIslike = CoreApplication.sInstance.hasLikeid(data.getId());
	    	
	    	if(bIslike){
	    		myitem.getmUidata().cbxLike.setTextColor(mContext.getResources()
	    				.getColor(R.color.color_txt_like_click));
	    	}else{
	    		myitem.getmUidata().cbxLike.setTextColor(mContext.getResources()
	    				.getColor(R.color.color_txt_count));
	    	}
	    	myitem.setCheckState(bIslike);
	    	
	    	myitem.initLikeCount();
	    	myitem.initShareCount();
			
		    // Tiles bg_all_disable in both directions as the page background.
		    Bitmap bitmap = BitmapFactory.decodeResource( CoreApplication.sInstance.getResources(),
		               R.drawable.bg_all_disable);
		    BitmapDrawable bd = new BitmapDrawable(bitmap); 
		    bd.setTileModeXY(Shader.TileMode.REPEAT , Shader.TileMode.REPEAT); 
		    bd.setDither(true);
		    myitem.setBackgroundDrawable(bd); 
		    // Both status views are hidden, because a recycled view may have been a status page.
		    myitem.getmUidata().mLoadingView.setVisibility(View.GONE);
		    myitem.getmUidata().mLastPageView.setVisibility(View.GONE);
		}else{
			// A recycled view may have been an item page or the other status page: it drops the
			// item and shows one status view only.
			myitem.getmUidata().data = null;
			if(DataManagerCenter.getInstance().isNoNewDatas()){
				myitem.getmUidata().mLastPageView.setVisibility(View.VISIBLE);
				myitem.getmUidata().mLoadingView.setVisibility(View.GONE);
			}else{
				myitem.getmUidata().mLoadingView.setVisibility(View.VISIBLE);
				myitem.getmUidata().mLastPageView.setVisibility(View.GONE);
			}
		}
		return ret;
	}

	@SuppressLint("NewApi")
	public void bindUrlToImageView(final MyXiaohuaItem.PageViewUI uiData, String url) {
		try {
			Bitmap cache = ImageManager.getInstance().loadBitmapByUrl(url);		
			if (cache != null) {
		        Log.d(TAG, "has file cache");
		        
		        uiData.imageView.setImageBitmap(cache);
		        if(StringUtil.isGif(url))
		        {
			        ViewGroup.LayoutParams params = uiData.mGifFlagView.getLayoutParams();
			        
			        if(cache.getWidth() > cache.getHeight()){
				        float rate = (uiData.imageView.getWidth()*1f) / (cache.getWidth()*1f);
				        int newheight = (int)(rate * cache.getHeight());
				        if(newheight > 0)
				        {
					        params.height = newheight;
					        params.width = uiData.imageView.getWidth();
			    	        uiData.mGifFlagView.setLayoutParams(params);
			    	        uiData.mGifFlagView.invalidate();
				        }
			        }else{
				        float rate = (uiData.imageView.getHeight()*1f) / (cache.getHeight()*1f);
				        int newwidth = (int)(rate * cache.getWidth());
				        if(newwidth > 0)
				        {
					        params.width = newwidth;
					        params.height = uiData.imageView.getHeight();
			    	        uiData.mGifFlagView.setLayoutParams(params);
			    	        uiData.mGifFlagView.invalidate();
				        }
			        }
		        }
		        uiData.mLoadingImageLayout.setVisibility(View.GONE);
		    } else {
		        Log.e(TAG, "no memory cache");
		        uiData.imageView.setImageDrawable(getDefaultImageDrawable());
		        uiData.mLoadingImageLayout.setVisibility(View.VISIBLE);
		        if(!NetworkUtil.isNetworkAvailable(CoreApplication.sInstance)){
		    		Toast.makeText(mContext, CoreApplication.mStrLostNetworkString, CoreApplication.mToastTimes).show();
		    	}else{
		    		ImageManager.getInstance().downloadBitmapAsync(url);
		    	}
		    }
		}  catch  ( OutOfMemoryError e) {
			e.printStackTrace();
			
		} 
	}
	
	/**
	 * Subclasses may override this to supply a placeholder; here null leaves the image view empty
	 * while loading.
	 */
	protected Drawable getDefaultImageDrawable() {
		return null;
	}
	
	/**
	 * Re-reads the manager's list reference before notifying, since the constructor kept the old
	 * one.
	 */
	public void onSwitchData()
	{
		mItems = DataManagerCenter.getInstance().getItemDatas();
		notifyDataSetChanged();
	}
	
	/** 
     * 建立一个重复的位图以填满请求的宽度 
     * @param widthPixels 所要求的宽度 
     * @param src 源位图 
     * @return Bitmap 根据指定长度重复的源位图 
     */ 
    public static Bitmap createRepeater(int widthPixels, Bitmap src) { 
            // Rounds up so the copies cover the width. For example, a width of 250 with a 100-wide
            // source gives 3 copies at x 0, 100 and 200, and the last is clipped at 250. The
            // source must have a nonzero width.
            int count = (widthPixels + src.getWidth() - 1) / src.getWidth(); 
              
            Bitmap bitmap = Bitmap.createBitmap( 
                            widthPixels, src.getHeight(), Bitmap.Config.ARGB_8888 ); 
            Canvas canvas = new Canvas(bitmap); 
            for (int idx = 0; idx < count; ++idx) { 
                    canvas.drawBitmap(src, idx * src.getWidth(), 0, null); 
            } 
              
            return bitmap; 
    } 
}
