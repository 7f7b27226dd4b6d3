package com.ss.android.bling.api.request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * One multipart/form-data body made of the parts added, in the order they were added. Parts may
 * be added until the body is first sent; the boundary stays the same for the life of the body, so
 * contentType, contentLength and writeTo always agree.
 */
public abstract class AbsMultipartRequestBody extends RequestBody {
    /**
     * Made once per body: contentType carries the boundary, so a body rebuilt after another
     * addPart still matches the type already read.
     */
    private final String boundary = UUID.randomUUID().toString();
    private final List<MultipartBody.Part> parts = new ArrayList<>();
    private MultipartBody body;

    protected AbsMultipartRequestBody() {
    }

    /**
     * Adds a text field. A null value is sent as an empty field.
     */
    public synchronized void addPart(String name, String value) {
        parts.add(MultipartBody.Part.createFormData(name, value == null ? "" : value));
        // Drops the cached body so the next read includes the new part.
        body = null;
    }

    /**
     * Adds a file field; the file's own name is sent as the part's file name.
     */
    public synchronized void addPart(String name, String mediaType, File file) {
        // An unparsable mediaType gives a null type, and the part is then sent without a
        // Content-Type.
        RequestBody fileBody = RequestBody.create(MediaType.parse(mediaType), file);
        parts.add(MultipartBody.Part.createFormData(name, file.getName(), fileBody));
        body = null;
    }

    /**
     * Built once and reused until a part is added, so contentLength and writeTo measure the same
     * bytes; synchronized with addPart so a build never sees a list being changed.
     */
    private synchronized MultipartBody body() {
        if (body == null) {
            MultipartBody.Builder builder = new MultipartBody.Builder(boundary)
                    .setType(MultipartBody.FORM);
            for (MultipartBody.Part part : parts) {
                builder.addPart(part);
            }
            body = builder.build();
        }
        return body;
    }

    @Override
    public MediaType contentType() {
        return body().contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body().contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body().writeTo(sink);
    }
}
