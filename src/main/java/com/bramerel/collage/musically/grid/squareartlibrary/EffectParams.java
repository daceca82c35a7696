/*
 * Holds the effect editor's state: the texture, border, overlay and filter indices, the nine
 * slider positions and the values derived from them. Each setter stores the raw progress and, for
 * most sliders, recomputes its derived field in the same call. Because of this, fromArray goes
 * through the setters so both stay in step. toArray packs the thirteen stored ints in a fixed
 * order, which is used for copying, comparing and parcelling.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.collage.musically.grid.tilt.TiltShaders;

import java.util.Arrays;

/**
 * The chosen filter, border, light overlay and texture, the nine adjustment sliders (0..100, 50 =
 * unchanged) and the tilt-shift. Each slider sets the value the effect pipeline reads; blur and
 * sharpen act only above 50. The tilt shaders are not parcelled.
 */
public class EffectParams implements Parcelable {

    public int textureIndex, borderIndex, overlayIndex, filterIndex, levelIndex, adjustmentType;
    public TiltShaders tiltShaders;
    public int hueValue, saturationValue;
    public float whiteBalance, paraDegree, sharpenStrength;
    public int saturationProgress = 50;
    int brightnessProgress = 50, contrastProgress = 50, temperatureProgress = 50, tintProgress = 50,
            sharpenProgress = 50, blurProgress = 50, highlightProgress = 50, shadowProgress = 50;

    public void setBrightness(int p) {
        brightnessProgress = p;
    }

    public void setContrast(int p) {
        contrastProgress = p;
    }

    public void setTemperature(int p) {
        temperatureProgress = p;
        // Maps 0..100 to -1..1; for example, 75 gives 0.5.
        whiteBalance = (p - 50) / 50f;
    }

    public void setSaturation(int p) {
        saturationProgress = p;
        // Maps 0..100 to -100..100; for example, 30 gives -40.
        saturationValue = (p - 50) * 2;
    }

    public void setTint(int p) {
        tintProgress = p;
        // Maps 0..100 to -90..90 after rounding; for example, 60 gives 18.
        hueValue = Math.round((p - 50) * 1.8f);
    }

    public void setSharpen(int p) {
        sharpenProgress = p;
        sharpenStrength = (p - 50) / 50f;
    }

    public void setBlur(int p) {
        blurProgress = p;
        // At 50 or below the level is 0; above 50 it counts up to 50, so 80 gives 30.
        levelIndex = Math.max(0, p - 50);
    }

    public void setHighlight(int p) {
        highlightProgress = p;
        paraDegree = (p - 50) / 50f;
    }

    public void setShadow(int p) {
        shadowProgress = p;
    }

    public int getBrightnessProgress() {
        return brightnessProgress;
    }

    public int getContrastProgress() {
        return contrastProgress;
    }

    public int getTemperatureProgress() {
        return temperatureProgress;
    }

    public int getTintProgress() {
        return tintProgress;
    }

    public int getSharpenProgress() {
        return sharpenProgress;
    }

    public int getBlurProgress() {
        return blurProgress;
    }

    public int getHighlightProgress() {
        return highlightProgress;
    }

    public int getShadowProgress() {
        return shadowProgress;
    }

    /** Added to each colour channel, -100..100. */
    public int getBrightPoint() {
        return (brightnessProgress - 50) * 2;
    }

    /** Contrast around the midpoint, 0.5..1.5. */
    public float getBrightFactor() {
        return 1 + (contrastProgress - 50) / 100f;
    }

    /** Lifts (positive) or deepens the shadows, -50..50. */
    public int getBlackAmount() {
        return shadowProgress - 50;
    }

    /**
     * This order has to match the indices in fromArray and the literal in reset. adjustmentType
     * and tiltShaders are left out and handled separately.
     */
    int[] toArray() {
        return new int[]{textureIndex, borderIndex, overlayIndex, filterIndex, brightnessProgress, contrastProgress,
                temperatureProgress, saturationProgress, tintProgress, sharpenProgress, blurProgress,
                highlightProgress, shadowProgress};
    }

    void fromArray(int[] a) {
        textureIndex = a[0];
        borderIndex = a[1];
        overlayIndex = a[2];
        filterIndex = a[3];
        setBrightness(a[4]);
        setContrast(a[5]);
        setTemperature(a[6]);
        setSaturation(a[7]);
        setTint(a[8]);
        setSharpen(a[9]);
        setBlur(a[10]);
        setHighlight(a[11]);
        setShadow(a[12]);
    }

    /** Back to no effect; the adjustment page shown (adjustmentType) stays. */
    public void reset() {
        // Every slider goes back to 50, so each derived value (whiteBalance, saturationValue,
        // hueValue, sharpenStrength, levelIndex, paraDegree) returns to 0.
        fromArray(new int[]{0, 0, 0, 0, 50, 50, 50, 50, 50, 50, 50, 50, 50});
        tiltShaders = null;
    }

    public void set(EffectParams other) {
        fromArray(other.toArray());
        adjustmentType = other.adjustmentType;
        // The TiltShaders reference is shared, not copied.
        tiltShaders = other.tiltShaders;
    }

    public boolean differsFrom(EffectParams other) {
        // Tilt state counts as different only when it is another object; adjustmentType is not
        // compared.
        return !Arrays.equals(toArray(), other.toArray()) || tiltShaders != other.tiltShaders;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // tiltShaders is not written, so a restored instance has it null.
        dest.writeIntArray(toArray());
        dest.writeInt(adjustmentType);
    }

    public static final Parcelable.Creator<EffectParams> CREATOR = new Parcelable.Creator<EffectParams>() {
        @Override
        public EffectParams createFromParcel(Parcel in) {
            EffectParams params = new EffectParams();
            params.fromArray(in.createIntArray());
            params.adjustmentType = in.readInt();
            return params;
        }

        @Override
        public EffectParams[] newArray(int size) {
            return new EffectParams[size];
        }
    };
}
