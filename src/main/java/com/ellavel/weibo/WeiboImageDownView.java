/*
 * Thumbnail view for a weibo image. setImg loads the thumbnail into txt_view through
 * ShareApplication's image worker and keeps the larger image path, showing point when that path is
 * set. Tapping the thumbnail with a non-empty path starts WeiboShowImageActivity with the path
 * under "path". getImg also makes lv visible; lv is the image view of a separately inflated
 * bigimage_down layout that is not added to this frame.
 */
package com.ellavel.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;

public class WeiboImageDownView extends FrameLayout
{
    public ImageView txt_view;
    ImageView lv;
    ImageView point;
    View view;
    static BitmapFactory.Options o = new BitmapFactory.Options();
    static {
        o.inSampleSize = 4; 
    }	
    
    public WeiboImageDownView(Context context) {
		super(context);
	}

    /**
     * Only this constructor inflates the layouts and finds the child views. The Context-only one
     * leaves them null, so setImg depends on the view having been built from XML.
     */
    public WeiboImageDownView(final Context c, AttributeSet attrs) {
		super(c, attrs);
		view = LayoutInflater.from(c).inflate(R.layout.wb_imageview, this,true); 
	    _view = LayoutInflater.from(c).inflate(R.layout.bigimage_down, null);
	    lv = (ImageView)_view.findViewById(R.id.image);
		txt_view = (ImageView) view.findViewById(R.id.wb_myimageview_img);
		point = (ImageView) view.findViewById(R.id.wb_myimageview_point);
		txt_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(middle_path)) {
                	Intent intent = new Intent();
            		intent.setClass(c, WeiboShowImageActivity.class);

                	Bundle bundle = new Bundle();
                	bundle.putString("path", middle_path);

                	intent.putExtras(bundle);
        			c.startActivity(intent);
                }
            }
        });
   }

	private void getImg(ImageView imageView, String url, String type) {
        // Returns before loading when url is empty or null. "".equals(null) is false, so the null
        // test is still reached.
        if ("".equals(url) || url == null)
            return;
        ShareApplication.mImageWorker.loadImage(url, imageView, null);
        imageView.setVisibility(View.VISIBLE);
        lv.setVisibility(View.VISIBLE);
    }
    public boolean isThumb = true;
    String middle_path = "";
    String bmiddle_Bitmap;

    public void setImg(String Thumbnail, String bmiddle) {
        this.middle_path = bmiddle;

        getImg(txt_view, Thumbnail, "thumb_");
        // A null bmiddle is turned into "", the value the click handler checks. For example,
        // setImg(t, null) leaves taps doing nothing.
        if (!"".equals(middle_path) && middle_path != null) {
            point.setVisibility(View.VISIBLE);
        }else{
        	middle_path = "";
        }
    }
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DataTransport dt = (DataTransport) msg.obj;
			View v = lv.findViewWithTag(dt.url);
			if (v != null) {
				((ImageView) v).setImageDrawable(dt.bit);
				v.setVisibility(View.VISIBLE);
			}

		}
	};
	View _view;
}
