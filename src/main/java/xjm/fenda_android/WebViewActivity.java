/*
 * Binds the views with ButterKnife, sets the title from the intent and then loads the URL. A
 * WebViewClient shows the overlay in onPageStarted and hides it in onPageFinished.
 */
package xjm.fenda_android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * 产品详情网页: shows the page that "Web_url" names under the title "Web_title", with the loading
 * overlay while a page loads; back closes it.
 */
public class WebViewActivity extends BaseActivity {

    @BindView(R.id.web_page_title)
    TextView webPageTitle;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.loading_progress_view)
    RelativeLayout loadingProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Binding must follow setContentView, because the bound views come from that layout; the
        // fields are null before it.
        ButterKnife.bind(this);
        webPageTitle.setText(getIntent().getStringExtra("Web_title"));
        // The client is set before loadUrl so the first page's start and finish reach it. Having a
        // client also keeps link taps inside this WebView instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingProgressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingProgressView.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("Web_url"));
    }

    @OnClick(R.id.webview_back_button)
    public void onViewClicked() {
        finish();
    }
}
