/*
 * Shows the page named by the launching intent's data URI in a full-screen WebView and decides
 * where each clicked link goes. Store links, mailto links, links ending in #blank and links with
 * the amzn scheme go to other apps through intents. Any other link is loaded in the same WebView.
 * The public newEmailIntent builds the send intent used for mailto links.
 */
package org.fenrenex.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Browser to use for static html content.
 *
 */
public class WebPageActivity extends Activity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // If no app handles the store link, the exception is swallowed and the current
                // page stays.
                if (url.startsWith("market:") || url.startsWith("https://play.google.com/store/apps/details")) {
                    try {
                        Intent marketIntent = new Intent(
                                android.content.Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(marketIntent);
                    } catch (Exception e) {
                        // we cannot start market but we don't care
                    }
                    return true;
                } else if (url.startsWith("mailto:")) {
                    // Recipient, subject, body and cc are taken from the mailto URI.
                    MailTo mt = MailTo.parse(url);
                    Intent i = newEmailIntent(WebPageActivity.this, mt.getTo(),
                            mt.getSubject(), mt.getBody(), mt.getCc());
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // there is no mail client, we don't care
                    }
                    view.reload();
                    return true;
                } else if (url.endsWith("#blank")) {
                    url = url.substring(0, url.length() - 6);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                } else if (url.startsWith("amzn://apps/android?p=")) {
                    try {
                        Intent amazonStoreIntent = new Intent(
                                android.content.Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(amazonStoreIntent);
                    } catch (Exception e) {
                        // there is no amazon store, we don't care
                    }
                    return true;
                } else {
                    // All remaining URLs stay inside this WebView.
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // The starting page is the intent's data URI as a string.
        Intent i = getIntent();
        String data = i.getDataString();
        webView.loadUrl(data);
    }

    /**
     * Builds an ACTION_SEND intent of type message/rfc822. The address is wrapped in a one-element
     * array, the form EXTRA_EMAIL takes, while cc is stored as a plain string.
     */
    public static Intent newEmailIntent(Context context, String address, String subject,
            String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }

}
