/*
 * Drives the drawing toolbar for the viewer: it looks up its buttons in the activity layout,
 * toggles its visibility, and keeps the toolbar icons in step with the current pen color and
 * weight. Color and weight picks go through bottom-aligned dialogs whose buttons send the new
 * value to the JavaScript interface and then update local state and the toolbar icon. Values
 * coming back from the page arrive through updateDrawingSetting, which is posted to the activity
 * handler. init must run before any other method, because every method dereferences the views it
 * looks up.
 */
package net.calmera.bookend.epubviewer.webview;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import net.calmera.bookend.epubviewer.R;
import net.calmera.bookend.epubviewer.data.DrawingSetting;
import net.calmera.bookendlib.Logput;

import org.json.JSONException;

public class DrawingToolbar {
	/**
	 * Owning activity; it supplies the views, the handler used for UI updates, and the JavaScript
	 * interface that carries every drawing command.
	 */
	private ViewerActivity mViewerActivity;

	/**
	 * Drawing Tool Bar Object.
	 */
	private LinearLayout mDrawingToolbar;
	private Button mDrawingCloseButton;
	private ImageButton mDrawingColorButton;
	private ImageButton mDrawingWeightButton;
	private Button mDrawingClearButton;

	/**
	 * Kept in fields so that the dialog buttons' listeners can dismiss whichever dialog was shown
	 * most recently.
	 */
	private AlertDialog mColorDialog;
	private AlertDialog mWeightDialog;

	/**
	 * Holds one of the hex strings from the color array; it is compared case-insensitively against
	 * the button values, so "#c0c0c0" and "#C0C0C0" count as the same color.
	 */
	private String mCurrentColor;
	private int mCurrentWeight;

	//@formatter:off
	private String CLOLR_NAME_ARRAY[] = {
			"#000000",	// black
			"#808080",	// gray
			"#C0C0C0",	// silver
			"#ffffff",	// white
			"#0000ff",	// blue
			"#000080",	// navy
			"#008080",	// teal
			"#008000",	// green
			"#00ff00",	// lime
			"#00ffff",	// aqua
			"#ffff00",	// yellow
			"#ff0000",	// red
			"#ff00ff",	// fuchsia
			"#808000",	// olive
			"#800080",	// purple
			"#800000"	// maroon
	};

	/**
	 * Parallel to the color name array: entry i is the icon for color i, so both arrays must keep
	 * the same order and length.
	 */
	private int COLOR_ICON_ID_ARRAY[] = {
			R.drawable.ep_color_000000,
			R.drawable.ep_color_808080,
			R.drawable.ep_color_c0c0c0,
			R.drawable.ep_color_ffffff,
			R.drawable.ep_color_0000ff,
			R.drawable.ep_color_000080,
			R.drawable.ep_color_008080,
			R.drawable.ep_color_008000,
			R.drawable.ep_color_00ff00,
			R.drawable.ep_color_00ffff,
			R.drawable.ep_color_ffff00,
			R.drawable.ep_color_ff0000,
			R.drawable.ep_color_ff00ff,
			R.drawable.ep_color_808000,
			R.drawable.ep_color_800080,
			R.drawable.ep_color_800000
	};

	/**
	 * Parallel to the weight icon array below; entry i of one matches entry i of the other.
	 */
	private int WEIGHT_VALUE_ARRAY[] = {
			1, 2, 10, 20, 30
	};

	private int WEIGHT_ICON_ID_ARRAY[] = {
			R.drawable.ep_point_1,
			R.drawable.ep_point_2,
			R.drawable.ep_point_3,
			R.drawable.ep_point_4,
			R.drawable.ep_point_5
	};
	//@formatter:on

	/**
	 * Initialize drawing tool bar.
	 */
	public void init(ViewerActivity activity) {
		// setup activity.
		mViewerActivity = activity;

		// setup toolbar
		mDrawingToolbar = (LinearLayout) activity
				.findViewById(R.id.ep_drawing_toolbar_layout);

		// setup each button.
		mDrawingCloseButton = (Button) mViewerActivity
				.findViewById(R.id.ep_drawing_close_button);
		mDrawingColorButton = (ImageButton) mViewerActivity
				.findViewById(R.id.ep_drawing_color_button);
		mDrawingWeightButton = (ImageButton) mViewerActivity
				.findViewById(R.id.ep_drawing_weight_button);
		mDrawingClearButton = (Button) mViewerActivity
				.findViewById(R.id.ep_drawing_clear_button);

		// set default color/weight.
		mCurrentColor = CLOLR_NAME_ARRAY[0];
		// Defaults are black and weight 2, the second entry, not the first.
		mCurrentWeight = WEIGHT_VALUE_ARRAY[1];

		// set event handler to each button.
		setEventHandler();

		// All views and listeners are set up before hiding, so the toolbar starts out gone until
		// show() is called.
		hide();
	}

