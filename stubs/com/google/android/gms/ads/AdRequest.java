/*
 * Stand-in for the ads service's AdRequest, which no package registry serves. It carries no
 * targeting and asks no server for anything.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
