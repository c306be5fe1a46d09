/*
 * Tests the main screen and provides helpers that EditPhotoActivityTest reuses. openFromGallery
 * inserts a blue 60x40 photo through Robolectric's media provider and can write an EXIF
 * orientation into the file behind that row. pick then clicks Gallery, checks the GET_CONTENT
 * request, answers it with the Uri, and builds the EditPhotoActivity from the intent the main
 * screen starts. The tests also check the buttons, Back, rotation handling and the camera flow.
 */
package com.selnedor.in.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.selnedor.in.photo.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The main screen, and the photo it hands to the edit screen; Robolectric's media provider holds the gallery. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the activity that the manifest's launcher intent resolves to: the README's start command. */
	static MainActivity start() {
		// The launch intent comes from the installed manifest, so the test fails if the launcher
		// points anywhere but MainActivity.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.selnedor.in.photo");
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		// setup runs the activity through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	static Bitmap bluePhoto() {
		// The photo is wider than tall, so a 90 degree EXIF rotation shows up as 40x60.
		Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		return photo;
	}

	static void writeBluePhoto(File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			bluePhoto().compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	static void setOrientation(String path, String exifOrientation) throws IOException {
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
		// saveAttributes writes the changed tag back into the file itself.
		exif.saveAttributes();
	}

	/** The file behind a media Uri, or behind the newest picture of the collection. */
	static String dataPath(ContentResolver resolver, Uri uri) {
		try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
			// moveToLast picks the only row for an item Uri, or the last row for a collection Uri.
			cursor.moveToLast();
			return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
		}
	}

	/** Gallery, answered with the blue photo from the media provider; returns the edit screen that opens. */
	static EditPhotoActivity openFromGallery(MainActivity main, String exifOrientation) throws IOException {
		ContentResolver resolver = main.getContentResolver();
		// insertImage returns the new row's Uri as a string.
		Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(resolver, bluePhoto(), "photo", null));
		if (exifOrientation != null) {
			// The EXIF tag goes into the file behind the row, which dataPath finds through its
			// DATA column.
			setOrientation(dataPath(resolver, uri), exifOrientation);
		}

		return pick(main, uri);
	}

	/** Gallery, answered with uri; returns the edit screen that opens. */
	static EditPhotoActivity pick(MainActivity main, Uri uri) {
		main.findViewById(R.id.btnGallery).performClick();
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		assertEquals("image/*", asked.getType());
		// Delivers RESULT_OK with uri as data, as an answer to the same request.
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));

		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
		// Robolectric only records started activities, so the edit screen is built here from the
		// recorded intent.
		return Robolectric.buildActivity(EditPhotoActivity.class, edit).setup().get();
	}

	static Bitmap shownPhoto(EditPhotoActivity editor) {
		// This cast fails unless the view shows a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.oriPicView)).getDrawable()).getBitmap();
	}

	@Test
	public void startShowsTheThreeButtons() {
		MainActivity main = start();
		assertNotNull(main.findViewById(R.id.btnGallery));
		assertNotNull(main.findViewById(R.id.btnCamera));
		assertNotNull(main.findViewById(R.id.btnTop));
	}

	@Test
	public void topShowsAdsAndTheScreenStays() {
		MainActivity main = start();
		main.findViewById(R.id.btnTop).performClick();
		assertFalse(main.isFinishing());
		// Top must neither close the screen nor start another activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backClosesTheScreen() {
		MainActivity main = start();
		main.onBackPressed();
		// The screen is only marked finishing once pending main-looper messages have run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void galleryOpensTheRotatedPhotoInTheEditScreen() throws IOException {
		// EXIF orientation 6 means rotate 90 degrees clockwise, so the 60x40 photo is shown as
		// 40x60.
		EditPhotoActivity editor = openFromGallery(start(), "6");
		Bitmap shown = shownPhoto(editor);
		assertEquals(40, shown.getWidth());
		assertEquals(60, shown.getHeight());
		// A photo taller than wide locks the editor to portrait. The unrotated camera photo
		// further down locks it to landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, editor.getRequestedOrientation());

		// A file Uri has no DATA row: its own path gives the EXIF.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		writeBluePhoto(file);
		setOrientation(file.getPath(), "6");
		// With a file Uri, the path itself is read, and the rotation still applies.
		assertEquals(40, shownPhoto(pick(start(), Uri.fromFile(file))).getWidth());
	}

	@Test
	public void cameraOpensTheCapturedPhotoInTheEditScreen() throws IOException {
		// The controller is kept so the same activity can be recreated later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.btnCamera).performClick();
		Intent asked = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		// The screen is rebuilt while the camera app is in front.
		MainActivity main = controller.recreate().get();
		// The camera is asked to write into a file in saveFolder named IMG_, then eight digits, an
		// underscore and six digits.
		File file = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(AppConfig.saveFolder, file.getParentFile().getName());
		assertTrue(file.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));

		// Nothing written: nothing opens, the newest start is still the camera's.
		shadowOf(main).callOnActivityResult(200, Activity.RESULT_CANCELED, null);
		// A cancelled result starts nothing, so the camera intent is still the newest one
		// recorded.
		assertSame(asked, shadowOf(main).getNextStartedActivity());

		writeBluePhoto(file);
		// The result carries no Uri, so the recreated screen must still know the file it asked the
		// camera to fill.
		shadowOf(main).callOnActivityResult(200, Activity.RESULT_OK, null);
		EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(60, shownPhoto(editor).getWidth());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, editor.getRequestedOrientation());
	}

	@Test
	public void cameraWithoutCameraAppToasts() {
		// With checkActivities on, starting an intent that no activity resolves throws, and the
		// screen answers with a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MainActivity main = start();
		main.findViewById(R.id.btnCamera).performClick();
		assertEquals("No Camera App!", ShadowToast.getTextOfLatestToast());
	}
}
