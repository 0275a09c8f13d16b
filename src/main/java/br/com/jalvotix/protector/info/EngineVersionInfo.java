/*
 * Holds the engine part of an update check (update flag, version string and readable size), read
 * from an AVLCheckUpdate.
 */
package br.com.jalvotix.protector.info;

import com.cyroza.engine.AVLCheckUpdate;

/**
 * 引擎版本信息
 */
public class EngineVersionInfo extends BaseInfo {
    private String engineSize;
    private String engineVersion;

    @Override
    public void analyInfo(AVLCheckUpdate result) {
        isCheckUpdate = result.engine_update == 1;
        engineVersion = result.engine_version;
        engineSize = convertFileSize(result.engine_size);
    }

    @Override
    public String toString() {
        // Multi-line text that CheckInfoUnit shows when the engine needs an update; the size
        // already carries its unit.
        return "引擎是否需要更新: " + String.valueOf(true)
                +" \n引擎大小(MB): "+engineSize
                +" \n引擎版本: "+engineVersion ;
    }

}
