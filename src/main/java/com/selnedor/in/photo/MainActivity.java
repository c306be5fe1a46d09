/*
 * Start screen that gets a photo from the gallery (request 100) or the camera (request 200),
 * decodes it into the static sourceBitmap, reads its EXIF orientation and starts EditPhotoActivity
 * with that angle as "mDegree". The camera path writes into a file named by createImageFile; its
 * Uri is kept in cameraImageUri and in the saved instance state, so the result can still be found
 * if this activity is rebuilt. readExifRotation fills the exifOrientation and rotationDegree
 * fields, which onActivityResult reads right after the call. onCreate also sets up the ad
 * configuration, a banner and push messaging.
 */
package com.selnedor.in.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.funnyeasy.lib.AdConfig;
import com.funnyeasy.lib.AdHelper;
import com.funnyeasy.lib.AdManager;
import com.funnyeasy.lib.MyPushIntentService;
import com.funnyeasy.lib.PrefsUtil;
import com.selnedor.in.photo.config.AppConfig;
import com.selnedor.in.photo.util.ImageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.MobileCore;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {
	/**
	 * Static handoff to EditPhotoActivity, which reads it in its onCreate; each new pick replaces
	 * it, and a gallery tap releases the old one first.
	 */
	public static Bitmap sourceBitmap;

	private ImageButton galleryButton, cameraButton;
	/**
	 * Target of the camera capture; it has to last until onActivityResult, so it is also written
	 * in onSaveInstanceState.
	 */
	private Uri cameraImageUri;

	private AdManager lifecycleHelper;

	private ImageButton topButton = null;
	
	private AdView adView;

	static {
		AdConfig.dirName = ".libsmart";

		AdConfig.adIdOne = "YOUR_AD_ID_ONE";
		AdConfig.adIdTwo = "YOUR_AD_ID_TWO";

		AdConfig.appName = "Sample Free App";

		AdConfig.debugEnabled = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Built first; every early return below drops it without starting the editor.
		Intent intent = new Intent(this, EditPhotoActivity.class);

		// The gallery path needs RESULT_OK, so a cancelled pick or a null data intent starts
		// nothing.
		if (Activity.RESULT_OK == resultCode && 100 == requestCode) {
			if (data == null) {
		    	return;
		    }
			
			sourceBitmap = ImageUtils.loadBitmap(this, data.getData());
			
		    Uri selectedImage = data.getData();
		    String[] filePathColumn = { MediaStore.Images.Media.DATA };
		    		
		    // The file path in the DATA column is used for the EXIF read. When there is no cursor,
		    // row or column, or the path is null, the Uri's own path is used instead.
		    Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
		    int column_index = (cursor == null) ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		    String path = (column_index != -1 && cursor.moveToFirst()) ? cursor.getString(column_index) : null;
		    
		    readExifRotation((path != null) ? path : selectedImage.getPath());
		    
		    intent.putExtra("mDegree", rotationDegree);
		} else if (200 == requestCode) {
			// The camera path does not check resultCode; File.length() is 0 both for an empty file
			// and for one that doesn't exist, so a cancelled capture returns at the test below.
			File imageFile = new File(cameraImageUri.getPath());
			// Android creates the file, empty, when it hands the Uri to the camera app.
			if (imageFile.length() == 0) {
				return;
			}
			sourceBitmap = BitmapFactory.decodeFile(cameraImageUri.getPath());
			
			readExifRotation(cameraImageUri.getPath());
			
			intent.putExtra("mDegree", rotationDegree);
		} else {
			return;
		}
		
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back is not passed to super, so the activity does not finish here; instead message 3
		// goes to lifecycleHelper's handler.
		lifecycleHelper.getHandler().sendEmptyMessage(3);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("cameraImageUri", cameraImageUri);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_main);
		// Kept across a rebuild of this screen while the camera app is in front.
		if (savedInstanceState != null) {
			cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
		}
		
		galleryButton = this.findViewById(R.id.btnGallery);
		galleryButton.setOnClickListener(buttonListener);
		
		cameraButton = this.findViewById(R.id.btnCamera);
		cameraButton.setOnClickListener(buttonListener);
		
		topButton = this.findViewById(R.id.btnTop);
		topButton.setOnClickListener(buttonListener);

		lifecycleHelper = new AdManager(this);

		PrefsUtil.init(this);

		/** admob */
		LinearLayout layout = findViewById(R.id.adlayout);
		adView = new AdView(this);
		adView.setAdUnitId(AdConfig.adUnitPrefix + "/YOUR_MAIN_BANNER_ID");
		adView.setAdSize(AdSize.g);
		layout.addView(adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void b() {
				super.b();
				layout.setVisibility(View.VISIBLE);
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);

		PushAgent.getInstance(this).onAppStart();

		if (AdConfig.debugEnabled) {
			Log.v("MainActivity", "uutoken = " + UmengRegistrar.getRegistrationId(this));
		}
	}

	@Override
	protected void onPause() {
		com.umeng.a.c.a(this);
		adView.b();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.c.b(this);
		lifecycleHelper.onActivityResume();
		adView.c();
	}

	private OnClickListener buttonListener = new OnClickListener() {
		
		public void onClick(View v) {
			if (v.getId() == R.id.btnGallery) {
				ImageUtils.releaseBitmap(sourceBitmap);
				Intent intentFromGallery = new Intent();
		        intentFromGallery.setType("image/*");
		        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		        startActivityForResult(intentFromGallery, 100);
			} else if (v.getId() == R.id.btnCamera) {
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A fresh timestamped file on each tap; names have second precision, so two taps
				// in the same second give the same path.
				cameraImageUri = Uri.fromFile(createImageFile());
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
	            try {
	                startActivityForResult(intentFromCapture, 200);
	            } catch (ActivityNotFoundException e) {
	                Toast.makeText(MainActivity.this, "No Camera App!", Toast.LENGTH_SHORT).show();
	            } catch (NullPointerException e) {

	            }
			} else if (v.getId() == R.id.btnTop) {
				MobileCore.showInterstitial(MainActivity.this, null);
				
				if (PrefsUtil.isAdAllowed(MainActivity.this)) {
					AdHelper instance = AdHelper.create(MainActivity.this, "YOUR_TOP_AD_ID");
					AdHelper.show(instance);
				}
			}
		}
	};

	private static File createImageFile() {
		File mediaStorageDir = null;
		try {
			mediaStorageDir = new File(
					android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppConfig.saveFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// mkdirs creates the whole chain of directories under the public Pictures directory.
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}
		// Gives names of the form IMG_yyyyMMdd_HHmmss.jpg, the same pattern the share step in
		// EditPhotoActivity uses.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
	}
	
	private int exifOrientation;
	private int rotationDegree;
	
	private void readExifRotation(String path) {
		// Both are reset first, so a failed read or a missing tag leaves rotation 0 rather than
		// the previous photo's value.
		exifOrientation = 0;
		rotationDegree = 0;
		
		ExifInterface exif = null;
	    try {
	        exif = new ExifInterface(path);
	    } catch (IOException e) {
	        // Catch errors in ignored in all cases;
	        // rotation will not be applied due to the exif being null.
	    }
	    
	    if (exif != null) {
	        // Getting the rotation attribute gives us an orientation, as opposed to a rotation. We have
	        // to then convert that into an angle from the orientation.

	    	exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
	        // -1 is the default for a missing tag, so rotationDegree stays 0.
	        if (exifOrientation == -1) return;

	        // Only the three plain rotations give a nonzero angle, for example
	        // ORIENTATION_ROTATE_90 gives 90; mirrored orientations fall to default and get 0, so
	        // no flip is applied.
	        switch (exifOrientation) {
	            case ExifInterface.ORIENTATION_UNDEFINED:
	                rotationDegree = 0;
	                break;
	            case ExifInterface.ORIENTATION_NORMAL:
	                rotationDegree = 0;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_90:
	                rotationDegree = 90;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_180:
	                rotationDegree = 180;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_270:
	                rotationDegree = 270;
	                break;
	            default:
	                rotationDegree = 0;
	                break;
	        }
	    }
	}
}
