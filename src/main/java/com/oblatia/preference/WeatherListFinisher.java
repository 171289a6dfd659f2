/*
 * Ends a location search on the UI thread. It hides the progress bar, re-enables the search button
 * and shows either the result list or the empty view.
 */
package com.oblatia.preference;

import android.view.View;

import tiny.lib.misc.utils.ObjectHolder;

final class WeatherListFinisher implements Runnable {
    final WeatherListTask task;
    final ObjectHolder result;

    WeatherListFinisher(WeatherListTask task, ObjectHolder result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        task.preference.progressBar.setVisibility(View.GONE);
        task.preference.searchButton.setEnabled(true);
        if (task.preference.resultsSource != null) {
            task.preference.resultList.setAdapter(task.preference.resultsSource);
            task.preference.resultList.setVisibility(View.VISIBLE);
        } else {
            task.preference.emptyView.setVisibility(View.VISIBLE);
            // WeatherListTask sets the holder to true only for a non-null, empty result. The error
            // therefore appears for a null or failed search, but not for a search with zero
            // matches.
            if (!((Boolean) result.getValue()).booleanValue()) {
                task.preference.showSearchError();
            }
        }
    }
}
