/*
 * Combines the engine and virus-library update info from one AVLCheckUpdate. analyInfo must run
 * before toString, which picks the message: the engine text if the engine needs an update, else
 * the virus-library text if that does, else the localized "no_update" string read through the
 * context.
 */
package br.com.jalvotix.protector.info;

import android.content.Context;

import br.com.jalvotix.protector.utils.AVLR;

import com.cyroza.engine.AVLCheckUpdate;

/**
 * 检查信息
 */
public class CheckInfoUnit extends BaseInfo {
    private AVLCheckUpdate checkUpdate;
    private Context context;
	public EngineVersionInfo engineVersionInfo;
	public VirusVersionInfo virusVersionInfo;
    private static final String ERROR_CHECKUPDATE_IS_NULL = "ERROR_CHECKUPDATE_IS_NULL";

    public CheckInfoUnit(Context context){
        this.context = context;
    }

    @Override
    public void analyInfo(AVLCheckUpdate result) {
        // Kept for toString. A null result throws inside the sub-info parsing, because those
        // classes read its fields directly.
        checkUpdate = result;
        engineVersionInfo = new EngineVersionInfo();
        engineVersionInfo.analyInfo(result);
        virusVersionInfo = new VirusVersionInfo();
        virusVersionInfo.analyInfo(result);
    }

    /**
     * Both checks treat only the value 1 as needing an update. Calling toString before analyInfo
     * reaches this null check with a null checkUpdate and throws.
     */
    private boolean isEngineNeedUpdate(AVLCheckUpdate result){
        if(result==null)
            throw new NullPointerException(ERROR_CHECKUPDATE_IS_NULL);

        return result.engine_update==1;
    }

    private boolean isVirusNeedUpdate(AVLCheckUpdate result){
        if(result==null)
            throw new NullPointerException(ERROR_CHECKUPDATE_IS_NULL);

        return result.virusLib_update==1;
    }

    @Override
    public String toString() {
        if(isEngineNeedUpdate(checkUpdate))
            return engineVersionInfo.toString();
        else
            if(isVirusNeedUpdate(checkUpdate))
                return virusVersionInfo.toString();
            else
                return AVLR.string(context, "no_update");
    }
}
