/*
 * Parses an ad's video URL, size, duration and optional cover image from JSON and carries them,
 * cover included, across a Parcel.
 */
package com.tencent.klevin.ads.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The video creative of an ad: {@code video{url,width,height,duration,cover{url,width,height}}}
 * of the creative content; duration in seconds.
 */
public class AdVideoInfo implements Parcelable {
    private final String url;
    private final int width;
    private final int height;
    private final int duration;
    /** The cover image shown before the video plays. */
    private final AdImageInfo coverInfo;

    public AdVideoInfo(JSONObject json) {
        url = json.optString("url");
        width = json.optInt("width");
        height = json.optInt("height");
        // Missing numbers read as 0 through optInt, so a duration of 0 can mean none was sent.
        duration = json.optInt("duration");
        JSONObject cover = json.optJSONObject("cover");
        // The cover is optional: without a cover object it stays null.
        coverInfo = cover != null ? new AdImageInfo(cover) : null;
    }

    /**
     * Reads in the order of writeToParcel; the cover comes last and needs AdImageInfo's class
     * loader to be rebuilt.
     */
    protected AdVideoInfo(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readInt();
        coverInfo = in.readParcelable(AdImageInfo.class.getClassLoader());
    }

    public static final Creator<AdVideoInfo> CREATOR = new Creator<AdVideoInfo>() {
        @Override
        public AdVideoInfo createFromParcel(Parcel in) {
            return new AdVideoInfo(in);
        }

        @Override
        public AdVideoInfo[] newArray(int size) {
            return new AdVideoInfo[size];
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

    public int getDuration() {
        return duration;
    }

    public AdImageInfo getCoverInfo() {
        return coverInfo;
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
        dest.writeInt(duration);
        // A null cover is written as null by writeParcelable and read back as null.
        dest.writeParcelable(coverInfo, flags);
    }
}
