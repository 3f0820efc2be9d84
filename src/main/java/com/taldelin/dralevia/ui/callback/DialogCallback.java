package com.taldelin.dralevia.ui.callback;

/**
 * 
 * <code>DialogCallback</code> lets a task notify the dialog that started it.
 * 
 */
public interface DialogCallback {
    
    /**
     * Callback when the dialog should close.
     */
    void close();

    
    /**
     * Callback when the task is completed.
     */
    void onCompleted();

}
