/*
 * Converts the screen size from pixels to density-independent units by dividing each side by the
 * display density and dropping the fraction, and logs both the raw and the converted values. One
 * method uses the app's display metrics; the other uses the display's real size.
 */
package net.calmera.bookend.epubviewer.util;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import net.calmera.bookendlib.Logput;

/**
 * Utility functions for Device.
 */
public class DeviceUtil {

	/**
	 * With 1080 by 2160 pixels at density 2.625, 1080/2.625 = 411.4 truncates to 411 and
	 * 2160/2.625 = 822.9 truncates to 822.
	 */
	public static Point getScreenSizeByDP(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		Point screenSize = new Point(
				(int) (metrics.widthPixels/metrics.density),
				(int) (metrics.heightPixels/metrics.density)
		);
		Logput.i("ScreenSize: (" + screenSize.x + ", " + screenSize.y + ") - Pixel=(" + metrics.widthPixels + ", " + metrics.heightPixels + ") Density=" + metrics.density);

		return screenSize;
	}

	public static Point getRealScreenSizeByDP(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

		Point screenSizePixel = new Point(0, 0);
		// getRealSize fills the point in place, so the zeros set above are always overwritten.
		display.getRealSize(screenSizePixel);

		Point screenSize = new Point(
				(int) (screenSizePixel.x/metrics.density),
				(int) (screenSizePixel.y/metrics.density)
		);
		Logput.i("RealScreenSize: (" + screenSize.x + ", " + screenSize.y + ") - Pixel=(" + screenSizePixel.x + ", " + screenSizePixel.y + ") Density=" + metrics.density);

		return screenSize;
	}
}
