/*
 * Stand-in for the antivirus engine SDK (com.cyroza.engine), which no package registry serves.
 * Only the members that this app calls or implements are here.
 */
package com.cyroza.engine.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * The dialog that shows the engine's view for a newly installed infected package.
 */
public class NewInstallShow extends Dialog {

    public NewInstallShow(Context context) {
        super(context);
    }

    public void addview(View view) {
        setContentView(view);
    }
}
