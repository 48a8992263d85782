/*
 * Rebuilds SlidingUpPanelLayout.SavedState objects from a Parcel and creates typed arrays of them,
 * as the Parcelable.Creator contract requires.
 */
package com.selverel.myshadecore.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements android.os.Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new SlidingUpPanelLayout.SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SlidingUpPanelLayout.SavedState[i];
    }
}
