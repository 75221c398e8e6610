// Stand-in for the host's uploaded form file.
package com.adventnet.iam.security;

import java.io.File;

/**
 * Both values are fixed at construction.
 */
public class UploadedFileItem {
    private final String fieldName;
    private final File uploadedFile;

    public UploadedFileItem(String fieldName, File uploadedFile) {
        this.fieldName = fieldName;
        this.uploadedFile = uploadedFile;
    }

    public String getFieldName() {
        return fieldName;
    }

    public File getUploadedFile() {
        return uploadedFile;
    }
}
