/*
 * Holds the server's latest-version information: download url, versionCode, versionName,
 * description text and a force flag kept as an int as sent.
 */
package cc.telsafen.riverPatrol.update;

/**
 * 服务器返回的新版本信息
 */
public class UpdateAppResp {

    private String url;
    private int versionCode;
    private String versionName;
    private String descInfo;
    private int isforce;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescInfo() {
        return descInfo;
    }

    public void setDescInfo(String descInfo) {
        this.descInfo = descInfo;
    }

    public int getIsforce() {
        return isforce;
    }

    public void setIsforce(int isforce) {
        this.isforce = isforce;
    }
}
