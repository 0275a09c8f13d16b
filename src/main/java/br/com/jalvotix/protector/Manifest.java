package br.com.jalvotix.protector;

/**
 * Wrapper class that exposes the Manifest attributes saved in AndroidManifest.xml.
 */
public final class Manifest {

    /**
     * Custom permission names declared in the manifest, kept as string constants.
     */
    public static final class permission {

        public static final String ANTI_VIRUS = "br.com.jalvotix.protector.permission.ANTI_VIRUS";

        public static final String C2D_MESSAGE = "br.com.jalvotix.protector.permission.C2D_MESSAGE";
    }
}
