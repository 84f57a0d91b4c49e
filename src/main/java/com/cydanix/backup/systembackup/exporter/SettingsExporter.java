/*
 * Configures SimpleExporter under id 6 with the name "setting" and the system settings content
 * URI, using the constructor without a selection.
 */
package com.cydanix.backup.systembackup.exporter;

import android.provider.Settings;

import com.cydanix.backup.R;

public class SettingsExporter extends SimpleExporter {
    public static final int ID = 6;
    public static final int NAMEID = R.string.settings;
    public static final String NAME = "settings";

    public SettingsExporter(ExportTask task) {
        super("setting", Settings.System.CONTENT_URI, task);
    }
}
