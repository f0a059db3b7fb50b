/*
 * Shows one web page. start passes the title and address as intent extras, initView reads them
 * back, and release destroys the WebView.
 */
package link.zhidou.free.talk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseActivity;
import link.zhidou.free.talk.databinding.ActivityWebViewBinding;

/**
 * Shows a web page under a title bar with a back button.
 */
public class WebViewActivity extends BaseActivity<ActivityWebViewBinding> {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    /**
     * Opens the page {@code url} titled {@code title}.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    public View getContentView() {
        coloredStatus(getResources().getColor(R.color.color_theme), false);
        mBinding = ActivityWebViewBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }

    @Override
    public void initView() {
        mBinding.tvTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));
        mBinding.llytBack.setOnClickListener(v -> finish());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mBinding.webView.setWebViewClient(new WebViewClient());
        mBinding.webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void release() {
        super.release();
        // The WebView is destroyed after the base release, so nothing may touch it afterwards.
        mBinding.webView.destroy();
    }
}
