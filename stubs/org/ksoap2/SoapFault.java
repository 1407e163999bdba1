// Stand-in for ksoap2-android's SoapFault: a SOAP Fault whose message is the faultstring.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
