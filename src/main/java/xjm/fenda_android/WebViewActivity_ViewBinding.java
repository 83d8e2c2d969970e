/*
 * Binds WebViewActivity's title text, web view and loading overlay through Butter Knife, and sends
 * the back button to the activity's no-argument onViewClicked(). unbind() nulls those fields,
 * removes the back listener and throws if called twice.
 */
package xjm.fenda_android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  /**
   * Kept only so unbind() can detach the listener, since the activity has no field for the back
   * button.
   */
  private View webviewBackButtonView;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    // Uses the decor view as the root, so the content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    target.webPageTitle = Utils.findRequiredViewAsType(source, R.id.web_page_title, "field 'webPageTitle'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.loadingProgressView = Utils.findRequiredViewAsType(source, R.id.loading_progress_view, "field 'loadingProgressView'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.webview_back_button, "method 'onViewClicked'");
    webviewBackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    // target is cleared before the teardown, so a repeated call fails at once instead of touching
    // views a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webPageTitle = null;
    target.webView = null;
    target.loadingProgressView = null;

    webviewBackButtonView.setOnClickListener(null);
    webviewBackButtonView = null;
  }
}
