// Stand-in for ksoap2-android's SoapSerializationEnvelope: writes a SoapObject request, reads the reply as SoapObject/SoapPrimitive.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        SoapObject o = (SoapObject) bodyOut;
        String ns = dotNet ? o.namespace : "";
        if (dotNet) writer.setPrefix("", o.namespace);
        writer.startTag(o.namespace, o.name);
        writer.attribute(null, "id", "o0");
        writer.attribute(ENC, "root", "1");
        for (PropertyInfo p : o.properties) {
            writer.startTag(ns, p.name);
            if (p.value == null) {
                writer.attribute(XSI, "null", "true");
            } else {
                // The type set with PropertyInfo.setType is ignored: xsi:type comes only from the
                // value's class, anything but Integer, Long or Boolean being string, while ksoap2
                // uses the declared type first.
                if (!implicitTypes) writer.attribute(XSI, "type", "d:" + xsdType(p.value));
                writer.text(p.value.toString());
            }
            writer.endTag(ns, p.name);
        }
        writer.endTag(o.namespace, o.name);
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Boolean) return "boolean";
        return "string";
    }

    @Override
    public void parseBody(Element element) {
        bodyIn = read(element);
    }

    /** Untyped reading: sub-elements give a SoapObject, text gives a SoapPrimitive, nil gives null. */
    private static Object read(Element e) {
        // Only xsi:nil is read as null; ksoap2 also accepts the older xsi:null.
        if ("true".equals(e.getAttributeValue(XSI, "nil"))) return null;
        SoapObject o = new SoapObject(e.getNamespace(), "anyType");
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.getType(i) != Node.ELEMENT) continue;
            PropertyInfo p = new PropertyInfo();
            p.name = e.getElement(i).getName();
            p.value = read(e.getElement(i));
            o.addProperty(p);
        }
        String text = text(e);
        if (o.properties.isEmpty() && !text.isEmpty()) return new SoapPrimitive(e.getNamespace(), e.getName(), text);
        return o;
    }

    /** 0 properties: null; 1: that property; more: a Vector of them. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        if (bodyIn == null) return null;
        SoapObject o = (SoapObject) bodyIn;
        if (o.properties.isEmpty()) return null;
        if (o.properties.size() == 1) return o.properties.get(0).value;
        Vector<Object> v = new Vector<>();
        for (PropertyInfo p : o.properties) v.add(p.value);
        return v;
    }
}
