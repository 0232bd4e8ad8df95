/*
 * Full-screen activity with no title bar that shows a single JavaScript-enabled WebView. It loads
 * a start page, and every link the page tries to follow is replaced with a fixed promotion page.
 * The back key closes the activity.
 */
package com.veltetix.llhb.huodong;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltetix.llhb.activity.BaseFragActivity;

public class RegHuoDongActivity extends BaseFragActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below; window features can't be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		final WebView webView=new WebView(RegHuoDongActivity.this);
		webView.loadUrl("http://hao.360.cn/?f=3600&rf3600");
		WebSettings webSettings =webView.getSettings();  
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {  
		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url)   
		    {  
		        // Whatever URL was clicked, the fixed page loads instead, and returning true stops
		        // the WebView from loading the original URL.
		        webView.loadUrl("http://m.promo-site.example/huodong/201506/16/index.php");  
		        return true;
		    }  
		}); 
		setContentView(webView);
		 
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity at once instead of stepping back through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();  
			return true;
		}else
		{
			return super.onKeyDown(keyCode, event);
		}		
	}

}
