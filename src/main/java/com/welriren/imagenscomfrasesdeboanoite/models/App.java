/*
 * Parse subclass for the App class, adding nothing to ParseObject.
 */
package com.welriren.imagenscomfrasesdeboanoite.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("App")
public class App extends ParseObject {
}
