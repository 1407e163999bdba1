/*
 * Wraps the outcome of a SOAP call: an error flag with its message, a string result and an int
 * result. Three static factories build an instance from a ksoap2 SoapObject, from an error
 * message, or from a plain string result. Any field a factory does not set keeps its Java default.
 */
package si.garleno.mobospos.Domain;

import org.ksoap2.serialization.SoapObject;

public class WebServiceResponse {
    private String _error_message;
    private int _device_consecutive_number;
    private boolean _error;
    private String _response_string;
    private int _response_int;

    /**
     * Returns null when the response is null. Otherwise "error" is read with Boolean.parseBoolean,
     * so any text other than "true" (in any letter case) gives false. "intValue" must parse as an
     * int, or Integer.parseInt throws NumberFormatException. The device consecutive number is not
     * filled in and stays 0.
     */
    public static WebServiceResponse newInstanceFromResponse(final SoapObject response) {
        WebServiceResponse wsr = null;

        if(response != null) {
            wsr = new WebServiceResponse();
            wsr.set_error(Boolean.parseBoolean(response.getProperty("error").toString()));
            wsr.set_error_message(response.getPropertySafelyAsString("errorMessage"));
            wsr.set_response_string(response.getPropertySafelyAsString("stringValue"));
            wsr.set_response_int(Integer.parseInt(response.getProperty("intValue").toString()));
        }

        return wsr;
    }

    public static WebServiceResponse newInstanceWithErrorMessage(String errorMessage) {
        WebServiceResponse wsr = new WebServiceResponse();

        // Only the flag and the message are set; the response string stays null and the int stays
        // 0.
        wsr.set_error(true);
        wsr.set_error_message(errorMessage);

        return wsr;
    }

    public static WebServiceResponse newInstanceWithResponseString(String responseString) {
        WebServiceResponse wsr = new WebServiceResponse();

        // The error message stays null and the response int stays 0.
        wsr.set_error(false);
        wsr.set_response_string(responseString);

        return wsr;
    }

    public String get_error_message() {
        return _error_message;
    }

    public void set_error_message(String _error_message) {
        this._error_message = _error_message;
    }

    public int get_device_consecutive_number() {
        return _device_consecutive_number;
    }

    public void set_device_consecutive_number(int _device_consecutive_number) {
        this._device_consecutive_number = _device_consecutive_number;
    }

    public boolean is_error() {
        return _error;
    }

    public void set_error(boolean _error) {
        this._error = _error;
    }

    public String get_response_string() {
        return _response_string;
    }

    public void set_response_string(String _response_string) {
        this._response_string = _response_string;
    }

    public int get_response_int() {
        return _response_int;
    }

    public void set_response_int(int _response_int) {
        this._response_int = _response_int;
    }
}
