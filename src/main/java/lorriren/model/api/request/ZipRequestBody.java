/*
 * Holds a request payload as a fixed byte array and streams it to OkHttp with an exact length. The
 * array comes either from raw bytes or from a string that is UTF-8 encoded and optionally
 * gzip-compressed.
 */
package lorriren.model.api.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import solid.util.IOUtils;

public class ZipRequestBody extends RequestBody {
    private static final MediaType CONTENT_TYPE = MediaType.parse("application/zip");
    /**
     * writeTo sends this array as it is and contentLength reads its length, so it must be non-null
     * before the request is written.
     */
    private byte[] body;

    public ZipRequestBody() {
        body = new byte[]{};
    }

    public ZipRequestBody(String body) {
        setBody(body, true);
    }

    protected void setBody(String body, boolean zip) {
        try {
            if (zip) {
                this.body = compress(body);
            } else {
                this.body = body.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public long contentLength() throws IOException {
        return body.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(body);
    }

    private static byte[] compress(String data) {
        ByteArrayOutputStream bos = null;
        byte[] zipData;
        try {
            byte[] src = data.getBytes("UTF-8");
            bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(src);
            // Closing the gzip stream writes the remaining deflated data and the trailer into bos,
            // so reading bos before this would give a truncated archive.
            gos.close();
            zipData = bos.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
            zipData = new byte[]{};
        } finally {
            IOUtils.close(bos);
        }
        return zipData;
    }
}
