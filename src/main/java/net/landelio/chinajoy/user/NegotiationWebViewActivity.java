package net.landelio.chinajoy.user;

import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import net.landelio.chinajoy.R;

public class NegotiationWebViewActivity extends AppCompatActivity {
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_negotiation_web_view);

        mWebView = findViewById(R.id.wv_view);
        mWebView.loadUrl("http://192.168.0.160:8080/chinaJoy/app/test.html");

        mWebView.evaluateJavascript("document.querySelector('input[name=\"test1\"]').getAttribute('value');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                System.out.println("=============="+value);
            }
        });
    }
}
