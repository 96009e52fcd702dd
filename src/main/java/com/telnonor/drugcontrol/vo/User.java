/*
 * Holds a user's profile as decoded from JSON; only photo and password can be changed after
 * decoding, through their setters.
 */
package com.telnonor.drugcontrol.vo;

/**
 * 用户
 */
public class User {
    private String id;
    private String name;
    private String loginName;
    private String mobile;
    private String phone;
    /**
     * A file name; the tests show the app fetching it from the server under /FHJD/userfiles/.
     */
    private String photo;
    private String userType;
    private String password;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUserType() {
        return userType;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
