/*
 * Proxy handler that acts only on onImageAvailable calls. It posts the Bitmap from their second
 * argument through playerView.w as a TaskDispatcher with 8 as its third argument. Other methods
 * are ignored, and every call returns null.
 */
package app.core;

import android.graphics.Bitmap;

import androidx.media3.ui.PlayerView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class FrameCaptureHandler implements InvocationHandler {
    public final PlayerView playerView;

    public FrameCaptureHandler(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final Object invoke(Object obj, Method method, Object[] objArr) {
        if (method.getName().equals("onImageAvailable")) {
            Bitmap bitmap = (Bitmap) objArr[1];
            PlayerView playerView = this.playerView;
            playerView.w.post(new TaskDispatcher(playerView, bitmap, 8));
            return null;
        }
        return null;
    }
}
