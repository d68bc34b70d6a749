/*
 * Holds the signed-in user's record: a numeric id, name, email, token, last-login, type, avatar
 * and status strings, plus a nested NewUser under usuario. It is a plain bean with no validation,
 * and each getter returns exactly what the matching setter stored.
 */
package com.maven.mavenflip.model;

/**
 * The logged-in user as stored in the local database.
 */
public class User {

    private int id;
    private String name;
    private String email;
    /**
     * The token is held as a plain String field and is neither checked nor transformed here.
     */
    private String token;
    /**
     * lastLogin is a string that this class neither parses nor formats.
     */
    private String lastLogin;
    private String type;
    private String avatar;
    private String status;
    /**
     * usuario is stored by reference, so later changes to that NewUser object show through this
     * User.
     */
    private NewUser usuario;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public NewUser getUsuario() {
        return usuario;
    }

    public void setUsuario(NewUser usuario) {
        this.usuario = usuario;
    }
}
