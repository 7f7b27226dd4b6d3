/*
 * Turns a JSON object or array into its text form and passes it to ZipRequestBody, which may gzip
 * it, while always reporting an application/json content type.
 */
package lorriren.model.api.request;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonRequestBody extends ZipRequestBody {
    private static final MediaType CONTENT_TYPE = MediaType.parse("application/json");

    public static JsonRequestBody createZipBody(JSONObject body) {
        return new JsonRequestBody(body, true);
    }

    public static JsonRequestBody createUnzipBody(JSONObject body) {
        return new JsonRequestBody(body, false);
    }

    protected JsonRequestBody(JSONObject body, boolean zip) {
        setBody(body.toString(), zip);
    }

    protected JsonRequestBody(JSONArray body, boolean zip) {
        setBody(body.toString(), zip);
    }

    /**
     * This is final, so subclasses keep the JSON type even when the bytes are gzip-compressed.
     */
    @Override
    public final MediaType contentType() {
        return CONTENT_TYPE;
    }

}
