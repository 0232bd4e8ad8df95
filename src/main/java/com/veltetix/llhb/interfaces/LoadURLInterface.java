/*
 * Declares callbacks for sharing, for page start and stop in a WebView, and for a successful
 * phone-number authentication.
 */
package com.veltetix.llhb.interfaces;

import android.webkit.WebView;

public interface LoadURLInterface {
	public void setShare();

	public void startPage(String url);

	public void stopPage(WebView view, String url);

	public void authSuccess(String phoneNum);
	
}
