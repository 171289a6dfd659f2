/*
 * Ends a location lookup on the UI thread and restores the progress bar and search button. On
 * success it hides the results, commits the selection and dismisses the dialog.
 */
package com.oblatia.preference;

import android.view.View;

import tiny.lib.misc.utils.ObjectHolder;

final class WeatherLookupFinisher implements Runnable {
    final WeatherLookupTask task;
    final ObjectHolder result;

    WeatherLookupFinisher(WeatherLookupTask task, ObjectHolder result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        task.preference.progressBar.setVisibility(View.GONE);
        task.preference.searchButton.setEnabled(true);
        if ((Boolean) result.getValue()) {
            task.preference.resultList.setVisibility(View.GONE);
            try {
                task.preference.setLocationPositive();
                task.preference.getDialog().dismiss();
            } catch (Exception e) {
                task.preference.refreshDialog();
            }
        } else {
            // On failure the result list is shown again, with the search error, so the list stays
            // usable.
            task.preference.resultList.setVisibility(View.VISIBLE);
            task.preference.showSearchError();
            task.preference.refreshDialog();
        }
    }
}
