/*
 * Settings screen that sends each tapped row to its own activity, finishes on the back controls,
 * or clears cached data. onCreate loads the layout, reads the stored "set_user" value into uid and
 * wires the back button. onResume refreshes the text-size label from the "set_text" preference on
 * every return, so changes made in SettingSize show up. Clearing runs on a worker thread: it
 * deletes all DBHelper rows, recursively deletes the files under FileUtils.sdPath, then dismisses
 * the progress dialog and shows a toast.
 */
package com.rallevik.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.R;
import com.rallevik.settings.SettingFeedback;
import com.rallevik.settings.SettingSize;
import com.rallevik.settings.SettingVersion;
import com.rallevik.settings.SettingWeibo;
import com.utils.BaseActivity;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;

public class SettingActivity extends Activity implements View.OnClickListener{
	Intent intent;
	ImageView set_back;
	View set_back_logo;
	SharedPreferences sp;
	Vibrator vibrator;
	WebView wv;
	int size;
	String uid = "";
	boolean login = false;
	BaseActivity ba = null;
	Toast t;
	private AlertDialog ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		
		sp = getSharedPreferences("sharebind", MODE_PRIVATE);
		PerfHelper.getPreferences(this);
		uid = PerfHelper.getStringData("set_user");
		PerfHelper.getPreferences(this);
		set_back = (ImageView) findViewById(R.id.set_back);
		set_back.setOnClickListener(this);
	}

	private void initCacheText() {
		// size is reset so that repeated measurements do not add onto an earlier total.
		size = 0;
		getFilesInfo(FileUtils.sdPath);
	}

	/**
	 * Depth-first: a subdirectory is emptied before delete is called on it, because File.delete
	 * does not remove a non-empty directory. The root path itself is kept. A missing path or a
	 * non-directory gives null from listFiles, and nothing happens.
	 */
	private void deleteFilesInfo(String path) {
		File f = new File(path);
		File[] files = f.listFiles();
		if (null != files) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteFilesInfo(file.getAbsolutePath());
				}
				file.delete();
			}
		}
	}

	/**
	 * Adds the length of every entry to size, recursing into subdirectories; the directory
	 * entries' own length values are counted too.
	 */
	private void getFilesInfo(String path) {
		File f = new File(path);
		File[] files = f.listFiles();
		if (null != files) {
			for (File file : files) {
				if (file.isDirectory()) {
					getFilesInfo(file.getAbsolutePath());
				}
				size += file.length();
			}
		}
	}

	
	@Override
	protected void onResume() {
		TextView textsize = (TextView) findViewById(R.id.textsize);
		String text = PerfHelper.getStringData("set_text");
		// "m" shows 中 and "b" shows 大; any other value, including an unset preference, shows 小.
		if("m".equals(text)){
			textsize.setText("中");
		}else if("b".equals(text)){
			textsize.setText("大");
		}else{
			textsize.setText("小");
		}
		super.onResume();
	}

	public void onClick(View v){
		int id = v.getId();
		// The ids are distinct, so at most one of these independent ifs matches a click.
		if(id == R.id.set_back || id == R.id.content_logo){
			finish();
		}
		if (id == R.id.setting_suggest){
        	intent = new Intent();
			intent.setClass(this, SettingFeedback.class);
        	startActivity(intent);
		}
		if (id == R.id.setting_txt_size){
        	intent = new Intent();
			intent.setClass(this, SettingSize.class);
			startActivity(intent);
		}
		if (id == R.id.setting_collect){
        	intent = new Intent();
			// Passes INIT_PART 0 to FavoritesActivity.
			intent.putExtra("INIT_PART", 0);
			intent.setClass(this, FavoritesActivity.class);
			startActivity(intent);
		}
		if (id == R.id.setting_version){
        	intent = new Intent();
			intent.setClass(this, SettingVersion.class);
			startActivity(intent);
		}
		if (id == R.id.setting_cancel){
        	intent = new Intent();
			intent.setClass(this, SettingWeibo.class);
			startActivity(intent);
		}
		if (id == R.id.setting_clear){
			Utils.showProcessDialog(this, "正在删除数据...");
			// Deleting the database rows and files happens off the UI thread; the progress dialog
			// stays up until both finish.
			new Thread() {
				public void run() {
					DBHelper db = DBHelper.getDBHelper();
					db.deleteall();
					deleteFilesInfo(FileUtils.sdPath);
					Utils.dismissProcessDialog();
					Utils.showToast(R.string.setting_cleanup);
				};
			}.start();
		}
	}
	public void clearup(View v)
	{
	}

	/**
	 * Each key press vibrates for FinalVariable.timer. It then closes ad if it is showing,
	 * otherwise it finishes the screen. Returning false leaves the event unconsumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(FinalVariable.timer);
		if(ad != null && ad.isShowing()){
			ad.dismiss();
		}else{
			finish();
		}
		return false;
	}
}
