// Stand-in for ksoap2-android's HttpResponseException: an HTTP error status without an XML reply.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {
    public HttpResponseException(String message) {
        super(message);
    }
}
