package com.veltetix.llhb.market.activity;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * 各二级页面的基类。选头像的页面覆盖 setLogo，GridViewLogo 点击时调用它。
 */
public class BaseFragActivity extends SherlockFragmentActivity {

	/** 选中了第 position 个头像，默认什么也不做 */
	public void setLogo(int position) {
	}
}
