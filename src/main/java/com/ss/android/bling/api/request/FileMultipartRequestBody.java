/*
 * Builds multipart request bodies that hold one file part, added through the base class's addPart.
 * The static factories fix the part name and media type for JPEG images and zip archives.
 */
package com.ss.android.bling.api.request;

import java.io.File;

public class FileMultipartRequestBody extends AbsMultipartRequestBody {

    public FileMultipartRequestBody() {

    }

    public FileMultipartRequestBody(String name, String mediaType, File file) {
        addPart(name, mediaType, file);
    }

    public static FileMultipartRequestBody ofImageFile(File file) {
        return new FileMultipartRequestBody("image", "image/jpeg", file);
    }

    public static FileMultipartRequestBody ofZipFile(File file) {
        return new FileMultipartRequestBody("file", "application/zip", file);
    }
}
