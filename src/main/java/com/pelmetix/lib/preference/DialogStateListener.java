package com.pelmetix.lib.preference;

/**
 * Receives changes of a dialog's showing state.
 */
public interface DialogStateListener {

    /**
     * Called when dialog state changes.
     *
     * @param showing Whether dialog is showing.
     */
    void setDialogShowing(boolean showing);
}
