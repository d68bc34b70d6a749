package com.maven.noticias.model;

/**
 * The collect service's answer to a device registration.
 */
public class RegisterDeviceResponse {

    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
