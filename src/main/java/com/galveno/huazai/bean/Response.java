/*
 * Holds an update check: a version string, an update flag and two download URLs, all plain fields
 * with getters and setters.
 */
package com.galveno.huazai.bean;

public class Response {
    private String versions;

    /**
     * Starts false, so a Response whose flag was never set reports no update.
     */
    private boolean update = false;

    private String wgtUrl;
    private String pkgUrl;

    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public String getWgtUrl() {
        return wgtUrl;
    }

    public void setWgtUrl(String wgtUrl) {
        this.wgtUrl = wgtUrl;
    }

    public String getPkgUrl() {
        return pkgUrl;
    }

    public void setPkgUrl(String pkgUrl) {
        this.pkgUrl = pkgUrl;
    }
}
