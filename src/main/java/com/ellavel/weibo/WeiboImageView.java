/*
 * Thumbnail view whose tap opens the larger image in a dialog. setImg only records the larger
 * image path and shows point when that path is set; it loads nothing into txt_view. Each tap with
 * a non-empty path inflates a fresh bigimage_new layout, loads the path into its image view
 * through ShareApplication's image worker, and shows it with CustomDialog.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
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
import com.utils.CustomDialog;

public class WeiboImageView extends FrameLayout
{
    public ImageView txt_view;
    ImageView lv;
    ImageView point;
    View view;
    static BitmapFactory.Options o = new BitmapFactory.Options();
    static {
        o.inSampleSize = 4; 
    }	
    
    public WeiboImageView(Context context) {
		super(context);
	}

    public WeiboImageView(final Context c, AttributeSet attrs) {
		super(c, attrs);
		view = LayoutInflater.from(c).inflate(R.layout.wb_imageview, this,true); 
	    _view = LayoutInflater.from(c).inflate(R.layout.bigimage_new, null);
	    lv = (ImageView)_view.findViewById(R.id.image);
		txt_view = (ImageView) view.findViewById(R.id.wb_myimageview_img);
		point = (ImageView) view.findViewById(R.id.wb_myimageview_point);
		txt_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(middle_path)) {
                    // A fresh layout for each tap, so every dialog gets views of its own.
                    _view = LayoutInflater.from(c).inflate(R.layout.bigimage_new, null);
                    // lv is pointed at the new layout's image view before getImg, because getImg
                    // loads into lv and not into its imageView argument.
                    lv = (ImageView) _view.findViewById(R.id.image);
                    getImg(lv, middle_path,"bmiddle_");
                    CustomDialog.getDialog((Activity)c, _view,R.style.dialoga);
                }
            }
        });
   }

	private void getImg(ImageView imageView, String url, String type) {
        if ("".equals(url) || url == null)
            return;

        ShareApplication.mImageWorker.loadImage(url, lv, null);
        lv.setVisibility(View.VISIBLE);
    }
    public boolean isThumb = true;
    String middle_path = "";
    String bmiddle_Bitmap;

    public void setImg(String Thumbnail, String bmiddle) {
        this.middle_path = bmiddle;
				
        // A null bmiddle becomes "", the value the tap handler tests, so a view with no larger
        // image ignores taps.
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
			// Looks for the child of lv tagged with the message's URL. When no view carries that
			// tag, the message has no effect.
			View v = lv.findViewWithTag(dt.url);
			if (v != null) {
				((ImageView) v).setImageDrawable(dt.bit);
				v.setVisibility(View.VISIBLE);
			}

		}
	};
	View _view;
}
