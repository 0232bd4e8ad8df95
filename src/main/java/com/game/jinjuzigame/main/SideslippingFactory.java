/*
 * Slides a menu view in from the left beside a main content view by changing the menu's
 * leftMargin. The constructor sizes the menu to screen width minus a third, hides it at leftEdge
 * and listens for touches on the content. onTouch passes down, move and up events to actionDown,
 * actionMove and actionUp; these drag the margin and, on release, choose a direction from distance
 * and VelocityTracker speed. ScrollTask animates the margin in 30-pixel steps to an edge and
 * records isMenuVisible. The static handler lets other code toggle or close the menu with
 * ConstantAll codes 3 and 4.
 */
package com.game.jinjuzigame.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 
 * @Description：自定义侧滑
 */
public class SideslippingFactory implements View.OnTouchListener {
	/**
	 * Obtained on the first touch and recycled only when actionUp runs with isSideslipping true;
	 * getScrollVelocity needs it to be non-null.
	 */
	private VelocityTracker mVelocityTracker;
	public static final int SNAP_VELOCITY = 200;
	private int leftEdge; // 左边缘值
	private int rightEdge = 0; // 右边缘的值,右边缘不可见
	private int menuPadding = 200;// 菜单页隐藏的宽度
	/**
	 * Static, so all instances share it; only a finishing ScrollTask changes it.
	 */
	private static boolean isMenuVisible; // 记录当前的状态
	private float xDown, xMove, xUp;// 记录手指按下或移动时的x坐标
	private View menu;
	private View maincontent;
	private Context context; // 通过构造方法获得的上下文对象
	private int screenWidth;
	private LinearLayout.LayoutParams menuParams; // 这里需要把menu的有关参数封装到Layout中
	/**
	 * Static; getSideslippingHandler returns the handler of the last instance constructed.
	 */
	private static Handler handler;

	public SideslippingFactory() {

	}

	/**
	 * 通过构造方法获得正文和菜单的View，并监听正文的触摸事件
	 * 
	 * @param context
	 *            上下文对象
	 * @param maincontent
	 *            正文布局
	 * @param menu
	 *            菜单view
	 */
	public SideslippingFactory(Context context, View maincontent, View menu) {
		this.context = context;
		this.maincontent = maincontent;
		this.menu = menu;
		handler = new MyHandler();
		WindowManager window = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		this.maincontent.setOnTouchListener(this);
		screenWidth = window.getDefaultDisplay().getWidth();
		// E.g. a 1080-pixel screen gives menuPadding 360, a menu width of 720 and a leftEdge of
		// -720; initValues depends on both values being set first.
		menuPadding = screenWidth / 3 * 1;
		initValues();
	}

	/**
	 * 初始化参数
	 */
	private void initValues() {

		// 获得menu的width数值,隐藏掉screenWidth - menuPadding大小的宽度
		menuParams = (LinearLayout.LayoutParams) menu.getLayoutParams();
		// The cast requires the menu's layout params to be LinearLayout.LayoutParams.
		menuParams.width = screenWidth - menuPadding;
		// 左边缘的值
		leftEdge = -menuParams.width;
		// 初始化的时候menu需要设置左边界值,来达到隐藏的效果
		menuParams.leftMargin = leftEdge;
		// 正文的宽度就是手机的宽度
		ViewGroup.LayoutParams contentParams = maincontent
				.getLayoutParams();
		contentParams.width = screenWidth;

	}

	/**
	 * 通过setOnTouchListener的onTouch方法的返回值检验当前事件的状态
	 * 
	 * @return true 当前的事件被消耗掉，后续的事件不继续传递 <br>
	 *         false 当前的事件继续传递
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// 创建VelocityTracker对象，并将触摸content界面的滑动事件加入到VelocityTracker当中
		createVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			// 主要是获得此时的x值
			actionDown(xDown);
			break;
		case MotionEvent.ACTION_MOVE:
			// The margin follows the finger only while sideslipping is enabled; down positions are
			// always recorded.
			if (ConstantAll.isSideslipping) {
				xMove = event.getRawX();
				actionMove(xMove);
			}
			break;
		case MotionEvent.ACTION_UP:
			xUp = event.getRawX();
			actionUp(xUp);
			break;

		}
		// Returning false lets the content view's own touch handling still run.
		return false;
	}

	public void actionDown(float x) {
		xDown = x;
	}

	public void actionMove(float x) {
		// 可以看到在移动的过程中，修改leftMargin的值，主要是在ACTION_MOVE事件中使用
		xMove = x;
		// E.g. with the menu hidden and a 1080-pixel screen, a 300-pixel drag right gives -720 +
		// 300 = -420; with the menu shown, a 100-pixel drag left gives -100.
		int distanceX = (int) (xMove - xDown);

		if (isMenuVisible) {
			menuParams.leftMargin = distanceX;
		} else {
			// leftEdge有一个负的值，所以要加上menu初始的状态
			menuParams.leftMargin = leftEdge + distanceX;
		}

		// 设置左边界和右边界的值
		if (menuParams.leftMargin < leftEdge) {
			menuParams.leftMargin = leftEdge;
		} else if (menuParams.leftMargin > rightEdge) {
			menuParams.leftMargin = rightEdge;
		}

		menu.setLayoutParams(menuParams);
	}

	public void actionUp(float x) {
		if (ConstantAll.isSideslipping) {
			xUp = x;
			// The tests run in order: a hidden-menu right swipe longer than a third of the screen,
			// any left swipe while the menu is shown, then a tap with zero travel; anything else
			// scrolls back to the current state.
			if (wantToShowMenu()) {
				setContentClickable();
				// Past that gate, the menu opens only if travel exceeds half the screen or speed
				// exceeds 200 px/s; e.g. a slow 400-pixel swipe on a 1080-pixel screen snaps back.
				if (shouldScrollToMenu()) {
					scrollToMenu();
				} else {
					scrollToContent();
				}
			} else if (wantToShowContent()) {
				setContentClickable();
				// With menuPadding equal to screenWidth / 3 and xDown - xUp positive on a left
				// swipe, this test is always true for an instance built with views.
				if (shouldScrollToContent()) {
					scrollToContent();
				} else {
					scrollToMenu();
				}
			} else if (wantOnclickWithMenuVisible()) {
				setContentClickable();
			} else if (wantOnclickToContent()) {
				onContentClick();

			} else {// 未达到滑动条件，回到原来的状态
				if (!wantToShowContent() && isMenuVisible) {
					scrollToMenu();
				}
				if (!isMenuVisible) {
					scrollToContent();
				}
			}
			// Recycled only here, so while isSideslipping is false the tracker keeps gathering
			// movements across gestures.
			recycleVelocityTracker();

		}
	}

	private void onContentClick() {

	}

	// 设置view显示并可点击
	private void setContentClickable() {
		maincontent.setVisibility(View.VISIBLE);
		maincontent.setClickable(true);
	}

	/******
	 * 判断是否没有滑动，只是在菜单隐藏时点击了正文
	 * 
	 * @return
	 */
	private boolean wantOnclickToContent() {

		// A tap requires the raw x at release to match the press exactly; one pixel of drift falls
		// through to the later tests.
		return xUp - xDown == 0 && !isMenuVisible;

	}

