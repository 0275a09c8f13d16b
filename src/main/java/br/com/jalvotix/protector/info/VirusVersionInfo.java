/*
 * Holds the virus-library part of an update check (update flag, version string and readable size),
 * read from an AVLCheckUpdate.
 */
package br.com.jalvotix.protector.info;

import com.cyroza.engine.AVLCheckUpdate;

/**
 * 病毒库版本信息
 */
public class VirusVersionInfo extends BaseInfo {
    private String virusSize;
    private String virusVersion;

    @Override
    public void analyInfo(AVLCheckUpdate result) {
        isCheckUpdate = result.virusLib_update == 1;
        virusVersion = result.virusLib_version;
        virusSize = convertFileSize(result.virusLib_size);
    }

    @Override
    public String toString() {
        // Multi-line text that CheckInfoUnit shows when only the virus library needs an update;
        // the size already carries its unit.
        return "病毒库是否需要更新: "+String.valueOf(true)
                +" \n病毒库大小(MB): "+virusSize
                +" \n病毒库版本: "+virusVersion;
    }

}
