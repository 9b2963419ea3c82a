/*
 * Parses an ad's app card from JSON and carries it, together with the cached icon's path, across a
 * Parcel.
 */
package com.tencent.klevin.ads.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The app card of an ad: {@code icard{icon,title,desc,btn_label}}; the icon is cached to a local
 * file.
 */
public class AdICardInfo implements Parcelable {
    private final String iconUrl;
    private final String title;
    private final String desc;
    private final String btnLabel;
    /**
     * Not read from JSON: null until setLocalIconFilePath is called, and the only field that can
     * change.
     */
    private String localIconFilePath;

    /**
     * Missing keys give empty strings through optString; the local icon path is left unset.
     */
    public AdICardInfo(JSONObject json) {
        iconUrl = json.optString("icon");
        title = json.optString("title");
        desc = json.optString("desc");
        btnLabel = json.optString("btn_label");
    }

    /**
     * Reads the five strings in the order writeToParcel writes them, the local path last.
     */
    protected AdICardInfo(Parcel in) {
        iconUrl = in.readString();
        title = in.readString();
        desc = in.readString();
        btnLabel = in.readString();
        localIconFilePath = in.readString();
    }

    public static final Creator<AdICardInfo> CREATOR = new Creator<AdICardInfo>() {
        @Override
        public AdICardInfo createFromParcel(Parcel in) {
            return new AdICardInfo(in);
        }

        @Override
        public AdICardInfo[] newArray(int size) {
            return new AdICardInfo[size];
        }
    };

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getBtnLabel() {
        return btnLabel;
    }

    /**
     * Stored as given and written to the parcel as the last string.
     */
    public void setLocalIconFilePath(String localIconFilePath) {
        this.localIconFilePath = localIconFilePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iconUrl);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(btnLabel);
        dest.writeString(localIconFilePath);
    }
}
