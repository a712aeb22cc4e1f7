package com.parse;

/**
 * Robolectric makes the app's Application, which initializes Parse, anew for every test; Parse
 * must be let go after each one. Its command cache is dropped first, as it may not have finished
 * starting.
 */
public class ParseTestReset {

    public static void reset() {
        Parse.eventuallyQueue = null;
        // Parse can then be initialized again by the next test's Application.
        Parse.destroy();
    }
}
