package com.galleren.apihelp;

/**
 * One text form field (or header) for OkHttpHelper: its name and value. The counterpart of
 * FileDataModel for plain text parts.
 */
public class FormDataModel {
    public String key = "", value = "";

    /**
     * Arguments are stored as given, null included.
     */
    public FormDataModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Key and value on two lines, e.g. "key: a\nvalue: b".
     */
    @Override
    public String toString() {
        return "key: " + this.key + "\nvalue: " + this.value;
    }
}
