/*
 * Builds a checkVat SOAP request with ksoap2 from a country code and a VAT number, sends it over
 * HTTPS and turns a positive answer into a Customer. getCustomer returns null whenever the service
 * reports the number as not valid or any step fails, so callers must handle null rather than
 * exceptions.
 */
package si.garleno.mobospos.Database;

import android.util.Log;

import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;

import si.garleno.mobospos.Domain.Customer;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

/**
 * Soap client for the VIES checkVat web service
 * to fetch subject details for a provided vat number.
 */
public class CheckVatService {

    /**
     * Namespace given to the checkVat request element built in getCustomer.
     */
    public final String NAMESPACE = "urn:ec.europa.eu:taxud:vies:services:checkVat:types";

    public CheckVatService() {
    }

    public Customer getCustomer(String countryCode, String vatNumber) {
        String METHOD_NAME = "checkVat";
        // Sent as an empty SOAPAction value.
        String SOAP_ACTION = "";
        String URL = "https://ec.europa.eu/taxation_customs/vies/services/checkVatService";

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapSerializationEnvelope.setOutputSoapObject(request);
        // ksoap2 serialization switches applied to the whole envelope before any properties are
        // added.
        soapSerializationEnvelope.dotNet = true;
        soapSerializationEnvelope.implicitTypes = false;

        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("countryCode");
        propertyInfo.setValue(countryCode);
        propertyInfo.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(propertyInfo);

        // the service expects the vat number without the country prefix
        String vatNumberWithoutPrefix = vatNumber.toUpperCase().replace(countryCode.toUpperCase(), "");
        propertyInfo = new PropertyInfo();
        propertyInfo.setName("vatNumber");
        propertyInfo.setValue(vatNumberWithoutPrefix);
        propertyInfo.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(propertyInfo);

        try {
            HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
            httpTransportSE.call(SOAP_ACTION, soapSerializationEnvelope);

            // The response is read as a positional list; a different shape throws and ends in the
            // generic catch below, which gives null.
            Vector<Object> result = (Vector<Object>) soapSerializationEnvelope.getResponse();

            // Element 3 is parsed as a boolean, true only for the text "true" in any case;
            // anything else skips building a Customer and falls through to return null.
            if (Boolean.valueOf(result.get(3).toString())) {
                Customer customer = new Customer();
                customer.set_customer_tax_number(result.get(0).toString() + result.get(1).toString()); // countryCode + vatNumber
                // Elements 4 and 5 supply name and address; the remaining Customer fields stay as
                // the constructor leaves them.
                customer.set_customer_name(result.get(4).toString());
                customer.set_customer_address(result.get(5).toString());

                return customer;
            }
        } catch (HttpResponseException e) {
            // HTTP error statuses are only logged locally, while every other exception goes to
            // CommonFunctions.crashlyticsLog; both paths end in null.
            Log.e("VatService.getCustomer", "Check connection: " + e.getMessage());
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "VatService.getCustomer");
        }
        return null;
    }

}
