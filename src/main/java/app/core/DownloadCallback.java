package app.core;

import com.elvetix.bt.OfflineDownloadService;

import java.io.File;

/**
 * The progress step of an offline download (TaskRunner2 kind 10): OfflineDownloadService.downloadFile
 * runs it about once a second and when a file is done, and it stores the bytes now on disk (video
 * plus audio) against the expected total in the task's entry. Kind 0 is passed for the video
 * transfer and 1 for the audio one; both record the same sum.
 */
public final class DownloadCallback implements ItemSource {
    public final ValueHolder holder;
    public final OfflineDownloadService service;
    public final File videoFile;
    public final File audioFile;
    public final long totalBytes;
    public final int kind;

    public DownloadCallback(ValueHolder holder, OfflineDownloadService service, File videoFile, File audioFile,
            long totalBytes, int kind) {
        this.holder = holder;
        this.service = service;
        this.videoFile = videoFile;
        this.audioFile = audioFile;
        this.totalBytes = totalBytes;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        ValueHolder holder = this.holder;
        holder.value = OfflineCache.updateProgress(this.service, (DownloadEntry) holder.value,
                OfflineDownloadService.totalLength(this.videoFile, this.audioFile), this.totalBytes);
        return MediaHelper.UNIT;
    }
}
