/*
 * Hosts one WebView that loads a fixed site with JavaScript on, shows a tinted spinner while each
 * page loads, and keeps only two listed hosts inside the app. onCreate sets the layout, then calls
 * init_content once to find the views and attach the page client and the script bridge. The inner
 * client reads the outer progress field, and the bridge reads wvContent, so both rely on
 * init_content having run first. Any link to another host or scheme goes to an external app, and
 * the back key walks WebView history before closing the activity.
 */
package com.calrorix.polazak;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {

    public WebView wvContent;
    public ProgressBar progress;
    private JsHandler _jsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        init_content();
    }

    void init_content() {
        progress = findViewById(R.id.progress);
        // MULTIPLY tints the indeterminate spinner drawable toward the given colour, keeping its
        // alpha shape.
        progress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#303E51"), PorterDuff.Mode.MULTIPLY);
        progress.setVisibility(View.VISIBLE);
        wvContent = findViewById(R.id.webview2);
        // Passing false clears only the in-memory cache; cached files on disk are kept.
        wvContent.clearCache(false);
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.loadUrl("https://www.sample-host.example/");
        wvContent.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wvContent.getSettings().setSupportZoom(false);
        wvContent.getSettings().setLoadWithOverviewMode(true);
        wvContent.getSettings().setUseWideViewPort(false);
        wvContent.getSettings().setBuiltInZoomControls(false);
        wvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wvContent.setWebViewClient(new HelloWebViewClientContent());
        wvContent.setWebChromeClient(new WebChromeClient());

        _jsHandler = new JsHandler(this, wvContent);
        // Page script reaches the handler through a global named JsHandler; on API 17 and later,
        // only methods marked @JavascriptInterface can be called from script.
        wvContent.addJavascriptInterface(_jsHandler, "JsHandler");

        wvContent.setInitialScale(getScale());
        wvContent.setLongClickable(false);
        wvContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        wvContent.setOnLongClickListener(new View.OnLongClickListener() {


            // Returning true consumes the long press, so the WebView shows no text-selection or
            // context menu.
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        WebSettings settings = wvContent.getSettings();
        // These calls come after the earlier setUseWideViewPort(false), so the wide viewport ends
        // up on.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        wvContent.setLongClickable(false);
    }

    // Initial zoom so that a 768px-wide page fills the display width
    private int getScale(){
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        // With a 1080px-wide display, 1080 / 768 = 1.40625, times 100 gives 140; the cast
        // truncates, and setInitialScale takes this as a percentage.
        double val = width / 768d;
        val = val * 100d;
        return (int) val;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // handle back
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only the back key is handled here; every other key falls through to the default
            // handling.
            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK:
                    if (wvContent.canGoBack()) {
                        // At the first page in history canGoBack is false, so back closes the
                        // activity instead.
                        wvContent.goBack();


                    } else {
                        finish();
                    }
                    return true;

            }

        }
        return super.onKeyDown(keyCode, event);
    }

    class HelloWebViewClientContent extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handedOff = false;

            view.setWebChromeClient(new WebChromeClient(){
            });

            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // A page on either listed host over http or https stays in the WebView; a mailto: or
            // tel: link, or any URI with no host, is handed off.
            boolean ownSite = scheme != null && host != null
                    && (scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("http"))
                    && (host.equalsIgnoreCase("www.sample-host.example")
                        || host.equalsIgnoreCase("www.sample-host-two.example"));

            // Own site stays in the WebView, anything else opens externally
            if (ownSite) {
                handedOff = false;
            }
            else
            {
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the link: stay on the current page.
                }
                // Returning true stops the WebView from loading the URL, so the current page stays
                // even when no app could open it.
                handedOff = true;
            }

            return handedOff;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Paired with onPageFinished, this shows the spinner for each load, including
            // in-WebView navigations.
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView webView, String _url) {


                progress.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

    }

    public class JsHandler {
        Activity activity;
        WebView webView;
        String TAG = "JsHandler";
        public JsHandler(Activity _activity, WebView _webView) {
            activity = _activity;
            webView = _webView;
        }
        @JavascriptInterface
        public void jsFnCall(String jsString) {
        }
        public void javaFnCall(String jsString) {
            // Loads the given string as a URL into the activity's wvContent, not the webView field
            // stored by the constructor.
            wvContent.loadUrl(jsString);
        }
    }

}
