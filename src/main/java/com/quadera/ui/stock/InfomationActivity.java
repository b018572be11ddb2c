/*
 * Shows a news page in a WebView, built by appending the intent's "id" extra to a fixed URL. The
 * inner client shows progress at each page start when the network is available, or else shows the
 * refresh icon and a toast. It hides both when the page finishes and keeps link navigation inside
 * the WebView. The back icon closes the screen with a slide animation, and the refresh icon
 * reloads the page.
 */
package com.quadera.ui.stock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.quadera.R;
import com.quadera.util.UtilTool;

public class InfomationActivity extends Activity implements View.OnClickListener{

	private Context mContext;
	private ImageView imgBack,imgReFresh;
	private Switch switchSize;
	private WebView mWebView;
	private ProgressBar mBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infomation);
		mContext = this;
		
		// A missing extra yields null, which string concatenation turns into the text "null" in
		// the URL.
		String url = getIntent().getStringExtra("id");
		initView(url);
	}
	
	private void initView(String id){
		imgBack = (ImageView) findViewById(R.id.infomation_img_back);
		imgReFresh = (ImageView) findViewById(R.id.Infomation_img_refresh);
		mBar = (ProgressBar) findViewById(R.id.infomation_bar);
		mWebView = (WebView) findViewById(R.id.infomation_webview_detail);
		
		imgBack.setOnClickListener(this);
		imgReFresh.setOnClickListener(this);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new InfoWebViewClient());
		mWebView.loadUrl("http://hq.quotes.example/Htm/NewsView?id=" + id);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.infomation_img_back){
			finish();
			// Called right after finish so the closing uses the slide animations.
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}else if(v.getId()==R.id.Infomation_img_refresh){
			mWebView.reload();
		}
	}
	
	class InfoWebViewClient  extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(mBar.getVisibility() == View.VISIBLE){
				mBar.setVisibility(View.GONE);
			}
			if(imgReFresh.getVisibility()==View.VISIBLE){
				imgReFresh.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// At each page start, the network check decides between showing progress and showing
			// the refresh icon with an error toast.
			if(UtilTool.checkNetworkState(mContext)){
				mBar.setVisibility(View.VISIBLE);
			}else{
				imgReFresh.setVisibility(View.VISIBLE);
				Toast.makeText(mContext, getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps followed links inside this WebView.
			view.loadUrl(url);
			return true;
		}
	}
}
