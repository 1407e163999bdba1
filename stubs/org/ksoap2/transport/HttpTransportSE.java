// Stand-in for ksoap2-android's HttpTransportSE: POSTs a SOAP envelope over HttpURLConnection and parses the reply.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    protected final String url;
    protected final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        // A setting may point a fixed URL elsewhere: -Dksoap2.url.<url>=<other url>
        this.url = System.getProperty("ksoap2.url." + url, url);
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        call(soapAction, envelope, null);
    }

    /** Returns the response headers. */
    public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        KXmlSerializer writer = new KXmlSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        writer.endDocument();
        byte[] body = request.toByteArray();

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setFixedLengthStreamingMode(body.length);
        c.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
        // A null soapAction is passed on as is, where ksoap2 sends an empty quoted string.
        c.setRequestProperty("SOAPAction", soapAction);
        c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        if (headers != null)
            for (Object h : headers) c.setRequestProperty(((HeaderProperty) h).getKey(), ((HeaderProperty) h).getValue());
        try (OutputStream os = c.getOutputStream()) {
            os.write(body);
        }

        int status = c.getResponseCode();
        String contentType = c.getContentType();
        boolean ok = status == 200 || status == 202;
        if (!ok && (contentType == null || !contentType.contains("xml")))
            throw new HttpResponseException("HTTP request failed, HTTP status: " + status);
        byte[] reply = readAll(ok ? c.getInputStream() : c.getErrorStream());
        List<HeaderProperty> responseHeaders = new ArrayList<>();
        for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
            if (h.getKey() != null) responseHeaders.add(new HeaderProperty(h.getKey(), String.join(",", h.getValue())));
        c.disconnect();

        // An empty reply leaves the envelope's bodyIn as it was, whereas ksoap2 hands every reply
        // to the parser.
        if (reply.length > 0) {
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(reply), null);
            envelope.parse(parser);
        }
        return responseHeaders;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) return out.toByteArray();
        try (InputStream is = in) {
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
