/*
 * Shows a user-centre web page inside a fragment whose entire view is a ProgressWebView. The view
 * is built in onCreateView and loads one fixed page. The fragment registers itself as the view's
 * LoadURLInterface callback, but each callback body is empty, so page start, stop, auth and share
 * events have no effect here.
 */
package com.veltetix.llhb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.veltetix.llhb.interfaces.LoadURLInterface;
import com.veltetix.llhb.view.ProgressWebView;

public class UserCenterFragment extends SherlockFragment implements LoadURLInterface {
	ProgressWebView mWebView;
	public static ActionBar ab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A new web view is built each time the fragment's view is created, so the page loads
		// again whenever the view is recreated.
		mWebView = new ProgressWebView(getActivity());
		init();
		return mWebView;
	}

	private void init() {
		mWebView.loadUrl("http://m.portal.example/personalct.php?cid=");
		mWebView.setDefaultSetting();
		mWebView.setInterface(this);
	}

	@Override
	public void startPage(String url) {
	}

	@Override
	public void stopPage(WebView view, String url) {
	}

	@Override
	public void authSuccess(String phoneNum) {
	}

	@Override
	public void setShare() {
	}
}
