/*
 * Abstract callback that fills a BaseNiceDialog's view through a ViewHolder. Subclasses supply
 * convertView. It is Parcelable, yet writeToParcel stores nothing, so a copy rebuilt through
 * CREATOR is an anonymous subclass whose convertView does nothing, and any behaviour of the
 * original is lost.
 */
package com.torveza.utils.dialog;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ViewConvertListener implements Parcelable {

    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);

    public ViewConvertListener() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected ViewConvertListener(Parcel in) {
    }

    public static final Creator<ViewConvertListener> CREATOR = new Creator<ViewConvertListener>() {

        @Override
        public ViewConvertListener createFromParcel(Parcel source) {
            return new ViewConvertListener(source) {
                @Override
                protected void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                }
            };
        }

        @Override
        public ViewConvertListener[] newArray(int size) {
            return new ViewConvertListener[size];
        }
    };
}
