/*
 * Carries a Matrix through a Parcel as its nine values: writeToParcel writes them, and CREATOR
 * reads them back into a new matrix.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Matrix that can be written to a Parcel (its nine values).
 */
public class TransformMatrix extends Matrix implements Parcelable {

    public TransformMatrix() {
    }

    public TransformMatrix(Matrix src) {
        super(src);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Row-major 3×3 values. createFromParcel reads back the same single float array, so both
        // sides must keep this one-array format.
        float[] values = new float[9];
        getValues(values);
        out.writeFloatArray(values);
    }

    public static final Parcelable.Creator<TransformMatrix> CREATOR = new Parcelable.Creator<TransformMatrix>() {
        @Override
        public TransformMatrix createFromParcel(Parcel in) {
            TransformMatrix matrix = new TransformMatrix();
            matrix.setValues(in.createFloatArray());
            return matrix;
        }

        @Override
        public TransformMatrix[] newArray(int size) {
            return new TransformMatrix[size];
        }
    };
}
