/*
 * Stand-in for the antivirus engine SDK (com.cyroza.engine), which no package registry serves.
 * Only the members that this app calls or implements are here.
 */
package com.cyroza.engine.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Lists the packages that were ignored after an install scan; the scans count them clean.
 */
public class WhiteListActivity extends Activity {

    private static final String PREFS = "avl_whitelist";
    private static final String KEY_PACKAGES = "packages";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView list = new TextView(this);
        list.setPadding(32, 32, 32, 32);
        Set<String> packages = new TreeSet<String>(getWhiteList(this));
        list.setText(packages.isEmpty() ? "Nenhum aplicativo ignorado"
                : TextUtils.join("\n", packages));
        setContentView(list);
    }

    public static Set<String> getWhiteList(Context context) {
        return preferences(context).getStringSet(KEY_PACKAGES, Collections.<String>emptySet());
    }

    public static void addToWhiteList(Context context, String pkgName) {
        Set<String> packages = new HashSet<String>(getWhiteList(context));
        packages.add(pkgName);
        preferences(context).edit().putStringSet(KEY_PACKAGES, packages).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
