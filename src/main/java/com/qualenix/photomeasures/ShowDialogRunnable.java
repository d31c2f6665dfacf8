/*
 * Hides the indeterminate progress indicator, then shows the dialog with the stored id.
 */
package com.qualenix.photomeasures;

class ShowDialogRunnable implements Runnable {
    final PhotoMeasures pa;
    final int dialogId;

    ShowDialogRunnable(PhotoMeasures pa, int dialogId) {
        this.pa = pa;
        this.dialogId = dialogId;
    }

    @Override
    public void run() {
        pa.setProgressBarIndeterminateVisibility(false);
        pa.showDialog(dialogId);
    }
}
