/*
 * Rebuilds a PurchaseRequest through its Parcel constructor and makes typed arrays of them for
 * Android's Parcelable unmarshalling.
 */
package mpayments.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a PurchaseRequest back from its parcel.
 */
class PurchaseRequestCreator implements Parcelable.Creator<PurchaseRequest> {
    @Override
    public PurchaseRequest createFromParcel(Parcel source) {
        return new PurchaseRequest(source);
    }

    @Override
    public PurchaseRequest[] newArray(int size) {
        return new PurchaseRequest[size];
    }
}