	public void show() {
		mDrawingToolbar.setVisibility(View.VISIBLE);
	}

	public void hide() {
		mDrawingToolbar.setVisibility(View.GONE);
	}

	/**
	 * Only VISIBLE counts as shown; both INVISIBLE and GONE return false.
	 */
	public boolean isShown() {
		if (mDrawingToolbar.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	public void updateDrawingSetting(final DrawingSetting drawingSetting) {
		// Posted to the activity handler so the view changes run on that handler's thread,
		// whatever thread the caller is on; the setting is read when the runnable runs.
		mViewerActivity.getHandler().post(new Runnable() {
			@Override
			public void run() {

				if (drawingSetting.getColor() != null) {
					for (int index = 0; index < CLOLR_NAME_ARRAY.length; index++) {
						// find color index and update definition data
						// and tool bar UI.
						// case insensitive
						if (drawingSetting.getColor().compareToIgnoreCase(
								CLOLR_NAME_ARRAY[index]) == 0) {
							// Stores the array's own spelling rather than the incoming string, so
							// the case of mCurrentColor stays as the array has it. A color not
							// found in the array changes nothing.
							mCurrentColor = CLOLR_NAME_ARRAY[index];
							mDrawingColorButton
									.setImageResource(COLOR_ICON_ID_ARRAY[index]);
						}
					}
				}

				if (drawingSetting.getWeight() != null) {
					for (int index = 0; index < WEIGHT_VALUE_ARRAY.length; index++) {
						// getWeight() is a boxed value, and comparing it with an int unboxes it; a
						// weight outside {1, 2, 10, 20, 30} leaves the state and icon as they
						// were.
						if (drawingSetting.getWeight() == WEIGHT_VALUE_ARRAY[index]) {
							mCurrentWeight = WEIGHT_VALUE_ARRAY[index];
							mDrawingWeightButton
									.setImageResource(WEIGHT_ICON_ID_ARRAY[index]);
						}
					}
				}
			}
		});
	}

	/**
	 * Helper function of init() - Set Event handler to each button.
	 */
	public void setEventHandler() {
		// EVENT: drawing close button touched
		// stop drawing
		mDrawingCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar does not hide itself here; it leaves closing to the JavaScript side.
				mViewerActivity.getJSInterface().stopDrawing();
			}
		});

