/*
 * Declares a paged loader contract: callers read the item cap and loading state, request first or
 * next values, and get batches and loading or reload changes through the nested callback.
 */
package com.veltetix.llhb.game.page;

import android.view.View;

import java.util.ArrayList;

public interface AbstractDataLoaderHandler<T> {

	public abstract int getMaxItems();

	public boolean isLoading();

	public abstract void getNext(DataLoadedCallback<T> dataLoadedCallback);

	public abstract void getValues(DataLoadedCallback<T> dataLoadedCallback);

	public interface DataLoadedCallback<T> {

		public void dataLoaded(ArrayList<T> values);

		public void showLoading(boolean show);
		public void showReloading(boolean show);
		public View getReloadingView();


	}
}
