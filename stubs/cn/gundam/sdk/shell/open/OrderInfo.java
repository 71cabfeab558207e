/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not served by any registry): the order that the order-created event carries.
 */
package cn.gundam.sdk.shell.open;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfo implements Parcelable {
    private final String orderId;

    public OrderInfo(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
    }
}
