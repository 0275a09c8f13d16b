/*
 * Stand-in for the ads service's AdListener, which no package registry serves. Since the
 * stand-in ads never show, none of its events is sent.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
