package com.app.activatelocate.util;

/**
 * Receives the file path of a picked or captured profile image.
 */
public interface GetProfilePath {
    void savePath(String path);
}
