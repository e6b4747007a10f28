/*
 * Carries update and launch settings as mutable fields: title, message, status, update type,
 * target package name, direct URL, force-update and launcher-type values, and an ads launcher
 * value. Every numeric field is a boxed Integer, so each stays null until set and unboxing an
 * unset one throws NullPointerException.
 */
package com.ralvivel.bz;

public class UpdateInfo {

    private String title;
    private Integer ads_lancher;
    private Integer status;
    private String message;
    private Integer update_type;
    private String package_name;
    private String direct_url;
    private Integer force_update;
    private Integer launcher_type;

    /**
     * The getter and setter names differ from the ads_lancher field. The setter takes a primitive
     * int, so it can never store null.
     */
    public Integer getAdsLaucher() {
        return ads_lancher;
    }

    public void setAdLaucher(int ad_laucher) {
        this.ads_lancher = ad_laucher;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getUpdateType() {
        return update_type;
    }

    public void setUpdateType(Integer update_type) {
        this.update_type = update_type;
    }

    public String getPackageName() {
        return package_name;
    }

    public void setPackageName(String package_name) {
        this.package_name = package_name;
    }

    public String getDirectUrl() {
        return direct_url;
    }

    public void setDirectUrl(String direct_url) {
        this.direct_url = direct_url;
    }

    public Integer getForce_update() {
        return force_update;
    }

    public void setForce_update(Integer force_update) {
        this.force_update = force_update;
    }

    public Integer getLauncher_type() {
        return launcher_type;
    }

    public void setLauncher_type(Integer launcher_type) {
        this.launcher_type = launcher_type;
    }
}
