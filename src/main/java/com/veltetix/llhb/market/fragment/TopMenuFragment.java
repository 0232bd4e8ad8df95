/*
 * Inflates the top bar and routes clicks on its five buttons to the matching TopActionbarInterface
 * method. The interface is set separately through setTopActionbar, and clicks are ignored until it
 * is set. onClick reads the field at click time, so it may be set before or after the view is
 * created.
 */
package com.veltetix.llhb.market.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.veltetix.llhb.R;
import com.veltetix.llhb.market.interfaces.TopActionbarInterface;

/**
 * 首页顶部栏：个人中心、搜索框、扫码、热门、搜索。点击交给 setTopActionbar 设进来的接口。
 */
public class TopMenuFragment extends SherlockFragment implements View.OnClickListener {
	private TopActionbarInterface topActionbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.market_top_menu, container, false);
		view.findViewById(R.id.top_user).setOnClickListener(this);
		view.findViewById(R.id.top_search_input).setOnClickListener(this);
		view.findViewById(R.id.top_code).setOnClickListener(this);
		view.findViewById(R.id.top_hot).setOnClickListener(this);
		view.findViewById(R.id.top_search).setOnClickListener(this);
		return view;
	}

	public void setTopActionbar(TopActionbarInterface topActionbar) {
		this.topActionbar = topActionbar;
	}

	@Override
	public void onClick(View v) {
		if (topActionbar == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.top_user:
			topActionbar.goUserCenter();
			break;
		case R.id.top_search_input:
			topActionbar.goEditInput();
			break;
		case R.id.top_code:
			topActionbar.goCode();
			break;
		case R.id.top_hot:
			topActionbar.goHot();
			break;
		case R.id.top_search:
			topActionbar.goSearch();
			break;
		default:
			break;
		}
	}
}
