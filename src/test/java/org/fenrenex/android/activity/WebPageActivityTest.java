/*
 * Checks WebPageActivity under Robolectric. Started with a view intent for a bundled help page, it
 * shows a WebView as the first child of the content frame and loads that page. When no mail client
 * exists, the WebView client claims a mailto link and the help page stays loaded.
 */
package org.fenrenex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The web page job: WebPageActivity, started with a page in its intent, shows that page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

    @Test
    public void showsThePageInItsIntent() {
        String page = "file:///android_asset/help/help.html";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
        // setup() takes the activity through create, start and resume, so its views are attached
        // and shown.
        WebPageActivity activity = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();

        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(webView.isShown());
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aMailLinkWithNoMailClientKeepsThePage() {
        String page = "file:///android_asset/help/help.html";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
        WebPageActivity activity = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // on a device with no mail client.
        shadowOf(activity.getApplication()).checkActivities(true);

        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // true means the client handled the link itself; the last loaded URL is still the help
        // page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }
}
