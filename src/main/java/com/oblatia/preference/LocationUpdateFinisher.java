/*
 * Runs on the UI thread after LocationUpdateTask to show the computed location text. In automatic
 * mode the text goes to the value view, otherwise to the preview view, and a null view is skipped.
 */
package com.oblatia.preference;

final class LocationUpdateFinisher implements Runnable {
    final LocationUpdateTask task;
    final CharSequence text;

    LocationUpdateFinisher(LocationUpdateTask task, CharSequence text) {
        this.task = task;
        this.text = text;
    }

    @Override
    public final void run() {
        if (task.automatic && task.preference.valueView != null) {
            task.preference.valueView.setText(text);
        } else if (!task.automatic && task.preference.previewView != null) {
            task.preference.previewView.setText(text);
        }
    }
}
