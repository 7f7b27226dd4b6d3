/*
 * A multipart request body that starts with no parts.
 */
package com.ss.android.bling.api.request;

public class StringMultipartRequestBody extends AbsMultipartRequestBody {

    public StringMultipartRequestBody() {
        super();
    }

}
