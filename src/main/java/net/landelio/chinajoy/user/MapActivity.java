/*
 * Shows one fixed web page in a WebView with JavaScript and DOM storage enabled, plus a back arrow
 * that closes the screen.
 */
package net.landelio.chinajoy.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;

public class MapActivity extends LanguageBaseActivity {
    private WebView map_url;
    private ImageView back_login;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        map_url = findViewById(R.id.map_url);
        back_login = findViewById(R.id.back_login);

        map_url = findViewById(R.id.map_url);

        WebSettings webSettings = map_url.getSettings();
        webSettings.setDomStorageEnabled(true); //打开本地缓存提供JS调用
        //支持js
        webSettings.setJavaScriptEnabled(true);
        //允许加载网络图片
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        map_url.setWebChromeClient(new WebChromeClient());
        map_url.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        map_url.setWebViewClient(new WebViewClient());
        // 设置使用够执行JS脚本
        map_url.getSettings().setJavaScriptEnabled(true);
        // Every setting above is applied before this call, so it takes effect for the first page
        // load.
        map_url.loadUrl("https://app.expo-portal.example/ownerdata/15.html");

         back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
