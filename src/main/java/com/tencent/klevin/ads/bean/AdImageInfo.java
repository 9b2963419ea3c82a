/*
 * Parses an ad's image URL and pixel size from JSON and carries them across a Parcel.
 */
package com.tencent.klevin.ads.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The image creative of an ad: {@code image{url,width,height}} of the creative content.
 */
public class AdImageInfo implements Parcelable {
    private final String url;
    private final int width;
    private final int height;

    public AdImageInfo(JSONObject json) {
        url = json.optString("url");
        // optInt gives 0 for a missing or non-numeric width or height, so 0 can mean the size was
        // not sent.
        width = json.optInt("width");
        height = json.optInt("height");
    }

    /**
     * Field order here must match writeToParcel: url, width, height.
     */
    protected AdImageInfo(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * CREATOR rebuilds the object from a Parcel; newArray only sizes an empty array.
     */
    public static final Creator<AdImageInfo> CREATOR = new Creator<AdImageInfo>() {
        @Override
        public AdImageInfo createFromParcel(Parcel in) {
            return new AdImageInfo(in);
        }

        @Override
        public AdImageInfo[] newArray(int size) {
            return new AdImageInfo[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