		// EVENT: drawing color button touched
		// show color list dialog
		mDrawingColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showColorDialog();
			}
		});

		// EVENT: drawing weight button touched
		// show weight list dialog
		mDrawingWeightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWeightDialog();
			}
		});

		// EVENT: drawing clear button touched
		// clear drawing
		mDrawingClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewerActivity.getJSInterface().clearDrawing();
			}
		});
	}

	/**
	 * Helper function - Show list dialog of color
	 */
	public void showColorDialog() {
		// @formatter:off

		View layout = mViewerActivity.getLayoutInflater().inflate(
				R.layout.ep_drawing_color_dialog, null);
		// Each call passes a button id, its icon and its hex value; these must match the entries
		// in the two color arrays, or the highlight and the icon will disagree with
		// updateDrawingSetting.
		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_black,
				R.drawable.ep_color_000000, "#000000");
		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_gray,
				R.drawable.ep_color_808080, "#808080");
		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_silver,
				R.drawable.ep_color_c0c0c0, "#C0C0C0");
		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_white,
				R.drawable.ep_color_ffffff, "#ffffff");

		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_blue,
				R.drawable.ep_color_0000ff, "#0000ff");
		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_navy,
				R.drawable.ep_color_000080, "#000080");
		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_teal,
				R.drawable.ep_color_008080, "#008080");
		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_green,
				R.drawable.ep_color_008000, "#008000");
		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_lime,
				R.drawable.ep_color_00ff00, "#00ff00");
		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_aquq,
				R.drawable.ep_color_00ffff, "#00ffff");
		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_yellow,
				R.drawable.ep_color_ffff00, "#ffff00");
		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_red,
				R.drawable.ep_color_ff0000, "#ff0000");
		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_fuchsia,
				R.drawable.ep_color_ff00ff, "#ff00ff");
		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_olive,
				R.drawable.ep_color_808000, "#808000");
		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_purple,
				R.drawable.ep_color_800080, "#800080");
		setOnClickListnerForColorButton(layout, R.id.ep_drawing_color_maroon,
				R.drawable.ep_color_800000, "#800000");

		// show() both builds and displays the dialog; the Cancel button has a null listener, so it
		// only closes the dialog.
		mColorDialog = new AlertDialog.Builder(mViewerActivity)
				.setTitle(mViewerActivity.getString(R.string.ep_drawing_color))
				.setView(layout)
				.setNegativeButton(
						mViewerActivity.getString(R.string.ep_cancel), null)
				.show();
		// The window exists once show() has returned, so gravity can be set here to pin the dialog
		// to the bottom of the screen.
		mColorDialog.getWindow().setGravity(Gravity.BOTTOM);
		
		// @formatter:on
	}

	/**
	 * Helper function of showColorDialog() - Set Event handler to each button.
	 */
	public void setOnClickListnerForColorButton(View layout, int id, int image_id,
			final String color) {
		// The id must exist in the inflated layout, because the button is used below with no null
		// check.
		ImageButton button = (ImageButton) layout.findViewById(id);

		// initialize selected color background.
		// case insensitive
		if (mCurrentColor.compareToIgnoreCase(color) == 0) {
			button.setBackgroundColor(Color.LTGRAY);
		} else {
			button.setBackgroundColor(Color.TRANSPARENT);
		}

		// The listener needs a final copy of the icon id for the anonymous class.
		final int color_id = image_id;

		// click listener.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The JavaScript call comes first: if it throws JSONException, mCurrentColor and
				// the toolbar icon stay unchanged, and the exception is only logged.
				try {
					mViewerActivity.getJSInterface().setDrawingSetting(null, color);
					mCurrentColor = color;
					mDrawingColorButton.setImageResource(color_id);
				} catch (JSONException e) {
					Logput.e("ignored exception", e);
				}
				// Reads the field when the click happens; by then showColorDialog has assigned the
				// dialog for this layout. The dialog closes whether or not the update succeeded.
				mColorDialog.dismiss();
			}
		});
	}

	/**
	 * Helper function - Show list dialog of weight
	 */
	public void showWeightDialog() {
		// @formatter:off

		View layout = mViewerActivity.getLayoutInflater().inflate(
				R.layout.ep_drawing_weight_dialog, null);
		// Dialog buttons 1 to 5 map to weights 1, 2, 10, 20 and 30, the same as the weight value
		// array, so the button id number is not the weight.
		setOnClickListnerForWeightButton(layout, R.id.ep_drawing_weight_1,
				R.drawable.ep_point_1, 1);
		setOnClickListnerForWeightButton(layout, R.id.ep_drawing_weight_2,
				R.drawable.ep_point_2, 2);
		setOnClickListnerForWeightButton(layout, R.id.ep_drawing_weight_3,
				R.drawable.ep_point_3, 10);
		setOnClickListnerForWeightButton(layout, R.id.ep_drawing_weight_4,
				R.drawable.ep_point_4, 20);
		setOnClickListnerForWeightButton(layout, R.id.ep_drawing_weight_5,
				R.drawable.ep_point_5, 30);

		mWeightDialog = new AlertDialog.Builder(mViewerActivity)
				.setTitle(mViewerActivity.getString(R.string.ep_drawing_weight))
				.setView(layout)
				.setNegativeButton(
						mViewerActivity.getString(R.string.ep_cancel), null)
				.show();
		mWeightDialog.getWindow().setGravity(Gravity.BOTTOM);
		
		// @formatter:on
	}

	/**
	 * Helper function of showWeightDialog() - Set Event handler to each button.
	 */
	public void setOnClickListnerForWeightButton(View layout, int id,
			int image_id, final int weight) {
		// As with colors, the button whose weight equals mCurrentWeight gets a light gray
		// background, and the others are transparent.
		ImageButton button = (ImageButton) layout.findViewById(id);

		// initialize selected weight background.
		if (mCurrentWeight == weight) {
			button.setBackgroundColor(Color.LTGRAY);
		} else {
			button.setBackgroundColor(Color.TRANSPARENT);
		}

		final int image_id_button = image_id;

		// click listener.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Only the weight is sent, with null for the color. State and icon change only
					// if no JSONException is thrown.
					mViewerActivity.getJSInterface().setDrawingSetting(weight, null);
					mCurrentWeight = weight;
					mDrawingWeightButton.setImageResource(image_id_button);
				} catch (JSONException e) {
					Logput.e("ignored exception", e);
				}
				// Dismisses the weight dialog even when the update failed.
				mWeightDialog.dismiss();
			}
		});
	}
}
