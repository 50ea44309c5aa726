/*
 * Loads an FFmpeg JNI library from a file kept under the app's files directory and, once it is
 * loaded, adds a software video renderer to a caller's renderer list. getSupportedAbis and pickAbi
 * match the device ABIs against the preferred pair, and libraryFile and isInstalled locate and
 * check the .so file. addRenderer loads the library at most once per process, tracked by the
 * static loaded flag, and returns a status string that describes the outcome.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.media3.decoder.ffmpeg.FfmpegLibrary;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FfmpegLoader {
    public static final FfmpegLoader INSTANCE = new FfmpegLoader();

    public static final List preferredAbis = ListUtils.listOf(new String[]{"arm64-v8a", "armeabi-v7a"});

    public static volatile boolean loaded = false;

    /**
     * On API 21 and above this reads Build.SUPPORTED_ABIS and falls back to an empty list if that
     * array is null; older devices get a list built from CPU_ABI and CPU_ABI2.
     */
    public static List getSupportedAbis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            List abiList = abis != null ? ArrayUtils.asList(abis) : null;
            return abiList != null ? abiList : EmptyList.INSTANCE;
        }
        return UtilsKt.filterNotNullArgs(new String[]{Build.CPU_ABI, Build.CPU_ABI2});
    }

    /**
     * The device's order wins over the order of preferredAbis, so ["x86_64", "armeabi-v7a",
     * "arm64-v8a"] gives "armeabi-v7a". The result is null when no preferred ABI is supported.
     */
    public static String pickAbi() {
        for (String abi : (List<String>) getSupportedAbis()) {
            if (preferredAbis.contains(abi)) return abi;
        }
        return null;
    }

    public static File libraryFile(Context context) {
        return new File(context.getFilesDir(), "ffmpeg_v1/libffmpegJNI.so");
    }

    public static boolean isInstalled(Context context) {
        UtilsKt.checkParameterIsNotNull("context", context);
        return libraryFile(context).exists();
    }

    public final String addRenderer(Context context, Handler handler, VideoRendererEventListener callbacks, ArrayList renderers) {
        UtilsKt.checkParameterIsNotNull("context", context);
        // This check runs before the lock is taken, so a missing file returns its own message and
        // never touches loaded.
        if (!isInstalled(context)) return "组件未下载";
        boolean result;

        // The lock serializes concurrent loads. loaded only becomes true on success, so a failed
        // or throwing load is tried again on the next call.
        synchronized (this) {
            if (loaded) {
                result = true;
            } else {
                if (!isInstalled(context)) {
                    result = false;
                } else {
                    try {
                        String absolutePath = libraryFile(context).getAbsolutePath();
                        result = FfmpegLibrary.d(absolutePath);
                        loaded = result;
                        if (!result) {
                            Log.w("SwVideoDecoder", "FfmpegLibrary.loadFromPath failed (see linker log)");
                        }
                    } catch (Throwable th) {
                        Log.w("SwVideoDecoder", "ensureLoaded failed: " + th.getMessage());
                        result = false;
                    }
                }
            }
        }
        if (!result) return "so 加载失败";
        try {
            // This is reached only after a successful load. If construction throws, renderers is
            // left unchanged and the exception message is returned after the prefix.
            androidx.media3.decoder.ffmpeg.b bVar = new androidx.media3.decoder.ffmpeg.b(handler, callbacks);
            renderers.add(bVar);
            Log.w("SwVideoDecoder", "FFmpeg software video renderer added");
            return "已加入 FFmpeg 软解 renderer";
        } catch (Throwable th2) {
            Log.w("SwVideoDecoder", "FfmpegVideoRenderer unavailable: " + th2.getMessage());
            return StringUtil.concatString("构造失败: ", th2.getMessage());
        }
    }
}
