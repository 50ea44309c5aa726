/*
 * Renders a sphere view by combining sensor orientation, a tilt rotation and a perspective
 * projection into one MVP matrix each frame, then handing it to a frame renderer. process writes
 * the sensor and rotation matrices from the sensor side and onDrawFrame reads them, so both lock
 * on this renderer. The surface texture is created when the GL surface is created and passed to
 * the main thread.
 */
package app.core;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class SphereRenderer implements GLSurfaceView.Renderer, FloatProcessor {
    public final float[] combinedTransform;
    public final FrameRenderer frameListener;
    public final float[] modelMatrix;
    public final float[] mvpMatrix;
    public final float[] projectionMatrix;
    public final float[] rotationMatrix;
    public final float[] sensorMatrix;
    public final float[] sensorTransform;
    public final SurfaceState view;
    public float azimuth;
    public float rotationAngle;

    public SphereRenderer(SurfaceState surfaceState, FrameRenderer renderer) {
        this.view = surfaceState;
        this.projectionMatrix = new float[16];
        this.mvpMatrix = new float[16];
        this.sensorMatrix = new float[16];
        this.rotationMatrix = new float[16];
        this.modelMatrix = new float[16];
        this.combinedTransform = new float[16];
        this.sensorTransform = new float[16];
        this.frameListener = renderer;
        Matrix.setIdentityM(this.sensorMatrix, 0);
        Matrix.setIdentityM(this.rotationMatrix, 0);
        Matrix.setIdentityM(this.modelMatrix, 0);
        // Initial azimuth of pi, replaced on the first process call.
        this.azimuth = 3.1415927f;
    }

    @Override
    public final synchronized void process(float[] matrix, float angle) {
        float[] sensor = this.sensorMatrix;
        // Copies the incoming matrix so the caller may reuse its array.
        System.arraycopy(matrix, 0, sensor, 0, sensor.length);
        this.azimuth = -angle;
        // Rotates by -rotationAngle degrees about the horizontal axis (cos azimuth, sin azimuth,
        // 0), which changes with the azimuth.
        Matrix.setRotateM(this.rotationMatrix, 0, -this.rotationAngle, (float) Math.cos((double) this.azimuth), (float) Math.sin((double) this.azimuth), 0.0f);
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // The lock keeps the sensor and rotation matrices from changing while the two products are
        // formed.
        synchronized (this) {
            Matrix.multiplyMM(this.sensorTransform, 0, this.sensorMatrix, 0, this.modelMatrix, 0);
            Matrix.multiplyMM(this.combinedTransform, 0, this.rotationMatrix, 0, this.sensorTransform, 0);
        }
        // The projection matrix is used outside the lock; it is written only in onSurfaceChanged,
        // which runs on the same GL thread.
        Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, this.combinedTransform, 0);
        this.frameListener.drawFrame(this.mvpMatrix);
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        float aspect = (float) width / height;
        float fovY = 90.0f;
        // Landscape: keep a 90 degree horizontal field of view
        if (aspect > 1.0f) {
            double tan = Math.tan(Math.toRadians(45.0d));
            double aspectDouble = (double) aspect;
            fovY = (float) (Math.toDegrees(Math.atan(tan / aspectDouble)) * 2.0d);
        }
        // Near plane 0.1 and far plane 100 in view units.
        Matrix.perspectiveM(this.projectionMatrix, 0, fovY, aspect, 0.1f, 100.0f);
    }

    @Override
    public final synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        SurfaceState surfaceState = this.view;
        SurfaceTexture texture = this.frameListener.createSurfaceTexture();
        // The texture is created on the GL thread, but the surface state's main handler receives
        // it through a posted task.
        surfaceState.mainHandler.post(new FocusHighlighter(surfaceState, texture, 18));
    }
}
