package com.ss.android.bling.api.request;

import com.ss.android.bling.stub.Multipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.MediaType;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The multipart body: one form-data body of the parts in the order added, whose declared type
 * and length match what is written.
 */
public class AbsMultipartRequestBodyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesEachPartInOrderUnderOneBoundary() throws Exception {
        File photo = folder.newFile("photo.jpg");
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), jpeg);

        FileMultipartRequestBody body = FileMultipartRequestBody.ofImageFile(photo);
        MediaType before = body.contentType();
        body.addPart("taken", "1500000000");
        body.addPart("latitude", null);

        Buffer written = new Buffer();
        body.writeTo(written);
        byte[] bytes = written.readByteArray();
        assertEquals(before, body.contentType());
        assertEquals("multipart/form-data", body.contentType().type() + "/" + body.contentType().subtype());
        assertEquals(bytes.length, body.contentLength());

        List<Multipart.Part> parts = Multipart.parse(bytes, Multipart.boundaryOf(body.contentType().toString()));
        assertEquals(3, parts.size());
        assertEquals("image", parts.get(0).name);
        assertEquals("photo.jpg", parts.get(0).fileName);
        assertEquals("image/jpeg", parts.get(0).contentType);
        assertArrayEquals(jpeg, parts.get(0).data);
        assertEquals("taken", parts.get(1).name);
        assertEquals("1500000000", new String(parts.get(1).data, StandardCharsets.UTF_8));
        assertEquals("latitude", parts.get(2).name);
        assertEquals(0, parts.get(2).data.length);
    }
}
