/*
 * Configures SimpleExporter under id 2 with the name "call" and the system call log content URI.
 */
package com.cydanix.backup.systembackup.exporter;

import android.os.Build;
import android.provider.CallLog;

import com.cydanix.backup.AllBackupFragment;
import com.cydanix.backup.R;

public class CallLogExporter extends SimpleExporter {
    public static final int ID = 2;
    public static final int NAMEID = R.string.calllogs;
    public static final String NAME = "calllogs";

    /**
     * The type filter is passed only on API level ICE_CREAM_SANDWICH or higher; older levels get a
     * null selection.
     */
    public CallLogExporter(ExportTask task) {
        // Ignore voice mail logs
        super("call", CallLog.Calls.CONTENT_URI, (AllBackupFragment.API_LEVEL>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? "type!= 4" : null, task);
    }

}
