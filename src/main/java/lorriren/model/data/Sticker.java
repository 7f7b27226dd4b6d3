/*
 * Describes one sticker by url, angle, x, y, w and h values, an id, an integer type code and a
 * mode. It can be passed between Android components as a Parcelable, and getType turns the type
 * code into a string label that agrees with isBoard and isDrawSelf.
 */
package lorriren.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Sticker implements Parcelable {

    /**
     * Mode is stored and written to the Parcel, but equals and hashCode do not use it.
     */
    public static final int MODE_FIT = 0;
    public static final int MODE_FILL = 1;
    public static final int MODE_STRETCH = 2;
    public static final int MODE_FACE_CROP = 3;

    public static final String STICKER_TYPE_SELF = "original"; //Draw Self
    public static final String STICKER_TYPE_FACE_CROP = "face_crop";
    public static final String STICKER_TYPE_BOARD = "board";
    public static final String STICKER_TYPE_STICKER = "sticker";

    public String url;
    public double angle;
    public double x;
    public double y;
    public double w;
    public double h;
    public long id;
    public int type;
    public int mode;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof Sticker) {
            Sticker sticker = (Sticker) o;
            // Double.compare makes NaN equal NaN and treats 0.0 and -0.0 as different. Since mode
            // is left out, stickers that differ only in mode are equal.
            return Double.compare(sticker.angle, angle) == 0
                    && Double.compare(sticker.x, x) == 0
                    && Double.compare(sticker.y, y) == 0
                    && Double.compare(sticker.w, w) == 0
                    && Double.compare(sticker.h, h) == 0
                    && id == sticker.id
                    && type == sticker.type
                    && (url != null ? url.equals(sticker.url) : sticker.url == null);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        // Each double is folded to an int by xor of the high and low halves of its bits, as
        // Double.hashCode does, and then mixed into the running result by multiplying by 31.
        long temp = Double.doubleToLongBits(angle);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(x);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(y);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(w);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(h);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + type;
        return result;
    }

    public String getType() {
        String type;
        // Codes 1, 4 and 5 map to their own labels, and every other code, 0 and 2 included, falls
        // back to the generic sticker label.
        switch (this.type) {
            case 1:
                type = STICKER_TYPE_SELF;
                break;
            case 4:
                type = STICKER_TYPE_BOARD;
                break;
            case 5:
                type = STICKER_TYPE_FACE_CROP;
                break;
            default:
                type = STICKER_TYPE_STICKER;
                break;
        }
        return type;
    }

    public int getMode() {
        return mode;
    }

    public boolean isBoard() {
        // This uses the same code as the board case in getType, so isBoard is true exactly when
        // getType returns the board label.
        return type == 4;
    }

    public boolean isDrawSelf() {
        return type == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back one for one,
        // so adding, removing or reordering a field means changing both places.
        dest.writeString(this.url);
        dest.writeDouble(this.angle);
        dest.writeDouble(this.x);
        dest.writeDouble(this.y);
        dest.writeDouble(this.w);
        dest.writeDouble(this.h);
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeInt(this.mode);
    }

    protected Sticker(Parcel in) {
        this.url = in.readString();
        this.angle = in.readDouble();
        this.x = in.readDouble();
        this.y = in.readDouble();
        this.w = in.readDouble();
        this.h = in.readDouble();
        this.id = in.readLong();
        this.type = in.readInt();
        this.mode = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild stickers from a Parcel and to allocate arrays of them.
     */
    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel source) {
            return new Sticker(source);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
}
