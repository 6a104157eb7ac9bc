/*
 * Opens an image, displays it, and converts a decoded TIFF to JPEG or PNG. A path arrives either
 * from the launching intent or from a picker result. TIFF paths are decoded on a worker thread
 * through the native TiffDecoder, which posts messages 1 and 2 to handler to show a progress
 * dialog and then display the bitmap, while other image types are loaded by Glide straight into
 * the view. Conversion goes through SaveDialog, whose result starts a second worker that
 * compresses the held bitmap and reports through handler2. Static fields share the file name,
 * quality and image details with SaveDialog and ImageInfo.
 */
package com.evlatec.TiffFactory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.bumptech.glide.Glide;
import com.tiffdecoder.TiffDecoder;

import java.io.File;
import java.io.FileOutputStream;

public class MyActivity extends Activity {
	/**
	 * Base name for the converted file, built from the TIFF name and possibly replaced in
	 * SaveDialog; static so both activities read and write the same value.
	 */
	static String saveFileName;
	ZoomImageView iv;
	String path;
	String savePath;
	/**
	 * Decoded TIFF pixels; null after a failed decode, which the handler reports as failure and
	 * the conversion branch refuses.
	 */
	Bitmap bitmapLoad;
	/**
	 * Quality handed to Bitmap.compress; SaveDialog's seek bar overwrites it on every change.
	 */
	static int quality = 90;
	/**
	 * Details of the last decoded TIFF shown by ImageInfo; width is reset to 0 on a failed decode,
	 * and 0 blocks the image-info action.
	 */
	static int width = 0,height = 0,bytes = 0;
	static String config = "";
	ProgressDialog progressDialog;
	AppUpdateInfo Info;
	LinearLayout ll_hint,ll_items;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		iv = findViewById(R.id.iv);
		ll_hint = findViewById(R.id.ll_hint);
		ll_items = findViewById(R.id.ll_items);
		Intent intent = getIntent();
		// A launch carrying a data URI opens that file; a plain launch goes straight to the update
		// check.
		if (intent.getData() != null){
			final Uri uri = intent.getData();
			path = uri.getPath();
			if (!path.isEmpty()){
				// Dispatch is by substring of the path, so both /x/a.tif and /x/a.tiff take the
				// TIFF branch.
				if (path.contains(".tif")){
					// Slices from after the last slash to before the last dot: /sdcard/scan.tif
					// gives "scan_convert".
					saveFileName = path.substring(path.lastIndexOf('/') + 1,path.lastIndexOf('.')) + "_convert";
					try{
						// Decoding runs off the UI thread, so every view change goes through
						// handler instead of being made here.
						new Thread(){
							@Override
							public void run() {
								super.run();
								Message message = new Message();
								// what=1 makes handler show the progress dialog before the slow
								// native work starts.
								message.what = 1;
								handler.sendMessage(message);
								try {
									// The getters take no file argument, so they read what
									// nativeTiffOpen last opened; close is called only after the
									// bitmap is built.
									TiffDecoder.nativeTiffOpen(path);
									int[] pixels = TiffDecoder.nativeTiffGetBytes();
									Log.e("Bytes","" + pixels.length);
									width = TiffDecoder.nativeTiffGetWidth();
									height = TiffDecoder.nativeTiffGetHeight();
									bytes = TiffDecoder.nativeTiffGetLength();
									// createBitmap reads one ARGB int per pixel row by row, so
									// pixels must hold at least width*height entries, e.g. 307200
									// for 640×480, or it throws and the catch below runs.
									bitmapLoad = Bitmap.createBitmap(pixels,TiffDecoder.nativeTiffGetWidth(),TiffDecoder.nativeTiffGetHeight(), Bitmap.Config.ARGB_8888);
									config = bitmapLoad.getConfig().toString();
									TiffDecoder.nativeTiffClose();
								} catch (Exception e) {
									// Any caught decode failure leaves a null bitmap and width 0,
									// which blocks both conversion and the info screen.
									bitmapLoad = null;
									width = 0;
								}
								// what=2 is sent after success or a caught failure, so the
								// progress dialog gets dismissed either way.
								Message message1 = new Message();
								message1.what = 2;
								handler.sendMessage(message1);
							}
						}.start();
					}catch (Exception e){
						// Only failures creating or starting the thread land here; errors inside
						// run are handled there.
						Toast.makeText(this, "打开失败", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}else if (path.contains(".jpg") || path.contains(".jpeg") || path.contains(".png") || path.contains(".gif")){
					ll_hint.setVisibility(View.GONE);
					// Non-TIFF images bypass the decoder, so bitmapLoad and the size fields keep
					// whatever the last TIFF decode left.
					Glide.with(this.getApplicationContext()).load(uri).into(iv);
				}else Toast.makeText(this, "请选择正确的图片文件格式！", Toast.LENGTH_LONG).show();
			}
		}
		// The update check runs on every creation; its answer arrives in MyCPCheckUpdateCallback.
		BDAutoUpdateSDK.cpUpdateCheck(this,new MyCPCheckUpdateCallback());

	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1:
					progressDialog = ProgressDialog.show(MyActivity.this, "", "打开中...");
					break;
				case 2:
					// The toast shows the path on success; the hint layout reappears only when
					// nothing was decoded.
					Toast.makeText(MyActivity.this, bitmapLoad == null ? "打开失败" : path, Toast.LENGTH_LONG).show();
					iv.setImageBitmap(bitmapLoad);
					// progressDialog exists here because the worker sends message 1 before message
					// 2 to this same handler, which delivers them in order.
					progressDialog.dismiss();
					ll_items.setVisibility(View.INVISIBLE);
					if (bitmapLoad == null) ll_hint.setVisibility(View.VISIBLE);
					else ll_hint.setVisibility(View.GONE);
					break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1:
					progressDialog = ProgressDialog.show(MyActivity.this, "", "转换中...");
					break;
				case 2:
					progressDialog.dismiss();
					new AlertDialog.Builder(MyActivity.this)
							.setTitle(savePath == null ? "转换失败" : "转换完成")
							.setMessage(savePath == null ? "保存失败" : "已保存在\n" + savePath)
							.setPositiveButton("好的", null)
							.show();
					break;
			}
		}
	};
	/**
	 * Looks up versionName of this app's own package through the application context, falling back
	 * to "Unknown" if the lookup fails.
	 */
	public String getVersionName(Context context) {   //获取版本号
		String versionName = null;
		try {
			PackageInfo pi = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "Unknown";
		}
		return versionName;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 4 are the cases dispatched in onMenuItemSelected: pick file, convert,
		// image info, about.
		menu.add(0,1,1,"打开...");
		menu.add(0,2,2,"转换格式");
		menu.add(0,3,3,"图片信息");
		menu.add(0,4,4,"关于");
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Each case repeats a button handler below; request codes 1 and 2 route the answers to
		// onActivityResult.
		switch (item.getItemId()){
			case 1:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("file/tiff");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent,1);
				break;
			case 2:
				Intent intent1 = new Intent(this,SaveDialog.class);
				startActivityForResult(intent1,2);
				break;
			case 3:
				// width is nonzero only after a successful TIFF decode, so the info screen never
				// shows empty values.
				if (width != 0){
					Intent intent2 = new Intent(this,ImageInfo.class);
					startActivity(intent2);
				}else Toast.makeText(this, "未打开图片！", Toast.LENGTH_LONG).show();
				break;
			case 4:
				Intent intent3 = new Intent(this,Help.class);
				startActivity(intent3);
				break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is never checked; a null data intent is what marks a cancelled pick or a
		// cancelled SaveDialog.
		switch (requestCode){
			case 1:
				if (data!=null){
					Uri uri = data.getData();
					path = uri.getPath();
					Log.e("Path",path);
					// Same decode flow as in onCreate, started from a picked file instead of the
					// launch intent.
					if (path.contains(".tif")){
						saveFileName = path.substring(path.lastIndexOf('/') + 1,path.lastIndexOf('.')) + "_convert";
						try{
							new Thread(){
								@Override
								public void run() {
									super.run();
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
									try {
										TiffDecoder.nativeTiffOpen(path);
										int[] pixels = TiffDecoder.nativeTiffGetBytes();
										Log.e("Bytes","" + pixels.length);
										width = TiffDecoder.nativeTiffGetWidth();
										height = TiffDecoder.nativeTiffGetHeight();
										bytes = TiffDecoder.nativeTiffGetLength();
										bitmapLoad = Bitmap.createBitmap(pixels,TiffDecoder.nativeTiffGetWidth(),TiffDecoder.nativeTiffGetHeight(), Bitmap.Config.ARGB_8888);
										config = bitmapLoad.getConfig().toString();
										TiffDecoder.nativeTiffClose();
									} catch (Exception e) {
										bitmapLoad = null;
										width = 0;
									}
									Message message1 = new Message();
									message1.what = 2;
									handler.sendMessage(message1);
								}
							}.start();
						}catch (Exception e){
							Toast.makeText(this, "打开失败", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}else if (path.contains(".jpg") || path.contains(".jpeg") || path.contains(".png") || path.contains(".gif")){
						ll_hint.setVisibility(View.GONE);
						// This path also hides the item row, which may still be open from the
						// button that started the pick.
						ll_items.setVisibility(View.INVISIBLE);
						Glide.with(this.getApplicationContext()).load(uri).into(iv);
					}else Toast.makeText(this, "请选择正确的图片文件格式！", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				if (data!=null){
					// ".jpg" or ".png" from SaveDialog, or null if no format button was checked.
					final String format = data.getStringExtra("Format");
					// Conversion needs a bitmap decoded from the current path, so that path must be a TIFF.
					if (bitmapLoad != null && path.contains(".tif")){
						// Swaps the last path segment for saveFileName plus format:
						// /sdcard/scan.tif with "scan_convert" and ".png" gives
						// /sdcard/scan_convert.png.
						savePath = path.replace(path.substring(path.lastIndexOf('/')+1,path.length()),saveFileName + format);
						Log.e("savePath",savePath);
						try{
							new Thread(){
								@Override
								public void run() {
									super.run();
									Message message = new Message();
									message.what = 1;
									// Conversion reuses the progress-dialog protocol, through
									// handler2 instead of handler.
									handler2.sendMessage(message);
									File saveFile = new File(savePath);
									FileOutputStream fileOutputStream;
									try {
										fileOutputStream = new FileOutputStream(saveFile);
										// write the data in the format the user chose
										Bitmap.CompressFormat compressFormat = ".png".equals(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
										// A false return from compress means the bitmap was not
										// written, so savePath is nulled and handler2 reports
										// failure; PNG ignores quality.
										if (!bitmapLoad.compress(compressFormat,quality,fileOutputStream)) savePath = null;
										fileOutputStream.close();
									} catch (Exception e) {
										e.printStackTrace();
										// An exception opening, writing or closing the file leads
										// to the same failure report.
										savePath = null;
									}
									Message message1 = new Message();
									message1.what = 2;
									handler2.sendMessage(message1);
								}
							}.start();
						}catch (Exception e){
							e.printStackTrace();
						}
					}else Toast.makeText(this, "图片为空！", Toast.LENGTH_LONG).show();
				}
				break;
		}
	}
	/**
	 * Opens the same picker as menu item 1; the answer returns to onActivityResult as request 1.
	 */
	public void Menu(View v){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("file/tiff");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent,1);
	}
	/**
	 * Toggles the item row with a fade; INVISIBLE rather than GONE keeps its space in the layout.
	 */
	public void CreateMenu(View v){
		if (ll_items.getVisibility() == View.INVISIBLE){
			ll_items.setVisibility(View.VISIBLE);
			ll_items.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		}else {
			ll_items.setVisibility(View.INVISIBLE);
			ll_items.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		}
	}
	/**
	 * Identical to Menu, wired to a different button.
	 */
	public void Open(View v){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("file/tiff");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent,1);
	}
	/**
	 * SaveDialog's answer comes back as request 2 and starts the conversion.
	 */
	public void Convert(View v){
		Intent intent1 = new Intent(this,SaveDialog.class);
		startActivityForResult(intent1,2);
	}
	/**
	 * Same gate as menu item 3: width 0 means no TIFF is loaded.
	 */
	public void ImageInfo(View v){
		if (width != 0){
			Intent intent2 = new Intent(this,ImageInfo.class);
			startActivity(intent2);
		}else Toast.makeText(this, "未打开图片！", Toast.LENGTH_LONG).show();
	}
	public void About(View v){
		Intent intent3 = new Intent(this,Help.class);
		startActivity(intent3);
	}
	/**
	 * A non-empty install path means a package is already downloaded and is installed at once;
	 * otherwise, if update info exists, a dialog offers a download through DownLoad or explains
	 * how to check later. When both arguments are null nothing happens.
	 */
	private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback{

		@Override
		public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall) {
			if (appUpdateInfoForInstall != null && !TextUtils.isEmpty(appUpdateInfoForInstall.getInstallPath())){
				BDAutoUpdateSDK.cpUpdateInstall(MyActivity.this.getApplicationContext(),appUpdateInfoForInstall.getInstallPath());
			} else if (appUpdateInfo != null){
				Info = appUpdateInfo;
				Toast.makeText(MyActivity.this, "有新版本可更新！", Toast.LENGTH_LONG).show();
				new AlertDialog.Builder(MyActivity.this)
						.setTitle("版本更新！")
						.setMessage("当前版本:" + getVersionName(MyActivity.this)
								+ " → 最新版本:" + Info.getAppVersionName()
								+ "\n更新日志:\n" + Info.getAppChangeLog().replace("<br>","\n"))
						.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Intent intent = new Intent(MyActivity.this,DownLoad.class);
								startActivity(intent);
							}
						})
						.setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								new AlertDialog.Builder(MyActivity.this)
										.setTitle("升级提示")
										.setMessage("可在“关于”-“检查升级”中手动检查升级。")
										.setPositiveButton("我知道了", null)
										.show();
							}
						})
						.show();
			}
		}
	}
}