	// 不需要执行滑动操作
	private boolean wantOnclickWithMenuVisible() {
		return xUp - xDown == 0 && isMenuVisible;
	}

	/**
	 * 判断是否想要展开内容界面
	 * 
	 * @return
	 */
	private boolean wantToShowContent() {
		return xUp - xDown < 0 && isMenuVisible;
	}

	/**
	 * 判断是否想要展开Menu界面
	 * 
	 * @return
	 */
	private boolean wantToShowMenu() {
		return xUp - xDown > screenWidth / 3 && !isMenuVisible;
	}

	/**
	 * 判断是否应该滚动将Menu展示出来。 如果手指移动距离大于屏幕的1/2，或者手指移动速度大于SNAP_VELOCITY，
	 * 就认为应该滚动将Menu展示出来。
	 * 
	 * @return 如果应该滚动将Menu展示出来返回true，否则返回false。
	 */
	private boolean shouldScrollToMenu() {
		return xUp - xDown > screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 判断是否应该滚动将Menu屏蔽掉。 如果手指移动距离加上menuPadding大于屏幕的1/3，或者手指移动速度大于SNAP_VELOCITY，
	 * 就认为应该滚动将Menu屏蔽掉。
	 * 
	 * @return 如果应该滚动将Menu屏蔽掉返回true，否则返回false。
	 */
	private boolean shouldScrollToContent() {
		return xDown - xUp + menuPadding > screenWidth / 3
				|| getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 将屏幕滚动到Menu界面，滚动速度设定为30.
	 */
	private void scrollToMenu() {

		// At 30 pixels per 20 ms step, a menu at -720 opens in 24 published steps, about half a
		// second.
		new ScrollTask().execute(30);
	}

	/**
	 * 将屏幕滚动到content界面，滚动速度设定为-30
	 */
	private void scrollToContent() {

		new ScrollTask().execute(-30);
	}

	public void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 获取手指在content界面滑动的速度。
	 * 
	 * @return 滑动速度，以每秒钟移动了多少像素值为单位。
	 */
	private int getScrollVelocity() {
		// A unit of 1000 gives pixels per second; the absolute value drops direction, so a fast
		// swipe either way passes SNAP_VELOCITY.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	/**
	 * 回收VelocityTracker对象。
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	class ScrollTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... speed) {

			// Starts from the margin the drag left, so a partly open menu moves only the remaining
			// distance.
			int leftMargin = menuParams.leftMargin;
			// 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环。
			while (true) {
				leftMargin = leftMargin + speed[0];
				// 超出边界时修正并停止
				if (leftMargin > rightEdge) {
					leftMargin = rightEdge;
					break;
				}

				if (leftMargin < leftEdge) {
					leftMargin = leftEdge;
					break;
				}

				// Margins go from the background thread to onProgressUpdate, which applies them on
				// the UI thread.
				publishProgress(leftMargin);
				// 为了要有滚动效果加入了休眠
				sleep(20);
			}

			// Visibility follows the requested direction, since the loop always ends clamped at
			// that direction's edge.
			if (speed[0] > 0) {
				isMenuVisible = true;
			} else {
				isMenuVisible = false;
			}
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) {

			menuParams.leftMargin = leftMargin[0];
			menu.setLayoutParams(menuParams);
		}

		@Override
		protected void onPostExecute(Integer leftMargin) {
			menuParams.leftMargin = leftMargin;
			menu.setLayoutParams(menuParams);

		}

	}

	/**
	 * 使当前线程睡眠指定的毫秒数。
	 * 
	 * @param millis
	 *            指定当前线程睡眠多久，以毫秒为单位
	 */
	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null until an instance is built with the three-argument constructor.
	 */
	public static Handler getSideslippingHandler() {
		return handler;
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 3 toggles the menu; code 4 only closes an open menu.
			case ConstantAll.NotifyShowSideslipping:
				if (isMenuVisible) {
					scrollToContent();

				} else {
					scrollToMenu();
				}
				break;
			case ConstantAll.NotifyHitSideslipping:
				if (isMenuVisible) {
					scrollToContent();

				}
				break;
			}

		}
	}

	public static boolean getIsMenuVisible() {
		return isMenuVisible;
	}

}
