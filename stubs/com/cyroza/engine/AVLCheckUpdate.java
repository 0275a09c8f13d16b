/*
 * Stand-in for the antivirus engine SDK (com.cyroza.engine), which no package registry serves.
 * Only the members that this app calls or implements are here.
 */
package com.cyroza.engine;

/**
 * What an update check found: the offered versions, their sizes in bytes, and 1 in the *_update
 * fields where the offered version differs from the installed one.
 */
public class AVLCheckUpdate {

    public int engine_update;
    public int virusLib_update;
    public String engine_version;
    public String virusLib_version;
    public long engine_size;
    public long virusLib_size;
}
