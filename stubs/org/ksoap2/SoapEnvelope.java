// Stand-in for ksoap2-android's SoapEnvelope: writes and reads a SOAP 1.1 envelope with kxml2.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Element[] headerOut;
    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("c", ENC);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        if (headerOut != null)
            for (Element h : headerOut) h.write(writer);
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    /**
     * Empty here, so a plain SoapEnvelope sends an empty Body, while ksoap2 writes bodyOut there
     * as a kdom Node.
     */
    public void writeBody(XmlSerializer writer) throws IOException {
    }

    /** bodyIn becomes the first element of the Body, or a SoapFault for a Fault element. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Document doc = new Document();
        doc.parse(parser);
        // The root's name is not checked, unlike ksoap2, which requires an Envelope.
        Element body = doc.getRootElement().getElement(ENV, "Body");
        for (int i = 0; body != null && i < body.getChildCount(); i++) {
            if (body.getType(i) != Node.ELEMENT) continue;
            Element e = body.getElement(i);
            if (ENV.equals(e.getNamespace()) && "Fault".equals(e.getName())) {
                int fs = e.indexOf(null, "faultstring", 0);
                // Only faultstring is kept; ksoap2's SoapFault also reads faultcode and detail.
                bodyIn = new SoapFault(fs < 0 ? null : text(e.getElement(fs)));
            } else {
                parseBody(e);
            }
            return;
        }
    }

    public void parseBody(Element element) {
        bodyIn = element;
    }

    /** The text content of an element, entity references resolved. */
    protected static String text(Element e) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < e.getChildCount(); i++) {
            int t = e.getType(i);
            if (t == Node.TEXT || t == Node.CDSECT || t == Node.ENTITY_REF || t == Node.IGNORABLE_WHITESPACE)
                sb.append(e.getChild(i));
        }
        return sb.toString();
    }
}
