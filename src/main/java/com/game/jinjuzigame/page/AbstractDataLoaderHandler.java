/*
 * Contract for loading a list of T in stages: getValues gives the initial list, getNext asks for
 * further items, and isLoading and getMaxItems report progress. Results and loading or reload view
 * changes go back through a DataLoadedCallback.
 */
package com.game.jinjuzigame.page;

import android.view.View;

import java.util.ArrayList;

public interface AbstractDataLoaderHandler<T> {
    void getNext(DataLoadedCallback<T> callback);

    void getValues(DataLoadedCallback<T> callback);

    boolean isLoading();

    int getMaxItems();

    interface DataLoadedCallback<T> {
        void dataLoaded(ArrayList<T> values);

        void showLoading(boolean show);

        void showReloading(boolean show);

        View getReloadingView();
    }
}
