/*
 * Records a sticker step as either a list of stickers or a cover string, depending on the
 * constructor, with the other field left null. It is written to and read from a Parcel with the
 * list first and then the string, and it is compared by value over both fields.
 */
package com.ss.android.bling.editor.action;

import android.os.Parcel;
import android.os.Parcelable;

import lorriren.model.data.Sticker;

import java.util.List;

public class StickerAction extends EditorAction {
    /**
     * The list is stored as passed rather than copied, so later changes made by the caller show up
     * here.
     */
    public List<Sticker> stickers;
    public String cover;

    public StickerAction(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public StickerAction(String cover) {
        this.cover = cover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList pairs with createTypedArrayList in the Parcel constructor, which rebuilds
        // each element through Sticker.CREATOR.
        dest.writeTypedList(this.stickers);
        dest.writeString(this.cover);
    }

    protected StickerAction(Parcel in) {
        this.stickers = in.createTypedArrayList(Sticker.CREATOR);
        this.cover = in.readString();
    }

    public static final Parcelable.Creator<StickerAction> CREATOR =
        new Parcelable.Creator<StickerAction>() {
            @Override
            public StickerAction createFromParcel(Parcel source) {
                return new StickerAction(source);
            }

            @Override
            public StickerAction[] newArray(int size) {
                return new StickerAction[size];
            }
        };

    @Override public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (!(o instanceof StickerAction)) {
            return false;
        }

        StickerAction that = (StickerAction) o;

        // Lists compare element by element in order, so the same stickers in a different order
        // make the actions unequal.
        if (stickers != null ? !stickers.equals(that.stickers) : that.stickers != null) {
            return false;
        }
        return cover != null ? cover.equals(that.cover) : that.cover == null;
    }

    @Override public int hashCode() {
        int result = stickers != null ? stickers.hashCode() : 0;
        result = 31 * result + (cover != null ? cover.hashCode() : 0);
        return result;
    }
}
