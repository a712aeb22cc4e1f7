/*
 * Records a position reported by the current user, readable and writable only by that user.
 * setLocation stamps the user, coordinates and ACL; country and city names go through separate
 * setters and are stored only when the caller saves.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Location")
public class Location extends ParseObject {
    // Getters

    public String getCountryCode() {
        return getString("countryCode");

    }

    public String getCountry() {
        return getString("country");

    }

    public String getCity() {
        return getString("city");

    }

    // Setters

    private void setUser(User user) {
        put("user", user);

    }

    public void setLatitude(double latitude) {
        put("latitude", latitude);

    }

    public void setLongitude(double longitude) {
        put("longitude", longitude);

    }

    public void setLocaleCountry(String countryName) {
        put("localeCountry", countryName);

    }

    public void setLocaleCity(String cityName) {
        put("localeCity", cityName);

    }

    public void setCountry(String country) {
        put("country", country);

    }

    public void setCountryCode(String countryCode) {
        put("countryCode", countryCode);

    }

    public void setCity(String city) {
        put("city", city);

    }

    // Methods

    private ParseACL buildAcl() {
        // A new ACL grants nothing, so the two grants below leave the current user as the only
        // reader and writer; a logged-in user is required.
        ParseACL acl = new ParseACL();

        acl.setReadAccess(User.getCurrentUser(), true);
        acl.setWriteAccess(User.getCurrentUser(), true);

        return acl;

    }

    public void setLocation(double latitude, double longitude) {
        setUser(User.getCurrentUser());
        setLatitude(latitude);
        setLongitude(longitude);
        setACL(buildAcl());
    }
}
