/*
 * Parse subclass for the UserWallPost class with no accessors of its own; its fields go through
 * the generic ParseObject methods.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("UserWallPost")
public class UserWallPost extends ParseObject {
}
