/*
 * Plain holder for a user's login and profile values. Constructors or setters fill it, and getters
 * read the values back with no checks or derived values.
 */
package net.landelio.chinajoy.util;

public class AppUser {
    private String username;
    /**
     * Holds the password passed to the two- and three-argument constructors or to setPwa.
     */
    private String pwa;
    private String token;
    private String name;
    private String fz;
    private String yzCode;
    private String imgUrl;
    private String lang;
    private String pid;

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setFz(String fz) {
        this.fz = fz;
    }

    public String getFz() {
        return fz;
    }

    public void setYzCode(String yzCode) {
        this.yzCode = yzCode;
    }

    public String getYzCode() {
        return yzCode;
    }

    /**
     * Leaves every field null until it is set.
     */
    public AppUser() {
    }

    /**
     * Sets only the username and password; the token and profile fields stay null.
     */
    public AppUser(String username, String password) {
        this.username = username;
        this.pwa = password;
    }

    /**
     * Same as the two-argument form, plus the token.
     */
    public AppUser(String username, String password, String token) {
        this.username = username;
        this.pwa = password;
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPwa() {
        return pwa;
    }

    public void setPwa(String pwa) {
        this.pwa = pwa;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
