/*
 * Reads the URL and MD5 from JSON and carries them across a Parcel in the same order.
 */
package com.tencent.klevin.ads.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The zipped playable (interactive) creative of an ad: {@code compression{url,md5}}; the bundle is
 * used only when its MD5 matches.
 */
public class AdCompressionInfo implements Parcelable {
    private final String url;
    private final String md5;

    public AdCompressionInfo(JSONObject json) {
        // optString yields an empty string for a missing key, never null.
        url = json.optString("url");
        md5 = json.optString("md5");
    }

    /**
     * Parcel reads must follow the order of writeToParcel: url, then md5.
     */
    protected AdCompressionInfo(Parcel in) {
        url = in.readString();
        md5 = in.readString();
    }

    /**
     * CREATOR lets Android rebuild the object from a Parcel and size arrays of it.
     */
    public static final Creator<AdCompressionInfo> CREATOR = new Creator<AdCompressionInfo>() {
        @Override
        public AdCompressionInfo createFromParcel(Parcel in) {
            return new AdCompressionInfo(in);
        }

        @Override
        public AdCompressionInfo[] newArray(int size) {
            return new AdCompressionInfo[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(md5);
    }
}
