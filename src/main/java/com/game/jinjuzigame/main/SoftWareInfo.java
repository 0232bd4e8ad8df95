/*
 * Hosts two pages for one softId, an introduction fragment and a comment fragment, in a ViewPager.
 * The adapter adds each fragment to the FragmentManager without a container and places its view
 * into the pager directly. Tapping either tab header selects a page. Each page change slides an
 * indicator image by half the screen width and swaps the blue and gray tab colours. The back
 * button, the back key and finishThis all set result 1 and finish. An inner receiver shows toasts
 * for package add, remove and replace broadcasts.
 */
package com.game.jinjuzigame.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.jinjuzigame.R;

import java.util.ArrayList;
import java.util.List;

public class SoftWareInfo extends FragmentActivity implements View.OnClickListener {

	/*
	 * 顶部ImageView移动的图片
	 */
	private ImageView mTabImg;
	/*
	 * 游戏简介，评论
	 */
	private TextView game_introduce, game_comment;
	/*
	 * 滑动的页面
	 */
	private ViewPager viewPager;
	/**
	 * List order is page order: index 0 is the introduction and index 1 is the comment page, and
	 * the adapter's count is the list size.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	private FragmentManager fragmentManager;

	// 游戏简介，游戏评论
	private SoftWareIntroduceFragment introduce;
	private SoftWareCommentFragment comment;

	/*
	 * 当前页数
	 */
	private int currIndex = 0;

	/**
	 * Distance the indicator travels between tabs: on a 1080-pixel-wide display, one is 540.
	 */
	private int one;
	private int zero = 0;
	private int displayWidth;
	private int softId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.software_info);
		findViewById(R.id.back).setOnClickListener(this);

		Display currDisplay = getWindowManager().getDefaultDisplay();// 获取屏幕当前分辨率
		displayWidth = currDisplay.getWidth();
		one = displayWidth / 2;
		initViews();
		// The launching intent must carry an int extra named softId; both fragments receive the
		// same value.
		softId = this.getIntent().getExtras().getInt("softId");
		introduce = new SoftWareIntroduceFragment(this,softId);
		comment = new SoftWareCommentFragment(this,softId);
		fragments.add(introduce);
		fragments.add(comment);
		fragmentManager = getSupportFragmentManager();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// A limit of 2 keeps both pages alive, so the adapter normally has no view to remove while
		// the user switches between the two.
		viewPager.setOffscreenPageLimit(2);

		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setAdapter(new MyPagerAdapter());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.setResult(1);
			finish();
			break;
		}
	}

	// 返回控制
	public void finishThis() {
		this.setResult(1);
		finish();
	}

	public void initViews() {
		mTabImg = (ImageView) findViewById(R.id.img_tab_nowing);
		game_introduce = (TextView) findViewById(R.id.game_introduce);
		game_comment = (TextView) findViewById(R.id.game_comment);

		findViewById(R.id.game_introduce_Layout).setOnClickListener(
				new MyOnClickListener(0));
		findViewById(R.id.game_comment_layout).setOnClickListener(
				new MyOnClickListener(1));

		// 获取layout对象
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabImg
				.getLayoutParams();
		// Zero margins put the indicator under the first tab, which matches the starting currIndex
		// of 0.
		lp.setMargins(0, 0, 0, 0);

		// 为组件重新设置布局参数
		mTabImg.setLayoutParams(lp);
		mTabImg.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 is handled; it shows a short hint to try refreshing.
		switch (resultCode) {
		case 2:
			Toast.makeText(SoftWareInfo.this, "点击刷新试试", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/*
	 * ViewPager 适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is the fragment's root view, which is the same object
			// instantiateItem returns.
			return view == object;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(fragments.get(position)
					.getView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = fragments.get(position);
			// The fragment is added under its simple class name as a tag.
			// executePendingTransactions runs the transaction at once, so onCreateView has already
			// run and getView() is non-null on the next lines.
			if (!fragment.isAdded()) {
				android.support.v4.app.FragmentTransaction ft = fragmentManager
						.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commit();
				fragmentManager.executePendingTransactions();
			}
			// The view is added only when it has no parent, because adding a view that already has
			// a parent would throw.
			if (fragment.getView().getParent() == null) {
				container.addView(fragment.getView());
			}
			return fragment.getView();
		}
	}

	/*
	 * 界面改变事件的监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				// Moving from page 1 to page 0 slides the indicator from x = one back to 0, for
				// example from 540 to 0.
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				game_introduce.setTextColor(getResources().getColor(
						R.color.color_blue));
				game_comment.setTextColor(getResources().getColor(
						R.color.color_gray));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(zero, one, 0, 0);
				}
				game_introduce.setTextColor(getResources().getColor(
						R.color.color_gray));
				game_comment.setTextColor(getResources().getColor(
						R.color.color_blue));
				break;

			}
			// currIndex is updated here so the next selection can tell which direction the
			// indicator moves.
			currIndex = position;
			// Fill-after keeps the indicator at the animation's end, since the layout margins
			// themselves never change.
			animation.setFillAfter(true);
			animation.setDuration(150);
			mTabImg.startAnimation(animation);

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/*
	 * 头部标签监听事件
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				viewPager.setCurrentItem(index);
				break;
			case 1:
				viewPager.setCurrentItem(index);
				break;

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns true only for the first back-key press, after finishing with result 1; every
		// other key returns false without calling super.
		boolean isExit = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.setResult(1);
			finish();
			isExit = true;
		}
		return isExit;
	}

	public class AppInstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PackageManager manager = context.getPackageManager();
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// For a data URI such as package:com.x, the scheme-specific part is the package
				// name com.x.
				String packageName = intent.getData().getSchemeSpecificPart();
				ApplicationInfo ai = null;
				// If the package cannot be found, ai stays null and the toast shows "(unknown)" as
				// the name.
				try {
					ai = manager.getApplicationInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
				}
				String applicationName = (String) (ai != null ? manager
						.getApplicationLabel(ai) : "(unknown)");

				Toast.makeText(
						context,
						"安装成功" + packageName + "," + applicationName
								+ "将在5秒后提示", Toast.LENGTH_LONG).show();

			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String packageName = intent.getData().getSchemeSpecificPart();

				Toast.makeText(context, "卸载成功" + packageName, Toast.LENGTH_LONG)
						.show();
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
				String packageName = intent.getData().getSchemeSpecificPart();

				Toast.makeText(context, "替换成功" + packageName, Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
