/*
 * Pairs a user with a location. The nested User subclass adds nothing to the news User, and
 * UserLocation holds latitude and longitude as nullable Doubles.
 */
package com.maven.noticias.model;

/**
 * The device and its location, sent to the collect service.
 */
public class RegisterLocation {

    private User user;
    private UserLocation userLocation;

    public static class User extends com.maven.noticias.model.User {
    }

    public static class UserLocation {
        /**
         * Boxed Doubles stay null until set, so unboxing them to double without a null check
         * throws NullPointerException.
         */
        private Double latitude;
        private Double longitude;

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public UserLocation getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(UserLocation userLocation) {
        this.userLocation = userLocation;
    }
}
