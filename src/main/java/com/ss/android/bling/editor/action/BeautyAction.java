/*
 * Records a beauty setting as both a step index and an intensity, and uses the fixed levels table
 * to keep the two in step, so a caller can give either one and get the other derived. Both values
 * are written to and restored from a Parcel field by field, and equals and hashCode compare both.
 */
package com.ss.android.bling.editor.action;

import android.os.Parcel;
import android.os.Parcelable;

public class BeautyAction extends EditorAction {
    public int beautyLevel = -1;
    /**
     * Six evenly spaced intensities, where index i maps to i times 0.2, so the valid levels are 0
     * to 5.
     */
    static final float levels[] = {0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f};
    public float intensity = 0f;

    public BeautyAction(int beautyLevel) {
        this.beautyLevel = beautyLevel;
        // A level outside 0..5 is stored as given but leaves intensity at 0.
        if (beautyLevel >= 0 && beautyLevel < levels.length) {
            intensity = levels[beautyLevel];
        }
    }

    public BeautyAction(float intensity) {
        this.intensity = intensity;
        // The scan starts at the top, so the highest level not above the intensity wins; for
        // example, 0.5 gives level 2 (0.4). A negative intensity matches nothing and leaves the
        // level at -1.
        for (int i = levels.length - 1; i >= 0; --i) {
            if (intensity >= levels[i]) {
                beautyLevel = i;
                break;
            }
        }
    }

    /**
     * Throws for any level outside 0..5, because there is no range check.
     */
    public static float level2Intensity(int level) {
        return levels[level];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.beautyLevel);
        dest.writeFloat(this.intensity);
    }

    protected BeautyAction(Parcel in) {
        this.beautyLevel = in.readInt();
        this.intensity = in.readFloat();
    }

    public static final Parcelable.Creator<BeautyAction> CREATOR = new Parcelable.Creator<BeautyAction>() {
        @Override
        public BeautyAction createFromParcel(Parcel source) {
            return new BeautyAction(source);
        }

        @Override
        public BeautyAction[] newArray(int size) {
            return new BeautyAction[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (!(o instanceof BeautyAction)) {
            return false;
        }
        BeautyAction that = (BeautyAction) o;

        if (beautyLevel != that.beautyLevel) {
            return false;
        }
        return Float.compare(that.intensity, intensity) == 0;
    }

    @Override
    public int hashCode() {
        int result = beautyLevel;
        result = 31 * result + (intensity != +0.0f ? Float.floatToIntBits(intensity) : 0);
        return result;
    }
}
