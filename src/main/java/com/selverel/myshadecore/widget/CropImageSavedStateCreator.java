/*
 * Parcelable creator that rebuilds CropImageView.SavedState from a Parcel through its two-argument
 * constructor and makes typed SavedState arrays of the requested size.
 */
package com.selverel.myshadecore.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class CropImageSavedStateCreator implements Parcelable.Creator {
    CropImageSavedStateCreator() {
    }

    public final Object createFromParcel(Parcel parcel) {
        return new CropImageView.SavedState(parcel, (byte)0);
    }

    public final Object[] newArray(int size) {
        return new CropImageView.SavedState[size];
    }
}
