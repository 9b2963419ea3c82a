/*
 * Wraps one protocol-buffer ad together with its request id and a template value, and turns the
 * raw message into what the display code needs. An instance is built either from a server
 * response, taking the first ad of the first position, or from a separately typed message
 * re-parsed through its bytes. It is passed between Android components as a Parcelable. Getters
 * reach into the ad's tracking, video extension and markup sections and return null when a section
 * is absent. The JSON-backed getters parse the creative content string on each call and turn any
 * parse error into null, false or a default.
 */
package com.tencent.klevin.ads.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class AdBean implements Parcelable {

    /**
     * Null when the response constructor returned early; every getter checks for this before
     * reading.
     */
    private Sspservice.Ad ad;
    private String requestId;
    private long orientationType;

    /**
     * The Parcel creator; it rebuilds the bean through the Parcel constructor, which reads fields
     * in the order writeToParcel writes them.
     */
    public static final Creator<AdBean> CREATOR = new Creator<AdBean>() {
        @Override
        public AdBean createFromParcel(Parcel in) {
            return new AdBean(in);
        }

        @Override
        public AdBean[] newArray(int size) {
            return new AdBean[size];
        }
    };

    /**
     * A missing level (the response, its positions, or the ads of the first position) returns
     * early. That leaves ad and requestId null and orientationType 0.
     */
    public AdBean(Sspservice.SspResponse response) {
        if (response == null) {
            return;
        }
        if (response.posAd == null || response.posAd.length <= 0) {
            return;
        }
        if (response.posAd[0].ad == null || response.posAd[0].ad.length <= 0) {
            return;
        }
        // Only the first ad of the first position is kept; any others are dropped.
        ad = response.posAd[0].ad[0];
        // A first ad lacking adm leaves orientationType at 0.
        orientationType = ad.adm != null ? ad.adm.template : 0;
        requestId = response.requestId;
    }

    /**
     * The later generation's ad: its protocol gives the same fields the same numbers.
     */
    public AdBean(String requestId, MessageNano ad) {
        // Encodes the given message and parses the bytes as an Sspservice.Ad. A decode failure is
        // rethrown as IllegalStateException, so callers never get a half-built bean.
        try {
            this.ad = Sspservice.Ad.parseFrom(MessageNano.toByteArray(ad));
        } catch (InvalidProtocolBufferNanoException ex) {
            throw new IllegalStateException(ex);
        }
        orientationType = this.ad.adm != null ? this.ad.adm.template : 0;
        this.requestId = requestId;
    }

    /**
     * Reads requestId, ad and orientationType in the same order writeToParcel writes them;
     * changing one order without the other corrupts the bean.
     */
    protected AdBean(Parcel in) {
        requestId = in.readString();
        ad = in.readParcelable(Sspservice.Ad.class.getClassLoader());
        orientationType = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeParcelable(ad, flags);
        dest.writeLong(orientationType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * These private helpers yield null when there is no ad, so the public getters can return null
     * instead of failing.
     */
    private Sspservice.VideoExt getVideo_ext() {
        return ad != null ? ad.videoExt : null;
    }

    private Sspservice.Tracking getTracking() {
        return ad != null ? ad.tracking : null;
    }

    /**
     * The creative content is a JSON string; the getters below parse it afresh on every call.
     */
    private String getCreativeContent() {
        return getAdm() != null ? getAdm().creativeContent : null;
    }

    public String getRequestId() {
        return requestId;
    }

    public long getOrientationType() {
        return orientationType;
    }

    public Sspservice.Adm getAdm() {
        return ad != null ? ad.adm : null;
    }

    /**
     * Returns the "icard" object from the creative JSON. It returns null when the content is
     * missing or the key is absent, and also when parsing throws, for example when icard is not an
     * object.
     */
    public JSONObject getIcard() {

        try {
            String creativeContent = getCreativeContent();
            if (creativeContent == null) {
                return null;
            }
            JSONObject creativeContentJSON = new JSONObject(creativeContent);
            if (!creativeContentJSON.has("icard")) {
                return null;
            }
            JSONObject result = creativeContentJSON.getJSONObject("icard");
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each tracking-list getter copies the array into a new mutable ArrayList, so edits to the
     * returned list do not touch the ad. It returns null when the ad or its tracking section is
     * missing.
     */
    public List<String> getClose_track_urls() {

        List<String> closeUrlList = null;
        if (getTracking() != null) {
            closeUrlList = new ArrayList<>(Arrays.asList(getTracking().closeTrackUrls));
        }
        return closeUrlList;
    }

    public List<String> getClick_track_urls() {
        List<String> clickUrlList = null;
        if (getTracking() != null) {
            clickUrlList = new ArrayList<>(Arrays.asList(getTracking().clickTrackUrls));
        }
        return clickUrlList;
    }

    public List<String> getImp_track_urls() {
        List<String> impUrlList = null;
        if (getTracking() != null) {
            impUrlList = new ArrayList<>(Arrays.asList(getTracking().impTrackUrls));
        }
        return impUrlList;
    }

    public List<String> getPlay_track_urls() {

        List<String> playUrlList = null;
        if (getTracking() != null) {
            playUrlList = new ArrayList<>(Arrays.asList(getTracking().playTrackUrls));
        }
        return playUrlList;
    }

    public List<String> getDownload_track_urls() {

        List<String> downloadUrlList = null;
        if (getTracking() != null) {
            downloadUrlList = new ArrayList<>(Arrays.asList(getTracking().downloadTrackUrls));
        }
        return downloadUrlList;
    }

    public List<String> getInstall_track_urls() {

        List<String> installUrlList = null;
        if (getTracking() != null) {
            installUrlList = new ArrayList<>(Arrays.asList(getTracking().installTrackUrls));
        }
        return installUrlList;
    }

    /**
     * The video-progress getters follow the same pattern over the video extension: a fresh list,
     * or null when there is no ad or no videoExt.
     */
    public List<String> getStart_urls() {

        List<String> urlList = null;
        if (getVideo_ext() != null) {
            urlList = new ArrayList<>(Arrays.asList(getVideo_ext().startTrackUrls));
        }
        return urlList;
    }

    public List<String> getQuarter_urls() {
        List<String> urlList = null;
        if (getVideo_ext() != null) {
            urlList = new ArrayList<>(Arrays.asList(getVideo_ext().quarterTrackUrls));
        }
        return urlList;
    }


    public List<String> getHalf_urls() {
        List<String> urlList = null;
        if (getVideo_ext() != null) {
            urlList = new ArrayList<>(Arrays.asList(getVideo_ext().halfTrackUrls));
        }
        return urlList;
    }

    public List<String> getThree_quarter_urls() {
        List<String> urlList = null;
        if (getVideo_ext() != null) {
            urlList = new ArrayList<>(Arrays.asList(getVideo_ext().threeQuarterTrackUrls));
        }
        return urlList;
    }

    public List<String> getComplete_urls() {
        List<String> urlList = null;
        if (getVideo_ext() != null) {
            urlList = new ArrayList<>(Arrays.asList(getVideo_ext().completeTrackUrls));
        }
        return urlList;
    }

    public List<String> getPause_urls() {
        List<String> urlList = null;
        if (getVideo_ext() != null) {
            urlList = new ArrayList<>(Arrays.asList(getVideo_ext().pauseTrackUrls));
        }
        return urlList;
    }

    public List<String> getResume_urls() {
        List<String> urlList = null;
        if (getVideo_ext() != null) {
            urlList = new ArrayList<>(Arrays.asList(getVideo_ext().resumeTrackUrls));
        }
        return urlList;
    }

    public List<String> getReward_urls() {
        List<String> urlList = null;
        if (getVideo_ext() != null) {
            urlList = new ArrayList<>(Arrays.asList(getVideo_ext().rewardTrackUrls));
        }
        return urlList;
    }

    /**
     * Null when the ad or its markup is missing; otherwise the markup's download URL as stored.
     */
    public String getDownload_url() {

        String downloadUrl = null;
        if (getAdm() != null) {
            downloadUrl = getAdm().downloadUrl;
        }
        return downloadUrl;
    }

    /**
     * Same pattern as getDownload_url, reading the markup's landing page instead.
     */
    public String getLanding_page() {

        String landingPage = null;
        if (getAdm() != null) {
            landingPage = getAdm().landingPage;
        }
        return landingPage;
    }

    /**
     * Returns background_image.url from the creative JSON. It returns null when the content, the
     * key or the url is missing, or when any parse step throws.
     */
    public String getBackgroundImage_urls() {

        try {
            String creativeContent = getCreativeContent();
            if (creativeContent == null) {
                return null;
            }
            JSONObject creativeContentJSON = new JSONObject(creativeContent);

            if (!creativeContentJSON.has("background_image")) {
                return null;
            }

            JSONObject backgroundImageJSON = creativeContentJSON.getJSONObject("background_image");
            if (backgroundImageJSON == null) {
                return null;
            }

            return backgroundImageJSON.optString("url", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 判断广告图片的宽高是否相等
     */
    public boolean isSquare() {
        try {
            String creativeContent = getCreativeContent();
            if (creativeContent == null) {
                return false;
            }

            JSONObject creativeContentJSON = new JSONObject(creativeContent);
            if (!creativeContentJSON.has("image")) {
                return false;
            }
            // A missing key or a non-object value under "image" ends in false, either through the
            // checks below or through the catch.
            JSONObject imageJSON = creativeContentJSON.getJSONObject("image");
            if (!imageJSON.has("width")) {
                return false;
            }
            if (!imageJSON.has("height")) {
                return false;
            }
            // Width and height are compared as strings: 100 and 100 match, but 100 and 100.0 read
            // as "100" and "100.0" and do not.
            if (imageJSON.optString("width").equals(imageJSON.optString("height"))) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 解析广告配置的时长（广告时长为秒），返回毫秒
     * 默认返回3000毫秒
     */
    public long getDuration() {
        // 3000 ms is returned when the content, the video object or its duration is missing, or
        // when parsing fails.
        long duration = 3000;
        try {
            String creativeContent = getCreativeContent();
            if (creativeContent == null) {
                return duration;
            }
            JSONObject creativeContentJSON = new JSONObject(creativeContent);
            if (!creativeContentJSON.has("video")) {
                return duration;
            }
            JSONObject videoObject = creativeContentJSON.getJSONObject("video");
            if (!videoObject.has("duration")) {
                return duration;
            }
            // Converts seconds to milliseconds: a duration of 15 returns 15000. A duration that
            // cannot be read as a number becomes 0, so 0 is returned.
            duration = videoObject.optLong("duration");
            return duration * 1000;
        } catch (Exception e) {
            return 3000;
        }
    }

}
