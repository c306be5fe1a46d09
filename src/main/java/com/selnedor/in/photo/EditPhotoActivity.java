/*
 * Shows a photo handed over through MainActivity's static sourceBitmap, lets the user stack up to
 * ten ghost images on it, and saves or shares a flattened copy. onCreate rotates the photo by the
 * "mDegree" extra, picks the screen orientation from its shape, sizes the one-row picker grid and
 * sends all five buttons to one click listener. Picking a grid item fills the first empty slot of
 * the ghosts array and selects it, and selectedIndex then drives the remove button, the opacity
 * seek bar and the set button. composeResult draws the photo and every non-null ghost onto one
 * screen-sized bitmap, which save and share both use and then release.
 */
package com.selnedor.in.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.funnyeasy.lib.AdConfig;
import com.funnyeasy.lib.AdHelper;
import com.funnyeasy.lib.PrefsUtil;
import com.selnedor.in.photo.config.AppConfig;
import com.selnedor.in.photo.util.ImageUtils;
import com.selnedor.in.photo.widget.GhostAdapter;
import com.selnedor.in.photo.widget.GhostView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditPhotoActivity extends Activity {

	private ImageView originalImageView;
	/**
	 * Either the shared source bitmap itself or a rotated copy of it; composeResult stretches it
	 * to the screen size.
	 */
	private Bitmap photo;
	
	/**
	 * Read once in onCreate from the default display; composeResult uses them as the output size,
	 * so saved images have the screen's dimensions, not the photo's.
	 */
	private int screenWidth, screenHeight;

	private RelativeLayout ghostLayout;
	/**
	 * Ten fixed slots where null means free. Adds take the lowest free index and removes null out
	 * one slot, so live ghosts can have gaps between them.
	 */
	private GhostView[] ghosts = new GhostView[10];
	/**
	 * Slot used by remove, set and the seek bar; after a remove it can point at a null slot, which
	 * each of them checks before use.
	 */
	private int selectedIndex = 0;
	
	private ImageView addButton, removeButton, setButton, saveButton, shareButton;
	private SeekBar ghostSeekBar;
	private LinearLayout ghostListLayout;
	private GridView ghostGridView;

	/**
	 * Stays 0 until a ghost is first added, then is stored as 1, which limits the tutorial overlay
	 * to that single time.
	 */
	private int addGhostTimes;
	private ImageView teachView;
	
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.aty_editphoto);
		
		Display display = getWindowManager().getDefaultDisplay();
        screenWidth  = display.getWidth();
        screenHeight = display.getHeight();
        
        Bundle bundle = getIntent().getExtras();
	    // MainActivity always puts "mDegree" before starting this screen; a missing key reads as
	    // 0, meaning no rotation.
	    int mDegree = bundle.getInt("mDegree", 0);
        if(mDegree != 0) {
            Matrix matrix = new Matrix();
            // With a 90 or 270 rotation the width and height swap, so a 4000x3000 source becomes
            // 3000x4000 and the test below then chooses portrait.
            matrix.postRotate(mDegree);
            photo = Bitmap.createBitmap(MainActivity.sourceBitmap, 0, 0,  MainActivity.sourceBitmap.getWidth(),
            		 MainActivity.sourceBitmap.getHeight(), matrix, true);
        } else {
        	// No copy is made, so photo and MainActivity.sourceBitmap are the same object.
        	photo = MainActivity.sourceBitmap;
        }
        
		originalImageView = findViewById(R.id.oriPicView);
		originalImageView.setImageBitmap(photo);
		
		// Square photos go landscape because the test uses >=.
		if (photo.getWidth() >= photo.getHeight()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		addButton = findViewById(R.id.btnAdd);
		addButton.setOnClickListener(buttonListener);
		
		removeButton = findViewById(R.id.btnRemove);
		removeButton.setOnClickListener(buttonListener);
		
		setButton = findViewById(R.id.btnSet);
		setButton.setOnClickListener(buttonListener);
		
		saveButton = findViewById(R.id.btnSave);
		saveButton.setOnClickListener(buttonListener);
		
		shareButton = findViewById(R.id.btnShare);
		shareButton.setOnClickListener(buttonListener);
		
		ghostLayout = findViewById(R.id.ghostLayout);
		
		ghostSeekBar = findViewById(R.id.ghostSeekBar);
		ghostSeekBar.setVisibility(View.INVISIBLE);
		// 0 to 255 is the Paint alpha range, so progress is written straight into the ghost's
		// opacity.
		ghostSeekBar.setMax(255);
		ghostSeekBar.setOnSeekBarChangeListener(seekBarListener);
		
		ghostListLayout = findViewById(R.id.ghostListLinearLayout);
		ghostListLayout.setVisibility(View.INVISIBLE);
		
		ghostGridView = findViewById(R.id.ghostGridView);
		ghostGridView.setOnItemClickListener(ghostItemClickListener);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    
	    // 99dp per ghost image keeps every image in a single row; for example 6 images at density
	    // 2.0 give 99 * 6 * 2 = 1188 px, while each column is 92dp, leaving room for the 8 px
	    // spacing.
	    int length = (int)(99 * AppConfig.ghostImages.length * displayMetrics.density);
	    int columnW = (int)(92 * displayMetrics.density);
	    
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(length, LinearLayout.LayoutParams.MATCH_PARENT);
        ghostGridView.setLayoutParams(params);
        ghostGridView.setColumnWidth(columnW);
        ghostGridView.setHorizontalSpacing(8);
        ghostGridView.setStretchMode(GridView.NO_STRETCH);
        // One column per image makes the grid a single horizontal row.
        ghostGridView.setNumColumns(AppConfig.ghostImages.length);
        
        GhostAdapter adapter = new GhostAdapter(getApplicationContext());
        ghostGridView.setAdapter(adapter);
        
        SharedPreferences settings = getSharedPreferences("Database", MODE_PRIVATE);
    	addGhostTimes = settings.getInt("addGhostTimes", 0);
    	
    	teachView = findViewById(R.id.firstTeachView);
    	teachView.setOnClickListener(teachClickListener);

    	/** admob */
    	if (PrefsUtil.isAdAllowed(this)) {
			LinearLayout layout = findViewById(R.id.adlayout);
			adView = new AdView(this);
			adView.setAdUnitId(AdConfig.adUnitPrefix + "/YOUR_EDIT_BANNER_ID");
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
		}

        if (PrefsUtil.isAdAllowed(this)) {
        	AdHelper instance = AdHelper.create(this, "YOUR_EDIT_AD_ID");
	        AdHelper.show(instance);
        }
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.a();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.c.a(this);
		if (adView != null) {
			adView.b();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.c.b(this);
		if (adView != null) {
			adView.c();
		}
	}

	private OnClickListener teachClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			teachView.setVisibility(View.INVISIBLE);
		}
	};
	
	private OnItemClickListener ghostItemClickListener = new OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// The drawable is found by name: grid position 0 maps to ghostPrefix + "1", position 1
			// to ghostPrefix + "2", and so on.
			Bitmap ghostBitmap
			 = BitmapFactory.decodeResource(getResources(), 
			 getResources()
			 .getIdentifier(AppConfig.ghostPrefix + (position + 1), "drawable", getPackageName()));
			
			// Finds the lowest null slot; the warning only fires when the last index is reached
			// and still taken, that is when all ten are occupied.
			for (int i = 0; i < ghosts.length; i++) {
				if (ghosts[i] == null) {
					ghosts[i] = new GhostView(EditPhotoActivity.this, ghostBitmap, i);
					// Each ghost fills ghostLayout and is added after earlier ones, so it draws
					// above them.
					ghosts[i].setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					ghosts[i].setImageBitmap(ghostBitmap);
					ghostLayout.addView(ghosts[i]);
					// Selecting the new ghost pulls its paint alpha into the seek bar.
					selectGhost(i);
					// Only the very first add in the app's stored history shows the tutorial
					// overlay; every later add hides it.
					if (addGhostTimes == 0) {
						SharedPreferences settings = getSharedPreferences("Database", MODE_PRIVATE);
						Editor editor = settings.edit();
						editor.putInt("addGhostTimes", ++addGhostTimes);
						editor.commit();
						teachView.setVisibility(View.VISIBLE);
					} else {
						teachView.setVisibility(View.INVISIBLE);
					}
					break;
				} else {
					if (i == ghosts.length - 1) {
						showMaxWarning();
					}
				}
			}
		}
	};
	
	private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// setProgress in selectGhost also lands here, writing back the alpha just read, so
			// nothing changes in that case.
			if (ghosts[selectedIndex] != null) {
				ghosts[selectedIndex].getPaint().setAlpha(progress);
				ghosts[selectedIndex].invalidate();
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	private void showMaxWarning() {
		Toast.makeText(this, R.string.ghost_max_warn, Toast.LENGTH_SHORT).show();
    }

	/**
	 * Moves the selection and shows that ghost's opacity on the seek bar; for an empty slot the
	 * bar keeps its previous value.
	 */
	public final void selectGhost(int index) {
		selectedIndex = index;
		if (ghosts[selectedIndex] != null) {
			int alpha = ghosts[selectedIndex].getPaint().getAlpha();
			ghostSeekBar.setProgress(alpha);
		}
	}
	
	private OnClickListener buttonListener = new OnClickListener() {
		
		public void onClick(View v) {
			if (v.getId() == R.id.btnAdd) {
				// The picker toggles open and closed, and the add icon swaps between two drawables
				// to show which state it is in.
				if (ghostListLayout.getVisibility() == View.INVISIBLE) {
					// The ghost list opens unless all ten slots are occupied.
					for (int i = 0; i < ghosts.length; i++) {
						if (ghosts[i] == null) {
							break;
						}
						if (i == ghosts.length - 1) {
							showMaxWarning();
							return;
						}
					}
					ghostListLayout.setVisibility(View.VISIBLE);
					addButton.setImageResource(R.drawable.edit_btn_add2);
				} else {
					ghostListLayout.setVisibility(View.INVISIBLE);
					addButton.setImageResource(R.drawable.edit_btn_add1);
				}
			} else if (v.getId() == R.id.btnRemove) {
				// Freeing the slot lets the next add reuse it; selectedIndex still points here, so
				// set and the seek bar do nothing until another ghost is selected.
				if (ghosts[selectedIndex] != null) {
					ghostLayout.removeView(ghosts[selectedIndex]);
					ghosts[selectedIndex] = null;
					ghostSeekBar.setVisibility(View.INVISIBLE);
					setButton.setImageResource(R.drawable.edit_btn_set1);
					Toast.makeText(EditPhotoActivity.this, R.string.remove_ghost, Toast.LENGTH_SHORT).show();
				}
			} else if (v.getId() == R.id.btnSet) {
				if (ghosts[selectedIndex] == null) {				
					ghostSeekBar.setVisibility(View.INVISIBLE);
					setButton.setImageResource(R.drawable.edit_btn_set1);
					Toast.makeText(EditPhotoActivity.this, R.string.before_set, Toast.LENGTH_SHORT).show();
				} else {
					// With a ghost selected, the set button only toggles the opacity bar and its
					// icon.
					if (ghostSeekBar.getVisibility() != View.VISIBLE) {
						ghostSeekBar.setVisibility(View.VISIBLE);
						setButton.setImageResource(R.drawable.edit_btn_set2);
					} else {
						ghostSeekBar.setVisibility(View.INVISIBLE);
						setButton.setImageResource(R.drawable.edit_btn_set1);
					}
				}
			} else if (v.getId() == R.id.btnSave) {
				// Saving goes through the media store with saveFolder as the title; no file is
				// written here directly.
				Bitmap compose = composeResult();
				String url =  MediaStore.Images.Media.insertImage(getContentResolver(), compose, AppConfig.saveFolder, "");
				// insertImage returns null when the media store takes nothing.
				if (url != null) {
					url.split("/");
					Toast.makeText(EditPhotoActivity.this, R.string.saved_notifi, Toast.LENGTH_SHORT).show();
				}
				
				// The composed bitmap is released whether or not the insert succeeded.
				ImageUtils.releaseBitmap(compose);

				if (PrefsUtil.isAdAllowed(EditPhotoActivity.this)) {
					// The interstitial is shown only when checkAdShown returns false.
					if (!PrefsUtil.checkAdShown(EditPhotoActivity.this)) {
						AdHelper instance = AdHelper.create(EditPhotoActivity.this, "YOUR_EDIT_AD_ID");
						AdHelper.show(instance);
					}
				}
			} else if (v.getId() == R.id.btnShare) {
				
				Bitmap composeBitmap = composeResult();
				String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.saveFolder ;
				
				/** 将合成效果保存至SD卡中 */
				String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
				File dirFile = new File(dir);
				if(!dirFile.exists()){
					// mkdir creates only the last directory level under the external storage root.
					dirFile.mkdir();
				}
				File myCaptureFile = new File(dir + "/" + name);
				try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile))) {
					// JPEG at quality 100; a stream error is only printed and sharing goes on to
					// the insert step.
					composeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// 插入系统相册，获取分享用的Uri
				Uri uri = null;
				try {
					// insertImage copies the file into the media store; a null result makes
					// Uri.parse throw, which is caught, leaving uri null so no share intent is
					// started.
					uri = Uri
							.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
									myCaptureFile.getAbsolutePath(), null, null));
				} catch (Exception e) {
					
				}
				if (uri != null) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND).setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					intent.setType("image/*");
					startActivity(intent);
				}
				
				ImageUtils.releaseBitmap(composeBitmap);

				// The temporary file is deleted right after the share starts; the share target
				// gets the media store copy through uri.
				if (myCaptureFile.exists()) {
					myCaptureFile.delete();
				}

				if (PrefsUtil.isAdAllowed(EditPhotoActivity.this)) {
					PrefsUtil.checkAdShown(EditPhotoActivity.this);
				}
			}
		}
	};
	
	/**
	 * 合成最终结果
	 * @return Bitmap
	 */
	private Bitmap composeResult() {
		// ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 screen gives 1080 * 1920 * 4 =
		// 8,294,400 bytes per compose.
		Bitmap bgBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bgBitmap);
		RectF rect = new RectF(0, 0, screenWidth, screenHeight);
		// A null source rect draws the whole photo into the full screen rect, stretching it
		// without keeping its aspect ratio.
		canvas.drawBitmap(photo, null, rect, null);
		
		// Drawn in slot order, so lower indices end up underneath; each uses its own matrix and
		// paint, so position, scale and opacity match what is on screen.
		for (int i = 0; i < ghosts.length; i++) {
			if (ghosts[i] != null) {
				canvas.drawBitmap(ghosts[i].getBitmap(), ghosts[i].getGhostMatrix(), ghosts[i].getPaint());
			}
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return bgBitmap;
	}
}
