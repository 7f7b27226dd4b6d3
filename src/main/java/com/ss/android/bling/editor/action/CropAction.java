/*
 * Holds the geometry of one crop step: the crop and image rectangles, scale, rotation angle, crop
 * view bounds, target aspect ratio and an image matrix. The no-argument constructor leaves every
 * field at its default, so callers fill the public fields directly. writeToParcel and the Parcel
 * constructor must handle fields in the same order. equals and hashCode cover every field, so two
 * actions compare by value, as when a group looks for a changed crop.
 */
package com.ss.android.bling.editor.action;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class CropAction extends EditorAction {
    public RectF cropRect;
    public RectF imageRect;
    public double scale;
    public float angle;
    public RectF cropViewRect;
    public float targetAspectRatio;

    public Matrix imageMatrix;

    public CropAction() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is cropRect, imageRect, scale, angle, cropViewRect, targetAspectRatio,
        // and the Parcel constructor reads in exactly this order, so a change to one must be
        // mirrored in the other.
        dest.writeParcelable(this.cropRect, flags);
        dest.writeParcelable(this.imageRect, flags);
        dest.writeDouble(this.scale);
        dest.writeFloat(this.angle);
        dest.writeParcelable(this.cropViewRect, flags);
        dest.writeFloat(this.targetAspectRatio);
    }

    protected CropAction(Parcel in) {
        // The RectF class loader lets the framework rebuild each rectangle from the parcel.
        this.cropRect = in.readParcelable(RectF.class.getClassLoader());
        this.imageRect = in.readParcelable(RectF.class.getClassLoader());
        this.scale = in.readDouble();
        this.angle = in.readFloat();
        this.cropViewRect = in.readParcelable(RectF.class.getClassLoader());
        this.targetAspectRatio = in.readFloat();
    }

    public static final Parcelable.Creator<CropAction> CREATOR = new Parcelable.Creator<CropAction>() {
        @Override
        public CropAction createFromParcel(Parcel in) {
            return new CropAction(in);
        }

        @Override
        public CropAction[] newArray(int size) {
            return new CropAction[size];
        }
    };

    @Override public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (!(o instanceof CropAction)) {
            return false;
        }


        CropAction that = (CropAction) o;

        // Double.compare and Float.compare differ from == in two ways: they treat NaN as equal to
        // itself, and they treat 0.0 as distinct from -0.0.
        if (Double.compare(that.scale, scale) != 0) return false;
        if (!(Float.compare(that.angle, angle) == 0)) {
            return false;
        }
        if (!(Float.compare(that.targetAspectRatio, targetAspectRatio) == 0)) {
            return false;
        }
        if (cropRect != null ? !cropRect.equals(that.cropRect) : that.cropRect != null) {
            return false;
        }
        if (imageRect != null ? !imageRect.equals(that.imageRect) : that.imageRect != null) {
            return false;
        }
        if (cropViewRect != null ? !cropViewRect.equals(that.cropViewRect)
            : that.cropViewRect != null) {
            return false;
        }
        return imageMatrix != null ? imageMatrix.equals(that.imageMatrix)
            : that.imageMatrix == null;
    }

    @Override public int hashCode() {
        int result;
        long temp;
        result = cropRect != null ? cropRect.hashCode() : 0;
        result = 31 * result + (imageRect != null ? imageRect.hashCode() : 0);
        temp = Double.doubleToLongBits(scale);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // With != the value -0.0f compares equal to +0.0f, so both hash to 0, while equals still
        // tells them apart. This is allowed, since only equal objects must share a hash.
        result = 31 * result + (angle != +0.0f ? Float.floatToIntBits(angle) : 0);
        result = 31 * result + (cropViewRect != null ? cropViewRect.hashCode() : 0);
        result = 31 * result + (targetAspectRatio != +0.0f ? Float.floatToIntBits(targetAspectRatio)
                : 0);
        result = 31 * result + (imageMatrix != null ? imageMatrix.hashCode() : 0);
        return result;
    }
}
