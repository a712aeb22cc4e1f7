/*
 * Parse subclass for the BlacklistedUser class, adding nothing to ParseObject.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("BlacklistedUser")
public class BlacklistedUser extends ParseObject {
}
