/*
 * Parse subclass for the Favorite class, adding nothing to ParseObject.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Favorite")
public class Favorite extends ParseObject {

}
