/*
 * Robolectric tests that drive MainActivity through its WebView and check the loading spinner,
 * which links stay in the WebView and which open elsewhere as ACTION_VIEW intents, back-key
 * handling against the WebView history, long-press handling and the JavaScript bridge. The shadow
 * WebView records loads, history, clients and registered interfaces, so the tests read back what
 * the activity set up.
 */
package com.calrorix.polazak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so the WebView is already
        // configured and loading before each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview2);
        shadowWebView = shadowOf(webView);
    }

    @Test
    public void startShowsSpinnerAndLoadsSite() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals("https://www.sample-host.example/", shadowWebView.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void ownSiteLinksStayInsideAndOthersOpenOutside() {
        WebViewClient client = shadowWebView.getWebViewClient();
        // Returning false keeps the page inside the WebView; the second URL shows plain http and
        // an upper-case host are also kept.
        for (String url : new String[] {"https://www.sample-host.example/a", "http://WWW.SAMPLE-HOST-TWO.EXAMPLE/b"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(webView, url));
        }
        // A null result confirms that no outside activity was started for these links.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A different host, a non-www subdomain of the same site, and a mailto link are all handed
        // to an ACTION_VIEW intent carrying the exact URL.
        for (String url : new String[] {"https://other.example/", "https://m.sample-host.example/", "mailto:a@sample-host.example"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }

        // With checkActivities(true), starting an activity that nothing handles throws; the tel:
        // link must still return true with no exception reaching the test.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
    }

    @Test
    public void spinnerShowsWhilePageLoads() {
        View progress = activity.findViewById(R.id.progress);
        WebViewClient client = shadowWebView.getWebViewClient();
        // The spinner ends up INVISIBLE rather than GONE when a page finishes, and is shown again
        // as soon as the next page starts.
        client.onPageFinished(webView, "https://www.sample-host.example/");
        assertEquals(View.INVISIBLE, progress.getVisibility());
        client.onPageStarted(webView, "https://www.sample-host.example/a", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void backStepsThroughHistoryThenFinishes() {
        // With two history entries, the first back press calls goBack once; the second finds no
        // history left and finishes the activity, so the count stays at 1.
        shadowWebView.pushEntryToHistory("https://www.sample-host.example/");
        shadowWebView.pushEntryToHistory("https://www.sample-host.example/a");
        pressBack();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        pressBack();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressIsConsumed() {
        // Returning true marks the long press as handled.
        assertTrue(shadowWebView.getOnLongClickListener().onLongClick(webView));
    }

    @Test
    public void javaScriptBridgeLoadsIntoWebView() {
        // The bridge is looked up by the name "JsHandler"; javaFnCall passes its argument straight
        // to loadUrl, as the last loaded URL shows.
        MainActivity.JsHandler handler = (MainActivity.JsHandler) shadowWebView.getJavascriptInterface("JsHandler");
        handler.javaFnCall("javascript:show()");
        assertEquals("javascript:show()", shadowWebView.getLastLoadedUrl());
    }

    private void pressBack() {
        // Only a key-down event is sent, and the back handling checked above reacts to it alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
