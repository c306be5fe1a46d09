/*
 * Robolectric tests of the edit screen, each built fresh by openEditor through MainActivity's
 * Gallery flow. addGhost taps a grid cell and runs pending main-looper work before it reads the
 * layout's last child. touch builds multi-finger MotionEvents and hands them to the ghost layout,
 * so each GhostView's own hit test decides which ghost takes a gesture. The tests cover the ghost
 * list toggle, the first-use overlay, dragging and pinching, the fade bar, removal, the ten-ghost
 * limit, and the saved and shared output.
 */
package com.selnedor.in.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.selnedor.in.photo.config.AppConfig;
import com.selnedor.in.photo.widget.GhostView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** The edit screen, opened through Gallery with a blue 60x40 photo. */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {

	/**
	 * Reassigned by openEditor before every test, and once more in the middle of a test.
	 */
	private EditPhotoActivity editor;
	private RelativeLayout ghostLayout;

	@Before
	public void openEditor() throws IOException {
		// A null orientation leaves the EXIF data alone, so the photo stays 60x40.
		editor = MainActivityTest.openFromGallery(MainActivityTest.start(), null);
		ghostLayout = editor.findViewById(R.id.ghostLayout);
	}

	private void click(int id) {
		editor.findViewById(id).performClick();
	}

	private int iconOf(int id) {
		// getCreatedFromResId gives the resource a drawable was loaded from, so button states are
		// compared as drawable ids.
		return shadowOf(((ImageView) editor.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the thumbnail at position in the ghost list; returns the ghost view added last. */
	private GhostView addGhost(int position) {
		GridView grid = editor.findViewById(R.id.ghostGridView);
		// The position is passed as both the item position and the item id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		// Runs anything the click posted to the main looper, so the new ghost is in the layout
		// before the last child is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (GhostView) ghostLayout.getChildAt(ghostLayout.getChildCount() - 1);
	}

	/** A touch event on the ghost layout, one x, y pair a finger. */
	private boolean touch(int action, float... xy) {
		// Each x, y pair is one finger. For example, 260, 160, 280, 180 gives two fingers with
		// pointer ids 0 and 1.
		int fingers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The result is whether the layout consumed the event. A false on ACTION_DOWN means that
		// no ghost's mapped bounds held the point.
		return ghostLayout.dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Each channel may differ by up to 12, because the saved file is a JPEG.
	 */
	private static void assertColor(int expected, int actual) {
		// JPEG moves each channel a little.
		assertEquals(Color.red(expected), Color.red(actual), 12);
		assertEquals(Color.green(expected), Color.green(actual), 12);
		assertEquals(Color.blue(expected), Color.blue(actual), 12);
	}

	@Test
	public void opensWithTheGhostListHiddenAndFilled() {
		// The photo is shown at the width of the 60x40 photo, unrotated.
		assertEquals(60, MainActivityTest.shownPhoto(editor).getWidth());
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.ghostListLinearLayout).getVisibility());
		GridView grid = editor.findViewById(R.id.ghostGridView);
		assertEquals(AppConfig.ghostImages.length, grid.getChildCount());
		// Cell 1 must show the drawable named ghostPrefix + 2, so the names count from 1 while
		// positions count from 0.
		assertEquals(editor.getResources().getIdentifier(AppConfig.ghostPrefix + 2, "drawable", editor.getPackageName()),
				shadowOf(((ImageView) grid.getChildAt(1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void addShowsTheListAndPutsTheTappedGhostOnThePhoto() throws IOException {
		// Each press of Add flips both the list's visibility and the button's icon.
		click(R.id.btnAdd);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.ghostListLinearLayout).getVisibility());
		assertEquals(R.drawable.edit_btn_add2, iconOf(R.id.btnAdd));
		click(R.id.btnAdd);
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.ghostListLinearLayout).getVisibility());
		assertEquals(R.drawable.edit_btn_add1, iconOf(R.id.btnAdd));

		GhostView ghost = addGhost(1);
		assertEquals(1, ghostLayout.getChildCount());
		// sameAs compares pixels, so tapping position 1 must put ghost2's picture on the photo.
		assertTrue(ghost.getBitmap().sameAs(BitmapFactory.decodeResource(editor.getResources(), R.drawable.ghost2)));

		// The teaching overlay shows after the first ghost ever, until tapped, and not again.
		View teach = editor.findViewById(R.id.firstTeachView);
		assertEquals(View.VISIBLE, teach.getVisibility());
		teach.performClick();
		assertEquals(View.INVISIBLE, teach.getVisibility());
		addGhost(2);
		assertEquals(View.INVISIBLE, teach.getVisibility());
		// openEditor builds a new main screen and editor. The overlay staying hidden shows that
		// the first-ghost state lasts beyond one editor.
		openEditor();
		addGhost(0);
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.firstTeachView).getVisibility());
	}

	@Test
	public void touchSelectsDragsAndScalesTheGhostUnderTheFinger() {
		GhostView first = addGhost(0);
		// Both ghosts start with an identity matrix at the top left, so 50, 50 falls inside the
		// first.
		assertTrue(touch(MotionEvent.ACTION_DOWN, 50, 50));
		// Move minus down gives 250 - 50 and 150 - 50, the translation 200, 100 checked below.
		touch(MotionEvent.ACTION_MOVE, 250, 150);
		touch(MotionEvent.ACTION_UP, 250, 150);
		Matrix expected = new Matrix();
		expected.setTranslate(200, 100);
		assertEquals(expected, first.getGhostMatrix());

		// The second ghost lies over the top left corner; a pinch beside it reaches the first.
		GhostView second = addGhost(1);
		// This point lies inside the moved first ghost but outside the second, which lies on top.
		// The second refuses the touch, so the first is selected.
		touch(MotionEvent.ACTION_DOWN, 260, 160);
		// GhostView does nothing on a pointer-down. The next two-finger MOVE restarts its gesture
		// because the pointer count changed from 1 to 2.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 260, 160, 280, 180);
		// The gesture restarts at the midpoint 270, 170 with a finger distance of hypot(20, 20).
		// The scale is therefore 1.
		touch(MotionEvent.ACTION_MOVE, 260, 160, 280, 180);
		// The distance is now hypot(60, 60), three times the start, so the ghost scales by 3 about
		// 270, 170.
		touch(MotionEvent.ACTION_MOVE, 240, 140, 300, 200);
		expected.postScale(3, 3, 270, 170);
		float[] want = new float[9], got = new float[9];
		expected.getValues(want);
		first.getGhostMatrix().getValues(got);
		// The scale is a ratio of two hypot results, so the values are compared within 0.01.
		assertArrayEquals(want, got, 0.01f);
		assertTrue(second.getGhostMatrix().isIdentity());
		// No ghost covers 10, 400, and the layout does not take the touch itself.
		assertFalse(touch(MotionEvent.ACTION_DOWN, 10, 400));

		// The first is selected now: Remove takes it away.
		click(R.id.btnRemove);
		// The down at 260, 160 selected the first ghost, so Remove leaves only the second.
		assertEquals(1, ghostLayout.getChildCount());
		assertSame(second, ghostLayout.getChildAt(0));
	}

	@Test
	public void setShowsTheBarThatFadesTheSelectedGhost() {
		GhostView ghost = addGhost(0);
		SeekBar bar = editor.findViewById(R.id.ghostSeekBar);
		click(R.id.btnSet);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(R.drawable.edit_btn_set2, iconOf(R.id.btnSet));
		// The bar's progress becomes the selected ghost's paint alpha one to one.
		bar.setProgress(100);
		assertEquals(100, ghost.getPaint().getAlpha());
		click(R.id.btnSet);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertEquals(R.drawable.edit_btn_set1, iconOf(R.id.btnSet));
	}

	@Test
	public void removeTakesTheSelectedGhostAwayAndSetThenAsksForOne() {
		addGhost(0);
		// With the only ghost selected, Remove empties the layout and shows the remove_ghost text.
		click(R.id.btnRemove);
		assertEquals(0, ghostLayout.getChildCount());
		assertEquals(editor.getString(R.string.remove_ghost), ShadowToast.getTextOfLatestToast());

		// With no ghost, Set leaves the bar hidden and shows the before_set text.
		click(R.id.btnSet);
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.ghostSeekBar).getVisibility());
		assertEquals(editor.getString(R.string.before_set), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tenGhostsAreTheMost() {
		for (int i = 0; i < 10; i++) {
			addGhost(0);
		}
		// An eleventh tap is refused with a warning, and the layout stays at ten.
		addGhost(1);
		assertEquals(10, ghostLayout.getChildCount());
		assertEquals(editor.getString(R.string.ghost_max_warn), ShadowToast.getTextOfLatestToast());

		// Clears the earlier toast, so the next check can only see the one that Add shows.
		ShadowToast.reset();
		click(R.id.btnAdd);
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.ghostListLinearLayout).getVisibility());
		assertEquals(editor.getString(R.string.ghost_max_warn), ShadowToast.getTextOfLatestToast());

		// The top ghost moves off; the one below it is removed, and Add opens the list again.
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		// All ten ghosts lie at the identity matrix. The topmost, the last added, takes the touch
		// and moves to 200, 100.
		touch(MotionEvent.ACTION_MOVE, 250, 150);
		// The point is now free of the moved ghost, so this down selects the ghost below it.
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		// One fewer than ten remain, so Add may show the list again.
		click(R.id.btnRemove);
		click(R.id.btnAdd);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.ghostListLinearLayout).getVisibility());
	}

	@Test
	public void saveStoresTheScreenSizedCompositionInTheGallery() {
		GhostView ghost = addGhost(1);
		// The matrix is set directly, and saving reads it without any touch or redraw.
		ghost.getGhostMatrix().setTranslate(100, 150);
		((SeekBar) editor.findViewById(R.id.ghostSeekBar)).setProgress(128);
		// Saving must run after the alpha is set, because the composition uses the ghost's own
		// paint.
		click(R.id.btnSave);
		assertEquals(editor.getString(R.string.saved_notifi), ShadowToast.getTextOfLatestToast());

		// With the collection Uri, dataPath reads the newest row's file, the picture just saved.
		Bitmap saved = BitmapFactory.decodeFile(
				MainActivityTest.dataPath(editor.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
		Display display = editor.getWindowManager().getDefaultDisplay();
		assertEquals(display.getWidth(), saved.getWidth());
		// The saved picture has the display's size, not the photo's 60x40.
		assertEquals(display.getHeight(), saved.getHeight());
		// 50, 50 lies outside the ghost at 100, 150, so only the blue photo shows there.
		assertColor(Color.BLUE, saved.getPixel(50, 50));
		// ghost2, a purple square from 10 to 110, half faded over the blue photo.
		int purple = ghost.getBitmap().getPixel(60, 60);
		// Ghost pixel 60, 60 lands on screen pixel 160, 210 after the translation 100, 150. With
		// alpha 128, about half of each channel comes from the ghost and half from the blue below,
		// which adds 255 only to blue.
		assertColor(Color.rgb(Color.red(purple) / 2, Color.green(purple) / 2, (Color.blue(purple) + 255) / 2),
				saved.getPixel(160, 210));

		// A media store that takes nothing: no crash, and no word of success.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			// insert returns null, as a store that takes no row would, and query returns no
			// cursor.
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		ShadowToast.reset();
		click(R.id.btnSave);
		// Shows that a failed insert ends the save without the saved toast.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void shareSendsTheStoredCompositionAndLeavesNoTemporaryFile() {
		addGhost(0);
		click(R.id.btnShare);
		Intent sent = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/*", sent.getType());
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		Bitmap shared = BitmapFactory.decodeFile(MainActivityTest.dataPath(editor.getContentResolver(), stream));
		assertEquals(editor.getWindowManager().getDefaultDisplay().getWidth(), shared.getWidth());
		// The saveFolder directory must exist, since list() would otherwise give null, and it must
		// hold no leftover file.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), AppConfig.saveFolder).list().length);
	}
}
