/*
 * The app of the day as the ad server sends it, with only the common ad fields.
 */
package com.renriza.customads.requests.objects;

import com.renriza.customads.requests.objects.base.NormalAd;

public class AppOfTheDayAd extends NormalAd {
}
