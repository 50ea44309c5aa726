/*
 * Turns rotation-vector sensor events into a 4x4 rotation matrix plus a roll angle and passes both
 * to every listener. Each event's matrix is remapped for the current display rotation and turned
 * to a fixed axis layout. It is then multiplied by a reference matrix, which is seeded once on the
 * first event. The four float arrays are reused on every event, so listeners receive the same
 * array each time.
 */
package app.core;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.view.Display;

public final class RotationVectorListener implements SensorEventListener {
    public boolean initialized;
    /**
     * Sixteen elements make getRotationMatrixFromVector fill a full 4x4 matrix, the form
     * Matrix.rotateM and multiplyMM need.
     */
    public final float[] rotationMatrix = new float[16];
    public final float[] remappedMatrix = new float[16];
    public final float[] referenceMatrix = new float[16];
    public final float[] orientation = new float[3];
    public final Display display;
    public final FloatProcessor[] listeners;

    public RotationVectorListener(Display display, FloatProcessor... listeners) {
        this.display = display;
        this.listeners = listeners;
    }

    @Override // android.hardware.SensorEventListener
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override // android.hardware.SensorEventListener
    public final void onSensorChanged(SensorEvent sensorEvent) {
        float[] values = sensorEvent.values;
        float[] rotationMatrix = this.rotationMatrix;
        SensorManager.getRotationMatrixFromVector(rotationMatrix, values);
        int rotation = this.display.getRotation();
        float[] remappedMatrix = this.remappedMatrix;
        // Rotations 1, 2 and 3 are the 90, 180 and 270 degree display rotations. Each one picks
        // the SensorManager axis constants that turn the device axes with the screen; any other
        // value throws.
        if (rotation != 0) {
            // Remap axes to match the current display rotation
            int axisX;
            int axisY;
            if (rotation == 1) {
                axisX = 2;
                axisY = 129;
            } else if (rotation == 2) {
                axisX = 129;
                axisY = 130;
            } else if (rotation == 3) {
                axisX = 130;
                axisY = 1;
            } else {
                throw new IllegalStateException();
            }
            // remapCoordinateSystem needs separate input and output arrays, so the matrix is
            // copied first and the result is written back into rotationMatrix.
            System.arraycopy(rotationMatrix, 0, remappedMatrix, 0, remappedMatrix.length);
            SensorManager.remapCoordinateSystem(remappedMatrix, axisX, axisY, rotationMatrix);
        }
        // Maps X to X and Y to minus Z into remappedMatrix. Only the roll taken from it below uses
        // this result.
        SensorManager.remapCoordinateSystem(rotationMatrix, 1, 131, remappedMatrix);
        float[] orientation = this.orientation;
        SensorManager.getOrientation(remappedMatrix, orientation);
        // Roll is read before rotationMatrix is changed further below.
        float roll = orientation[2];
        Matrix.rotateM(rotationMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
        float[] referenceMatrix = this.referenceMatrix;
        // Only the first event seeds referenceMatrix, so later matrices are combined with that
        // first pose.
        if (!this.initialized) {
            ConnectivityMonitor.setRotationMatrix(referenceMatrix, rotationMatrix);
            this.initialized = true;
        }
        // multiplyMM must not write into one of its inputs, so the left operand is copied into
        // remappedMatrix first.
        System.arraycopy(rotationMatrix, 0, remappedMatrix, 0, remappedMatrix.length);
        Matrix.multiplyMM(rotationMatrix, 0, remappedMatrix, 0, referenceMatrix, 0);
        // Every listener is called.
        for (int i = 0; i < this.listeners.length; i++) {
            this.listeners[i].process(rotationMatrix, roll);
        }
    }
}
