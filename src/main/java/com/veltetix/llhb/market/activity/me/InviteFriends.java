/*
 * Shows the invite text followed by the download address, and shares it through ShareSDK's
 * OnekeyShare when the share button is tapped; back finishes the activity. showShare initializes
 * ShareSDK before building the share. It then fills the title, text, image path, links, comment
 * and site from string resources and opens the share UI.
 */
package com.veltetix.llhb.market.activity.me;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.BaseFragActivity;

/**
 * 邀请有礼：邀请语和下载地址，通过 OnekeyShare 分享给好友。
 */
public class InviteFriends extends BaseFragActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.market_activity_me_invitefriends);
		((TextView) findViewById(R.id.invite_text)).setText(getString(R.string.invite_info)
				+ "\n" + getString(R.string.download_address));
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.invite_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.invite_share:
			showShare();
			break;
		default:
			break;
		}
	}

	/**
	 * 分享
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// Turns off single sign-on through a platform's client app during authorization.
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.share));
		// The download address serves as the title link, the shared url and the site link alike.
		oks.setTitleUrl(getString(R.string.download_address));
		oks.setText(getString(R.string.share_info));
		oks.setImagePath(getString(R.string.share_image));
		oks.setUrl(getString(R.string.download_address));
		oks.setComment(getString(R.string.invite_info));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(getString(R.string.download_address));
		oks.show(this);
	}
}
