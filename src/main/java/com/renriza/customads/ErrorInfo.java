package com.renriza.customads;

/**
 * An error of the SDK: the request or part it came from, the step that failed, and its message.
 */
public class ErrorInfo {

    private final String name;
    private final String step;
    private final String message;

    public ErrorInfo(String name, String step, String message) {
        this.name = name;
        this.step = step;
        this.message = message;
    }

    public ErrorInfo(Class<?> source, String step, String message) {
        // Uses the simple class name, e.g. "BannerAdView". A null source throws here.
        this(source.getSimpleName(), step, message);
    }

    public String getName() {
        return name;
    }

    public String getStep() {
        return step;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example "BannerAdView / loadImage: timeout". A null part prints as "null".
        return name + " / " + step + ": " + message;
    }
}
