/*
 * Records an online filter choice as a single style string, which is written to and read back from
 * a Parcel and compared by value.
 */
package com.ss.android.bling.editor.action;

import android.os.Parcel;
import android.os.Parcelable;

public class OnLineFilterAction extends EditorAction {
    /**
     * May be null; equals treats two null styles as equal, and hashCode maps a null style to 0.
     */
    public String style;

    public OnLineFilterAction(String style) {
        this.style = style;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field, so the Parcel constructor reads back just this one string.
        dest.writeString(this.style);
    }

    protected OnLineFilterAction(Parcel in) {
        this.style = in.readString();
    }

    public static final Parcelable.Creator<OnLineFilterAction> CREATOR = new Parcelable.Creator<OnLineFilterAction>() {
        @Override
        public OnLineFilterAction createFromParcel(Parcel source) {
            return new OnLineFilterAction(source);
        }

        @Override
        public OnLineFilterAction[] newArray(int size) {
            return new OnLineFilterAction[size];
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

        if (!(o instanceof OnLineFilterAction)) {
            return false;
        }

        OnLineFilterAction that = (OnLineFilterAction) o;

        return style != null ? style.equals(that.style) : that.style == null;
    }

    @Override
    public int hashCode() {
        return style != null ? style.hashCode() : 0;
    }
}
