package com.fenbezo.audioviewer;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OuterLinkTest {

	// links under the given action link open outside, others stay in the page.
	@Test
	public void actionLinksOpenOutside() {
		Bundle extras = new Bundle();
		extras.putString("actionlink", "http://shop.example/");
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("MyPackage", extras);
		OuterLink screen = Robolectric.buildActivity(OuterLink.class, intent).setup().get();
		WebView wv = screen.findViewById(R.id.wv_outerlink);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://shop.example/item"));
		assertEquals("http://shop.example/item", shadowOf(screen).getNextStartedActivity().getDataString());
		assertFalse(client.shouldOverrideUrlLoading(wv, "http://other.example/"));
	}
}
