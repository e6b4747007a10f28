/*
 * Pairs an app's package name and application id with a living flag. AppUtils.isExist matches
 * entries by package name, and isOneLiveAtLeast acts on the first living entry.
 */
package com.ralvivel.bz;

public class AppInfo {
    private String application_id;
    private String package_name;
    private boolean isLiving;

    /**
     * Takes the package name first and the application id second, the reverse of the field
     * declaration order.
     */
    public AppInfo(String package_name, String application_id, boolean isLiving) {
        this.package_name = package_name;
        this.application_id = application_id;
        this.isLiving = isLiving;
    }


    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getApplication_id() {
        return application_id;
    }

    public void setApplication_id(String application_id) {
        this.application_id = application_id;
    }

    public boolean isLiving() {
        return isLiving;
    }

    public void setLiving(boolean living) {
        isLiving = living;
    }
}
