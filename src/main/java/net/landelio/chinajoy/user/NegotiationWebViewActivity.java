/*
 * Loads one page into a WebView and, whenever a page finishes loading, reads the value attribute
 * of the input named test1 with JavaScript and prints the result to standard output.
 */
package net.landelio.chinajoy.user;

import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import net.landelio.chinajoy.R;

public class NegotiationWebViewActivity extends AppCompatActivity {
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_negotiation_web_view);

        mWebView = findViewById(R.id.wv_view);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // evaluateJavascript returns its result JSON-encoded, so a string arrives wrapped
                // in quotes and a null result arrives as the text null.
                view.evaluateJavascript("document.querySelector('input[name=\"test1\"]').getAttribute('value');", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        System.out.println("=============="+value);
                    }
                });
            }
        });
        mWebView.loadUrl("http://192.168.0.160:8080/chinaJoy/app/test.html");
    }
}
