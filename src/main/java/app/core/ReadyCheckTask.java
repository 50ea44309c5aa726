/*
 * Runs a deferred check against an overlay held in hostRef: given an entry, it fills the download
 * detail panel if the overlay is still showing; without one, it dismisses the overlay if it is
 * showing. The other ValueHolders and the panel are only forwarded to
 * DownloadDetailPanel.bindDetails.
 */
package app.core;

public final class ReadyCheckTask implements Runnable {
    /**
     * Null selects the dismiss path in run(); a non-null value is the entry whose details are
     * bound.
     */
    public final DownloadEntry fallback;
    public final ValueHolder hostRef;
    public final ValueHolder firstRef;
    public final ValueHolder secondRef;
    public final ValueHolder thirdRef;
    public final DownloadDetailPanel panel;
    public final ValueHolder fourthRef;
    public final ValueHolder fifthRef;
    public final ValueHolder sixthRef;
    public final ValueHolder seventhRef;
    public final ValueHolder eighthRef;
    public final ValueHolder ninthRef;
    public final ValueHolder tenthRef;
    public final ValueHolder eleventhRef;

    public ReadyCheckTask(DownloadEntry downloadEntry, ValueHolder valueHolder, ValueHolder valueHolder2, ValueHolder valueHolder3, ValueHolder valueHolder4, DownloadDetailPanel downloadDetailPanel, ValueHolder valueHolder5, ValueHolder valueHolder6, ValueHolder valueHolder7, ValueHolder valueHolder8, ValueHolder valueHolder9, ValueHolder valueHolder10, ValueHolder valueHolder11, ValueHolder valueHolder12) {
        this.fallback = downloadEntry;
        this.hostRef = valueHolder;
        this.firstRef = valueHolder2;
        this.secondRef = valueHolder3;
        this.thirdRef = valueHolder4;
        this.panel = downloadDetailPanel;
        this.fourthRef = valueHolder5;
        this.fifthRef = valueHolder6;
        this.sixthRef = valueHolder7;
        this.seventhRef = valueHolder8;
        this.eighthRef = valueHolder9;
        this.ninthRef = valueHolder10;
        this.tenthRef = valueHolder11;
        this.eleventhRef = valueHolder12;
    }

    @Override
    public final void run() {
        ValueHolder valueHolder = this.hostRef;
        if (this.fallback != null) {
            Object overlayDismisser = valueHolder.value;
            // hostRef must be filled before this task runs; on either path an empty holder is
            // reported through throwUninitialized.
            if (overlayDismisser == null) {
                UtilsKt.throwUninitialized("host");
                throw null;
            } else if (((OverlayDismisser) overlayDismisser).isShowing()) {
                DownloadDetailPanel.bindDetails(this.firstRef, this.secondRef, this.thirdRef, this.panel, this.fourthRef, this.fifthRef, this.sixthRef, this.seventhRef, this.eighthRef, this.ninthRef, this.tenthRef, this.eleventhRef, this.fallback);
            }
        } else {
            Object overlayDismisser2 = valueHolder.value;
            if (overlayDismisser2 != null) {
                // Dismisses with false only while the overlay is still showing; the holder is read
                // again just before the call.
                if (((OverlayDismisser) overlayDismisser2).isShowing()) {
                    Object overlayDismisser3 = valueHolder.value;
                    if (overlayDismisser3 == null) {
                        UtilsKt.throwUninitialized("host");
                        throw null;
                    }
                    ((OverlayDismisser) overlayDismisser3).dismiss(false);
                }
            } else {
                UtilsKt.throwUninitialized("host");
                throw null;
            }
        }
    }
}
