/*
 * Stand-in for the antivirus engine SDK (com.cyroza.engine), which no package registry serves.
 * Only the members that this app calls or implements are here.
 */
package com.cyroza.engine;

import android.os.Bundle;

public interface AVLInstallScanListener {

    void installScanSart(String pkgName, String apkPath);

    /**
     * The bundle holds pkgName, apkPath, appName and virusName.
     */
    void installScanEnd(int result, Bundle bundle);
}
