package br.com.jalvotix.protector.utils;

import android.content.Context;

/**
 * Looks resources up by type and name in the app's own package.
 */
public class AVLR {

    public static int itemId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int layout(Context context, String name) {
        return itemId(context, "layout", name);
    }

    public static int id(Context context, String name) {
        return itemId(context, "id", name);
    }

    /**
     * The text of the string resource of that name.
     */
    public static String string(Context context, String name) {
        return context.getString(itemId(context, "string", name));
    }
}
