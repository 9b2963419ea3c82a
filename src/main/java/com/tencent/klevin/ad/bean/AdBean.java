/*
 * Parses an ad-server JSON reply with Gson and keeps the first ad of the first position, exposing
 * its parts through getters. The URL-list getters read the ad's tracking and video extension
 * objects and return null when a level is absent. getCreativeContent parses the adm
 * creative_content string into a JsonObject. getIcard, getBackgroundImage_urls, isSquare and
 * getDuration build on it and catch any exception, falling back to null, false or a default.
 */
package com.tencent.klevin.ad.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.protocol.sspservice.Ad;
import com.tencent.protocol.sspservice.Adm;
import com.tencent.protocol.sspservice.SspResponse;
import com.tencent.protocol.sspservice.Tracking;
import com.tencent.protocol.sspservice.VideoExt;

import java.util.List;

public class AdBean {
    public SspResponse sspResponse;
    public Ad ad;
    /**
     * Copied from adm.template. It stays 0 when there is no ad or the ad has no adm.
     */
    public long orientationType;

    public AdBean(String response) {
        sspResponse = new Gson().fromJson(response, SspResponse.class);
        // A null parse result or a missing or empty pos_ad or ad list leaves ad null instead of
        // throwing. Only the first position's first ad is kept, and any others are ignored.
        if (sspResponse != null
                && sspResponse.pos_ad != null
                && sspResponse.pos_ad.size() > 0
                && sspResponse.pos_ad.get(0).ad != null
                && sspResponse.pos_ad.get(0).ad.size() > 0) {
            ad = sspResponse.pos_ad.get(0).ad.get(0);
            if (ad.adm != null) {
                this.orientationType = ad.adm.template;
            }
        }
    }

    public SspResponse getSspResponse() {
        return sspResponse;
    }

    public Ad getAd() {
        return this.ad;
    }

    public long getOrientationType() {
        return orientationType;
    }

    public Adm getAdm() {
        return ad != null ? ad.adm : null;
    }

    public VideoExt getVideo_ext() {
        return ad != null ? ad.videoExt : null;
    }

    public Tracking getTracking() {
        return this.ad != null ? ad.tracking : null;
    }

    /**
     * Any failure while parsing or casting, such as icard not being an object, yields null.
     */
    public JsonObject getIcard() {
        try {
            JsonObject creativeContent = getCreativeContent();
            if (creativeContent == null) {
                return null;
            }
            if (!creativeContent.has("icard")) {
                return null;
            }
            return creativeContent.getAsJsonObject("icard");
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * The tracking getters return the stored lists as they are, or null when there is no ad or no
     * tracking, so callers must handle null.
     */
    public List<String> getClose_track_urls() {
        return getTracking() != null ? getTracking().close_track_urls : null;
    }

    public List<String> getClick_track_urls() {
        return getTracking() != null ? getTracking().click_track_urls : null;
    }

    public List<String> getImp_track_urls() {
        return getTracking() != null ? getTracking().imp_track_urls : null;
    }

    public List<String> getPlay_track_urls() {
        return getTracking() != null ? getTracking().play_track_urls : null;
    }

    public List<String> getDownload_track_urls() {
        return getTracking() != null ? getTracking().download_track_urls : null;
    }

    public List<String> getInstall_track_urls() {
        return getTracking() != null ? getTracking().install_track_urls : null;
    }

    /**
     * The video progress getters follow the same rule, returning null when there is no ad or no
     * video extension.
     */
    public List<String> getStart_urls() {
        return getVideo_ext() != null ? getVideo_ext().start_track_urls : null;
    }

    public List<String> getQuarter_urls() {
        return getVideo_ext() != null ? getVideo_ext().quarter_track_urls : null;
    }

    public List<String> getHalf_urls() {
        return getVideo_ext() != null ? getVideo_ext().half_track_urls : null;
    }

    public List<String> getThree_quarter_urls() {
        return getVideo_ext() != null ? getVideo_ext().three_quarter_track_urls : null;
    }

    public List<String> getComplete_urls() {
        return getVideo_ext() != null ? getVideo_ext().complete_track_urls : null;
    }

    public List<String> getPause_urls() {
        return getVideo_ext() != null ? getVideo_ext().pause_track_urls : null;
    }

    public List<String> getResume_urls() {
        return getVideo_ext() != null ? getVideo_ext().resume_track_urls : null;
    }

    public List<String> getReward_urls() {
        return getVideo_ext() != null ? getVideo_ext().reward_track_urls : null;
    }

    public String getDownload_url() {
        return getAdm() != null ? getAdm().download_url : null;
    }

    public String getLanding_page() {
        return ad != null ? ad.adm.landing_page : null;
    }

    /**
     * The string is parsed again on every call, so each creative-content reader does its own
     * parse. There is no try block here, so a malformed string throws to the caller unless the
     * caller catches it.
     */
    public JsonObject getCreativeContent() {
        return getAdm() != null ? new Gson().fromJson(getAdm().creative_content, JsonObject.class) : null;
    }

    public String getBackgroundImage_urls() {
        try {
            JsonObject creativeContent = getCreativeContent();
            if (creativeContent == null) {
                return null;
            }
            if (!creativeContent.has("background_image")) {
                return null;
            }
            JsonObject backgroundImage = creativeContent.getAsJsonObject("background_image");
            // A background_image without a url field falls through to the final null.
            if (backgroundImage.has("url")) {
                return backgroundImage.get("url").getAsString();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public boolean isSquare() {
        try {
            JsonObject creativeContent = getCreativeContent();
            if (creativeContent == null) {
                return false;
            }
            if (!creativeContent.has("image")) {
                return false;
            }
            JsonObject image = creativeContent.getAsJsonObject("image");
            if (!image.has("width")) {
                return false;
            }
            if (!image.has("height")) {
                return false;
            }
            // Width and height are compared as strings. For example, 600 and 600 give true, and
            // 600 and 900 give false.
            return image.get("width").getAsString().equals(image.get("height").getAsString());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns milliseconds from a duration given in seconds. For example, a video duration of 15
     * gives 15000. Missing content, video or duration, or a value that cannot be read as a long,
     * gives 3000.
     */
    public long getDuration() {
        try {
            JsonObject creativeContent = getCreativeContent();
            if (creativeContent == null) {
                return 3000L;
            }
            if (!creativeContent.has("video")) {
                return 3000L;
            }
            JsonObject video = creativeContent.getAsJsonObject("video");
            if (!video.has("duration")) {
                return 3000L;
            }
            return video.get("duration").getAsLong() * 1000;
        } catch (Exception e) {
            return 3000L;
        }
    }
}
