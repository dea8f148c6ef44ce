/*
 * Builds a multipart upload with HttpRequestBuilder and writes the request body into an okio
 * Buffer. It then searches the UTF-8 text for each field's part header. The form field and the
 * byte part must both appear as named form-data parts in the same body.
 */
package com.lanlatec.network.http;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestBuilderTest {

    /** Form fields sent beside a file part each become a named form-data part of the multipart body. */
    @Test
    public void formFieldsBesideAFilePartAreNamedParts() throws Exception {
        HttpRequestBuilder builder = new HttpRequestBuilder();
        builder.remove("http://localhost/upload");
        builder.appendString("title", "beach");
        builder.putBytes("cover", new byte[]{1, 2, 3});
        Buffer body = new Buffer();
        builder.prepareRequest().body().writeTo(body);
        String text = body.readUtf8();
        // The form part's headers end in CRLF and a blank line before the value. Its
        // Content-Length is 5 because "beach" is 5 bytes in UTF-8. The whole body is passed as the
        // message, so a failure shows it.
        assertTrue(text, text.contains("form-data; name=\"title\"\r\nContent-Length: 5\r\n\r\nbeach"));
        assertTrue(text, text.contains("form-data; name=\"cover\""));
    }
}
