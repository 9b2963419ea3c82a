/*
 * Holds a parsed ad response as a tree: the top bean carries a result code, message, request id
 * and a list of placements. Each placement carries its own result code, position id, type numbers
 * and a list of ads. Each ad holds a creative, optional video data and lists of tracking URLs.
 * Every getter and setter only reads or writes its matching public field, and each toString prints
 * its fields, so printing the top bean prints the whole tree.
 */
package com.tencent.klevin.base.bean;

import java.util.List;

/**
 * Instances start empty: ints are 0 and references are null until a setter or direct assignment
 * fills them.
 */
public class GetAdsResponseBean {
    /**
     * Nothing in these classes interprets ret_code, and an unset value reads as 0.
     */
    public int ret_code;
    public String err_msg;
    public String request_id;
    /**
     * placements is null until set, so iterating it without a check throws NullPointerException.
     */
    public List<PlacementsBean> placements;

    /**
     * The accessors add no checks or copies, so calling them has the same effect as reading or
     * writing the field directly.
     */
    public int getRet_code() {
        return ret_code;
    }

    public void setRet_code(int ret_code) {
        this.ret_code = ret_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public List<PlacementsBean> getPlacements() {
        return placements;
    }

    /**
     * The given list reference is stored as is, so later changes to the caller's list show through
     * this bean.
     */
    public void setPlacements(List<PlacementsBean> placements) {
        this.placements = placements;
    }

    @Override
    public String toString() {
        // The printed label is GetAdsBean rather than the class name, so log searches must use
        // that label.
        return "GetAdsBean{" +
                "ret_code=" + ret_code +
                ", err_msg='" + err_msg + '\'' +
                ", request_id='" + request_id + '\'' +
                ", placements=" + placements +
                '}';
    }

    /**
     * This response placement holds its own ret_code separate from the top-level one, so one
     * placement can carry a different code from the whole response.
     */
    public static class PlacementsBean {
        public int ret_code;
        /**
         * pos_id is an int here, while AdPopWindow.show takes a long position id, so passing it
         * there widens the value without loss.
         */
        public int pos_id;
        /**
         * res_type and orientation_type are plain ints, and no code in these beans maps them to
         * meanings.
         */
        public int res_type;
        public int orientation_type;
        /**
         * ads is null until set and may also hold an empty list.
         */
        public List<AdsBean> ads;

        public int getRet_code() {
            return ret_code;
        }

        public void setRet_code(int ret_code) {
            this.ret_code = ret_code;
        }

        public int getPos_id() {
            return pos_id;
        }

        public void setPos_id(int pos_id) {
            this.pos_id = pos_id;
        }

        public int getRes_type() {
            return res_type;
        }

        public void setRes_type(int res_type) {
            this.res_type = res_type;
        }

        public int getOrientation_type() {
            return orientation_type;
        }

        public void setOrientation_type(int orientation_type) {
            this.orientation_type = orientation_type;
        }

        public List<AdsBean> getAds() {
            return ads;
        }

        /**
         * Like setPlacements, this stores the reference it receives without copying.
         */
        public void setAds(List<AdsBean> ads) {
            this.ads = ads;
        }

        @Override
        public String toString() {
            // ads prints through List.toString, which calls each AdsBean's toString and then the
            // creative and video beans in turn.
            return "PlacementsBean{" +
                    "ret_code=" + ret_code +
                    ", pos_id=" + pos_id +
                    ", res_type=" + res_type +
                    ", orientation_type=" + orientation_type +
                    ", ads=" + ads +
                    '}';
        }

        /**
         * One ad: its landing page and download URL, a creative, optional video data, and five URL
         * lists, one for each of impression, click, download, install and close.
         */
        public static class AdsBean {
            public int ad_id;
            public String landing_page;
            /**
             * download_url, click_track_urls and download_track_urls have the types
             * AdPopWindow.initData takes for its downUrl, clickTrackUrl and downTrackUrl
             * parameters.
             */
            public String download_url;
            /**
             * creative and video_ext stay null until set, and code reading their fields must check
             * for that first.
             */
            public CreativeBean creative;
            public VideoExtBean video_ext;
            /**
             * Each tracking list is null until set, so code reading one must handle null as well
             * as an empty list.
             */
            public List<String> imp_track_urls;
            public List<String> click_track_urls;
            public List<String> download_track_urls;
            public List<String> install_track_urls;
            public List<String> close_track_urls;

            public int getAd_id() {
                return ad_id;
            }

            public void setAd_id(int ad_id) {
                this.ad_id = ad_id;
            }

            public String getLanding_page() {
                return landing_page;
            }

            public void setLanding_page(String landing_page) {
                this.landing_page = landing_page;
            }

            public String getDownload_url() {
                return download_url;
            }

            public void setDownload_url(String download_url) {
                this.download_url = download_url;
            }

            public CreativeBean getCreative() {
                return creative;
            }

            public void setCreative(CreativeBean creative) {
                this.creative = creative;
            }

            public VideoExtBean getVideo_ext() {
                return video_ext;
            }

            public void setVideo_ext(VideoExtBean video_ext) {
                this.video_ext = video_ext;
            }

            public List<String> getImp_track_urls() {
                return imp_track_urls;
            }

            public void setImp_track_urls(List<String> imp_track_urls) {
                this.imp_track_urls = imp_track_urls;
            }

            public List<String> getClick_track_urls() {
                return click_track_urls;
            }

            public void setClick_track_urls(List<String> click_track_urls) {
                this.click_track_urls = click_track_urls;
            }

            public List<String> getDownload_track_urls() {
                return download_track_urls;
            }

            public void setDownload_track_urls(List<String> download_track_urls) {
                this.download_track_urls = download_track_urls;
            }

            public List<String> getInstall_track_urls() {
                return install_track_urls;
            }

            public void setInstall_track_urls(List<String> install_track_urls) {
                this.install_track_urls = install_track_urls;
            }

            public List<String> getClose_track_urls() {
                return close_track_urls;
            }

            public void setClose_track_urls(List<String> close_track_urls) {
                this.close_track_urls = close_track_urls;
            }

            @Override
            public String toString() {
                // A null creative or video_ext prints as null here, since string concatenation
                // does not call toString on a null reference.
                return "AdsBean{" +
                        "ad_id=" + ad_id +
                        ", landing_page='" + landing_page + '\'' +
                        ", download_url='" + download_url + '\'' +
                        ", creative=" + creative +
                        ", video_ext=" + video_ext +
                        ", imp_track_urls=" + imp_track_urls +
                        ", click_track_urls=" + click_track_urls +
                        ", download_track_urls=" + download_track_urls +
                        ", install_track_urls=" + install_track_urls +
                        ", close_track_urls=" + close_track_urls +
                        '}';
            }

            /**
             * Describes one creative: its type and id, its size, its text, an icon, a video URL
             * with a duration, a jump type and a list of image URLs.
             */
            public static class CreativeBean {
                public int type;
                public int creative_id;
                /**
                 * width and height are ints that default to 0 when the response leaves them unset.
                 */
                public int width;
                public int height;
                public String title;
                public String desc;
                public String btn_txt;
                public String icon_url;
                public String video_url;
                public int duration;
                public int jump_type;
                /**
                 * image_urls can hold several entries, unlike the single icon_url and video_url
                 * strings.
                 */
                public List<String> image_urls;

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public int getCreative_id() {
                    return creative_id;
                }

                public void setCreative_id(int creative_id) {
                    this.creative_id = creative_id;
                }

                public int getWidth() {
                    return width;
                }

                public void setWidth(int width) {
                    this.width = width;
                }

                public int getHeight() {
                    return height;
                }

                public void setHeight(int height) {
                    this.height = height;
                }

                /**
                 * The accessors from here on follow a different order from the field list, so
                 * check both when adding or renaming a field.
                 */
                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getVideo_url() {
                    return video_url;
                }

                public void setVideo_url(String video_url) {
                    this.video_url = video_url;
                }

                public int getDuration() {
                    return duration;
                }

                public void setDuration(int duration) {
                    this.duration = duration;
                }

                public List<String> getImage_urls() {
                    return image_urls;
                }

                public void setImage_urls(List<String> image_urls) {
                    this.image_urls = image_urls;
                }

                public int getJump_type() {
                    return jump_type;
                }

                public void setJump_type(int jump_type) {
                    this.jump_type = jump_type;
                }

                public String getBtn_txt() {
                    return btn_txt;
                }

                public void setBtn_txt(String btn_txt) {
                    this.btn_txt = btn_txt;
                }

                public String getIcon_url() {
                    return icon_url;
                }

                public void setIcon_url(String icon_url) {
                    this.icon_url = icon_url;
                }

                public String getDesc() {
                    return desc;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                @Override
                public String toString() {
                    // Fields print in declaration order, and image_urls prints through
                    // List.toString.
                    return "CreativeBean{" +
                            "type=" + type +
                            ", creative_id=" + creative_id +
                            ", width=" + width +
                            ", height=" + height +
                            ", title='" + title + '\'' +
                            ", desc='" + desc + '\'' +
                            ", btn_txt='" + btn_txt + '\'' +
                            ", icon_url='" + icon_url + '\'' +
                            ", video_url='" + video_url + '\'' +
                            ", duration=" + duration +
                            ", jump_type=" + jump_type +
                            ", image_urls=" + image_urls +
                            '}';
                }
            }

            /**
             * Holds video settings as two int flags plus eight URL lists, one per playback event:
             * start, three progress points, completion, pause, resume and reward.
             */
            public static class VideoExtBean {
                /**
                 * download_cond and auto_play are plain ints; nothing in this class checks their
                 * values.
                 */
                public int download_cond;
                public int auto_play;
                public List<String> start_urls;
                /**
                 * quarter_urls, half_urls and three_quarter_urls are separate lists, one per
                 * progress point, rather than one list keyed by progress.
                 */
                public List<String> quarter_urls;
                public List<String> half_urls;
                public List<String> three_quarter_urls;
                public List<String> complete_urls;
                public List<String> pause_urls;
                public List<String> resume_urls;
                public List<String> reward_urls;

                public int getDownload_cond() {
                    return download_cond;
                }

                public void setDownload_cond(int download_cond) {
                    this.download_cond = download_cond;
                }

                public int getAuto_play() {
                    return auto_play;
                }

                public void setAuto_play(int auto_play) {
                    this.auto_play = auto_play;
                }

                public List<String> getStart_urls() {
                    return start_urls;
                }

                public void setStart_urls(List<String> start_urls) {
                    this.start_urls = start_urls;
                }

                public List<String> getQuarter_urls() {
                    return quarter_urls;
                }

                public void setQuarter_urls(List<String> quarter_urls) {
                    this.quarter_urls = quarter_urls;
                }

                public List<String> getHalf_urls() {
                    return half_urls;
                }

                public void setHalf_urls(List<String> half_urls) {
                    this.half_urls = half_urls;
                }

                public List<String> getThree_quarter_urls() {
                    return three_quarter_urls;
                }

                public void setThree_quarter_urls(List<String> three_quarter_urls) {
                    this.three_quarter_urls = three_quarter_urls;
                }

                public List<String> getComplete_urls() {
                    return complete_urls;
                }

                public void setComplete_urls(List<String> complete_urls) {
                    this.complete_urls = complete_urls;
                }

                /**
                 * The resume accessors come before the pause accessors here, the reverse of the
                 * field order.
                 */
                public List<String> getResume_urls() {
                    return resume_urls;
                }

                public void setResume_urls(List<String> resume_urls) {
                    this.resume_urls = resume_urls;
                }

                public List<String> getPause_urls() {
                    return pause_urls;
                }

                public void setPause_urls(List<String> pause_urls) {
                    this.pause_urls = pause_urls;
                }

                /**
                 * reward_urls is read and written like the other lists, with no check on its
                 * contents.
                 */
                public List<String> getReward_urls() {
                    return reward_urls;
                }

                public void setReward_urls(List<String> reward_urls) {
                    this.reward_urls = reward_urls;
                }

                @Override
                public String toString() {
                    return "VideoExtBean{" +
                            "download_cond=" + download_cond +
                            ", auto_play=" + auto_play +
                            ", start_urls=" + start_urls +
                            ", quarter_urls=" + quarter_urls +
                            ", half_urls=" + half_urls +
                            ", three_quarter_urls=" + three_quarter_urls +
                            ", complete_urls=" + complete_urls +
                            ", pause_urls=" + pause_urls +
                            ", resume_urls=" + resume_urls +
                            '}';
                }
            }
        }
    }
}
