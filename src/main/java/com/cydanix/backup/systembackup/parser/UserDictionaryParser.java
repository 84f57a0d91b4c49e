/*
 * Configures the shared SimpleParser for user dictionary entries. It passes the element name
 * "word", a list of field names and the user dictionary content URI to the superclass, together
 * with the import task.
 */
package com.cydanix.backup.systembackup.parser;

import android.content.Context;
import android.provider.UserDictionary;

import com.cydanix.backup.R;

public class UserDictionaryParser extends SimpleParser {
    public static final String NAME = "userdictionary";
    public static final int NAMEID = R.string.userdictionary;

    public UserDictionaryParser(Context context, ImportTask task) {
        super(context, "word", new String[]{"appid", UserDictionary.Words.CONTENT_ITEM_TYPE,
                UserDictionary.Words.CONTENT_TYPE, "frequency", "locale", "word"}, UserDictionary.Words.CONTENT_URI, task);
    }
}
