/*
 * Backs a ListView with pages pulled from an AbstractDataLoaderHandler. The constructor asks for
 * the first page, scrolling to the end asks for the next one, and each delivered page is appended.
 * A single footer slot shows either a loading row or a reload row. The subclass supplies getView,
 * and the handler tells the adapter when to show each footer.
 */
package com.game.jinjuzigame.page;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 分页列表的适配器：创建时取第一页，滚到列表底部时取下一页，取数时在列表底部显示
 * 加载中，失败时显示重新加载。
 */
public abstract class AbstractPageableAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener,
		AbstractDataLoaderHandler.DataLoadedCallback<T> {

	private final ArrayList<T> mValues = new ArrayList<T>();
	private final ListView mListView;
	private final Context mContext;
	private final View mLoadingView;
	private final View mReloadingView;
	private final AbstractDataLoaderHandler<T> mHandler;

	public AbstractPageableAdapter(ListView listView, Context context, int loadingViewResourceId,
			int reloadViewResourceId, AbstractDataLoaderHandler<T> handler) {
		mListView = listView;
		mContext = context;
		mHandler = handler;
		LayoutInflater inflater = LayoutInflater.from(context);
		mLoadingView = inflater.inflate(loadingViewResourceId, listView, false);
		mReloadingView = inflater.inflate(reloadViewResourceId, listView, false);
		// Runs inside this constructor, before any subclass constructor body. An answer delivered
		// synchronously therefore reaches dataLoaded before the subclass has finished
		// initialising.
		handler.getValues(this);
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mValues.size();
	}

	@Override
	public T getItem(int position) {
		return mValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void dataLoaded(ArrayList<T> values) {
		showLoading(false);
		// Pages are appended and never replaced, so earlier items keep their positions.
		mValues.addAll(values);
		notifyDataSetChanged();
	}

	@Override
	public void showLoading(boolean show) {
		footer(mLoadingView, show);
	}

	@Override
	public void showReloading(boolean show) {
		footer(mReloadingView, show);
	}

	@Override
	public View getReloadingView() {
		return mReloadingView;
	}

	private void footer(View view, boolean show) {
		// Adds a footer only when the list has none yet, so at most one footer shows at a time.
		// Hiding removes the given view.
		if (show && mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(view, null, false);
		} else if (!show) {
			mListView.removeFooterView(view);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** 最后一项露出时取下一页 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with 20 loaded items and no footer, first visible 15 and 5 visible give 20 >=
		// 20. A load then starts unless one is already running or 20 already reaches getMaxItems.
		// No further page is requested until the first page has added items.
		if (!mValues.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount
				&& !mHandler.isLoading() && mValues.size() < mHandler.getMaxItems()) {
			showLoading(true);
			mHandler.getNext(this);
		}
	}
}
