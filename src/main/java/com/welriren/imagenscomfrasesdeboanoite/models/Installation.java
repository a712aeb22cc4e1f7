/*
 * Extends the device's push installation with locale and location fields, each setter staging one
 * key until the caller saves. getCurrent casts the SDK's current installation to this class, which
 * succeeds only when the SDK produces this subclass for "_Installation".
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;

@ParseClassName("_Installation")
public class Installation extends ParseInstallation {
    // Setters

    public void setLocaleCountry(String country) {
        put("localeCountry", country);

    }

    public void setLocaleCity(String city) {
        put("localeCity", city);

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

    public void setLocationPoint(ParseGeoPoint locationPoint) {
        put("locationPoint", locationPoint);

    }

    // Methods

    public static Installation getCurrent() {
        return (Installation) ParseInstallation.getCurrentInstallation();
    }
}
