package app.core;

import com.elvetix.bt.NativeMainActivity;

import java.util.Set;

/**
 * A one-argument function picked by kind. Kind 1 takes the image bytes uploaded to the background
 * image server and saves and applies them off the main thread (TaskRunnable8 kind 4) for the
 * upload dialog in target. Any other kind is the mirror filter: true for a mirror host that is
 * not among the stream's own hosts held in target.
 */
public final class VisibilityCallback implements ValueTransform {
    public final int kind;
    public final Object target;

    public VisibilityCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 1:
                DownloadDetailPanel panel = (DownloadDetailPanel) this.target;
                // Decoding and writing the image file must not run on the main thread, where the
                // server hands the upload over.
                new Thread(new TaskRunnable8((NativeMainActivity) panel.activity, panel, (byte[]) value, 4), "BgImageSave").start();
                return MediaHelper.UNIT;
            default:
                Set knownHosts = (Set) this.target;
                return Boolean.valueOf(!knownHosts.contains((String) value));
        }
    }
}
