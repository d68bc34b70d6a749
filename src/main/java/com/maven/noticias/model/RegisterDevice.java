package com.maven.noticias.model;

/**
 * The device registration sent to the collect service.
 */
public class RegisterDevice {

    private User user;

    public static class User extends com.maven.noticias.model.User {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
