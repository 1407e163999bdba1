// Stand-in for ksoap2-android's SoapObject: a named SOAP element with properties in order.
package org.ksoap2.serialization;

import java.util.Vector;

public class SoapObject {
    final String namespace;
    final String name;
    final Vector<PropertyInfo> properties = new Vector<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public Object getProperty(String name) {
        for (PropertyInfo p : properties)
            if (name.equals(p.name)) return p.value;
        throw new RuntimeException("illegal property: " + name);
    }

    /** The property as text; "" when absent or null. */
    public String getPropertySafelyAsString(String name) {
        for (PropertyInfo p : properties)
            if (name.equals(p.name)) return p.value == null ? "" : p.value.toString();
        return "";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties) sb.append(p.name).append('=').append(p.value).append("; ");
        return sb.append('}').toString();
    }
}
