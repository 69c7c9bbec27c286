/*
 * Stand-in for the Google AdMob SDK's Ad type (com.google.ads), an ad service that is not rebuilt
 * here: see AdView.
 */
package com.google.ads;

public interface Ad {
}
