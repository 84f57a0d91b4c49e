/*
 * Plain serializable data for one recording, so the whole object, note and expired flag included,
 * can be passed through an intent extra.
 */
package com.app.autocallrecorder.models;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * One recording in the list; it travels to the player as the extra call_data.
 */
public class CallRecord implements Serializable {
    public File file;
    public Date date;
    /**
     * Older than the age chosen in Settings.
     */
    public boolean expired;
    /**
     * The user's note, or null until it is read.
     */
    public String note;
}
