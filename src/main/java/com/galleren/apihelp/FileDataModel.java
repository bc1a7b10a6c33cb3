/*
 * Holds one file to upload: the form field key, the File itself, and a MIME string that
 * OkHttpHelper parses for that part.
 */
package com.galleren.apihelp;

import java.io.File;

public class FileDataModel {
    public String key="",mime="";
    public File value=null;

    public FileDataModel(String key, File value, String mime){
        this.key=key;
        this.value=value;
        this.mime=mime;
    }

    @Override
    public String toString() {
        return "key: "+this.key+"\nvalue: "+this.value.getPath().toString();
    }
}
