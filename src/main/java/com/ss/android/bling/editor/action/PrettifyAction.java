/*
 * Records a filter choice either by list position or by identifier, and each constructor sets one
 * while leaving the other at its default of 0 or null. Both values travel through a Parcel and
 * both take part in equals and hashCode, which diffOperation relies on to spot a changed filter.
 */
package com.ss.android.bling.editor.action;

import android.os.Parcel;
import android.os.Parcelable;

public class PrettifyAction extends EditorAction {
    public int filterIndex = 0;
    public String filterId;

    public PrettifyAction(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public PrettifyAction(String id) {
        filterId = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in the same order, the int first and then the
        // string.
        dest.writeInt(this.filterIndex);
        dest.writeString(this.filterId);
    }

    protected PrettifyAction(Parcel in) {
        this.filterIndex = in.readInt();
        this.filterId = in.readString();
    }

    public static final Parcelable.Creator<PrettifyAction> CREATOR = new Parcelable.Creator<PrettifyAction>() {
        @Override
        public PrettifyAction createFromParcel(Parcel source) {
            return new PrettifyAction(source);
        }

        @Override
        public PrettifyAction[] newArray(int size) {
            return new PrettifyAction[size];
        }
    };

    @Override public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (!(o instanceof PrettifyAction)) {
            return false;
        }

        PrettifyAction that = (PrettifyAction) o;

        // Both fields must match, so PrettifyAction(2) and PrettifyAction("a") are never equal,
        // while two PrettifyAction("a") instances are.
        if (filterIndex != that.filterIndex) return false;
        return filterId != null ? filterId.equals(that.filterId) : that.filterId == null;
    }

    @Override public int hashCode() {
        int result = filterIndex;
        result = 31 * result + (filterId != null ? filterId.hashCode() : 0);
        return result;
    }
}
