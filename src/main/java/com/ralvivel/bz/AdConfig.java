/*
 * Holds one ad setup as plain mutable fields with getters and setters and no logic. The fields are
 * an AdMob app id, a status code, interstitial and banner type strings, and unit ids for
 * fullscreen, banner, video, Facebook banner, Facebook interstitial and StartApp placements. Field
 * names use snake_case while several accessors are camelCase, so anything that fills the object by
 * field name depends on the field spelling, not on the accessor names.
 */
package com.ralvivel.bz;

public class AdConfig {

    private String admob_app_id;
    /**
     * Boxed, so it is null until set, and unboxing it then throws NullPointerException.
     */
    private Integer status;
    /**
     * Kept as free text; nothing here limits which type names are stored.
     */
    private String interstitial_type;
    private String banner_type;
    private String fullscreen_id;
    private String banner_id;
    private String video_id;
    private String facebook_banner_id;
    private String facebook_interstitial_id;
    private String startapp_id;

    public String getAdmob_app_id() {
        return admob_app_id;
    }

    public void setAdmob_app_id(String admob_app_id) {
        this.admob_app_id = admob_app_id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getInterstitialType() {
        return interstitial_type;
    }

    public void setInterstitialType(String interstitial_type) {
        this.interstitial_type = interstitial_type;
    }

    public String getBannerType() {
        return banner_type;
    }

    public void setBannerType(String banner_type) {
        this.banner_type = banner_type;
    }

    public String getFullscreenId() {
        return fullscreen_id;
    }

    public void setFullscreenId(String fullscreen_id) {
        this.fullscreen_id = fullscreen_id;
    }

    public String getBannerId() {
        return banner_id;
    }

    public void setBannerId(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getVideoId() {
        return video_id;
    }

    public void setVideoId(String video_id) {
        this.video_id = video_id;
    }

    public String getFacebook_banner_id() {
        return facebook_banner_id;
    }

    public void setFacebook_banner_id(String facebook_banner_id) {
        this.facebook_banner_id = facebook_banner_id;
    }

    public String getFacebook_interstitial_id() {
        return facebook_interstitial_id;
    }

    public void setFacebook_interstitial_id(String facebook_interstitial_id) {
        this.facebook_interstitial_id = facebook_interstitial_id;
    }

    public String getStartapp_id() {
        return startapp_id;
    }

    public void setStartapp_id(String startapp_id) {
        this.startapp_id = startapp_id;
    }
}
