/*
 * Holds one sticker's placement: a position, a placement matrix that starts reset, an optional
 * derived transform, and either a numeric type or a source path, depending on the constructor
 * used. applyMatrix derives the transform from the placement matrix and a given matrix. copyFrom
 * duplicates another item's geometry and type. The Parcel constructor, reached through CREATOR,
 * restores what writeToParcel wrote.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.collage.musically.grid.canvas.BaseSticker;
import com.bramerel.collage.musically.grid.canvas.TransformMatrix;

import java.io.Serializable;

public class StickerItem extends BaseSticker implements Parcelable, Serializable {
    public float posX;
    public float posY;
    /**
     * Placement matrix; the Parcel constructor takes whatever was parcelled, which may be null.
     */
    TransformMatrix matrix;
    /**
     * Stays null until applyMatrix gets a non-null matrix, or until a value is copied in or
     * unparcelled.
     */
    TransformMatrix transform;
    int stickerType;
    String source;

    public StickerItem(int type) {
        matrix = new TransformMatrix();
        matrix.reset();
        this.stickerType = type;
    }

    public StickerItem(String path) {
        matrix = new TransformMatrix();
        matrix.reset();
        this.source = path;
    }

    @Override
    public TransformMatrix getMatrix() {
        return matrix;
    }

    @Override
    public void applyMatrix(Matrix m) {
        // A null matrix leaves the previous transform in place. Otherwise the result is the
        // inverse of m post-multiplied by the placement matrix, so a point is mapped by the
        // placement first and then by the inverse of m.
        if (m != null) {
            TransformMatrix invert = new TransformMatrix();
            m.invert(invert);
            TransformMatrix transformMatrix = new TransformMatrix();
            transformMatrix.set(this.matrix);
            invert.preConcat(transformMatrix);
            this.transform = invert;
        }
    }

    /**
     * Each matrix is copied into a new object, so later edits on either item stay separate; a null
     * matrix on the other item keeps this item's own.
     */
    public void copyFrom(StickerItem sticker) {
        if (sticker.matrix != null) {
            matrix = new TransformMatrix(sticker.matrix);
        }
        if (sticker.transform != null) {
            transform = new TransformMatrix(sticker.transform);
        }
        posX = sticker.posX;
        posY = sticker.posY;
        stickerType = sticker.stickerType;
    }

    @Override
    public TransformMatrix getTransform() {
        return transform;
    }

    public int getStickerType() {
        return stickerType;
    }

    public String getSource() {
        return source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Write order must match the read order in the Parcel constructor field for field, or
        // every later field is misread.
        out.writeFloat(this.posX);
        out.writeFloat(this.posY);
        out.writeParcelable(this.matrix, i);
        out.writeParcelable(this.transform, i);
        out.writeInt(this.stickerType);
        out.writeString(this.source);
    }

    public static final Parcelable.Creator<StickerItem> CREATOR = new StickerCreator();

    static class StickerCreator implements Creator<StickerItem> {
        StickerCreator() { }

        public StickerItem[] newStickerArray(int size) {
            return new StickerItem[size];
        }

        public StickerItem fromParcel(Parcel parcel) {
            return new StickerItem(parcel);
        }

        @Override
        public StickerItem createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public StickerItem[] newArray(int size) {
            return newStickerArray(size);
        }
    }

    public StickerItem(Parcel parcel) {
        this.posX = parcel.readFloat();
        this.posY = parcel.readFloat();
        this.matrix = (TransformMatrix) parcel.readParcelable(TransformMatrix.class.getClassLoader());
        this.transform = (TransformMatrix) parcel.readParcelable(TransformMatrix.class.getClassLoader());
        this.stickerType = parcel.readInt();
        this.source = parcel.readString();
    }
}
