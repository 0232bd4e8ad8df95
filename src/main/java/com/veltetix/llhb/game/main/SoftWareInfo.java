/*
 * Shows the detail page for one software id, read from the "softId" intent extra. onCreate builds
 * one SoftWareIntroduceFragment for that id, puts it in the fragments list and hands a pager
 * adapter that list. The adapter adds each fragment to the fragment manager when the pager first
 * asks for its page, then attaches the fragment's view. The back button, the back key and
 * finishThis all set result 1 and finish.
 */
package com.veltetix.llhb.game.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.veltetix.llhb.R;
import com.veltetix.llhb.game.SoftWareIntroduceFragment;

import java.util.ArrayList;
import java.util.List;

public class SoftWareInfo extends FragmentActivity implements View.OnClickListener {

	private int softId;
	private SoftWareIntroduceFragment introduce;
	/**
	 * The adapter takes both its page count and its pages from this list.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	private FragmentManager fragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The page's fragment is made below with this screen and softId; the saved one, which the
		// system would rebuild without them, is not restored.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_info);
		findViewById(R.id.back).setOnClickListener(this);
		// getExtras returns null if the intent carries no extras, and this line then throws; if
		// the key is missing, getInt returns 0.
		softId = getIntent().getExtras().getInt("softId");
		introduce = new SoftWareIntroduceFragment(this, softId);
		fragments.add(introduce);
		fragmentManager = getSupportFragmentManager();
		setViewpager();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			setResult(1);
			finish();
		}
	}
	
	public void finishThis() {
		setResult(1);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch tests resultCode, not requestCode, so a result of 2 from any launched screen
		// shows the toast.
		switch (resultCode) {
		case ConstantAll.NotifyGetScoreAgain:
			Toast.makeText(SoftWareInfo.this, "点击刷新试试", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts; repeats from a held key are ignored, and every other key
		// returns false so the system handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(1);
			finish();
			return true;
		} else {
			return false;
		}
	}



	private ViewPager viewPager;

	private void setViewpager() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Keeps up to two pages on each side of the current page alive instead of destroying them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new MyPagerAdapter());
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * Only the view leaves the pager; the fragment stays added, so a later instantiateItem
		 * skips the transaction and just reattaches the view.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(fragments.get(position).getView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			Fragment fragment = fragments.get(position);
			// The fragment is added without a container, and executePendingTransactions runs at
			// once so that onCreateView has run and getView is non-null below.
			if (!fragment.isAdded()) { 
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commit();
				fragmentManager.executePendingTransactions();
			}
			// A view that already has a parent would make addView throw, so it is added only when
			// it is detached.
			if (fragment.getView().getParent() == null) {
				container.addView(fragment.getView()); 
			}
			// The view itself serves as the page key, which matches the identity test in
			// isViewFromObject.
			return fragment.getView();
		}
	}

}
