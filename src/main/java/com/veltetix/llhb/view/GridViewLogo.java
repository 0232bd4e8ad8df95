/*
 * A GridView that listens to its own item clicks and passes the zero-based position of the tapped
 * cell to the activity set by setBaseFragActivity; taps before that are ignored.
 */
package com.veltetix.llhb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.veltetix.llhb.market.activity.BaseFragActivity;

/**
 * 头像表格：点中第几个头像，就调用所在页面的 setLogo(位置)。
 */
public class GridViewLogo extends GridView implements AdapterView.OnItemClickListener {
	private BaseFragActivity baseFragActivity;

	public GridViewLogo(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers itself as the listener, so setting another click listener replaces this
		// behaviour.
		setOnItemClickListener(this);
	}

	public void setBaseFragActivity(BaseFragActivity baseFragActivity) {
		this.baseFragActivity = baseFragActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (baseFragActivity != null) {
			baseFragActivity.setLogo(position);
		}
	}
}
