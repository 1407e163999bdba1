/*
 * Plain result holder with three pairs of a response string and an error flag: one pair for the
 * Google registration, one for the web service call and one for the registration id write. It has
 * no logic and no Parcelable support.
 */
package si.garleno.mobospos.Domain;

public class GCMRegistrationResponse {

    private String _google_registration_response;
    private String _garleno_webservice_response;
    /**
     * The flags are Boolean objects, so a flag that was never set stays null, and unboxing it into
     * a boolean, for example in an if test, throws NullPointerException.
     */
    private Boolean _google_error;
    private Boolean _garleno_webservice_error;
    private String _registration_id_write_response;
    private Boolean _registration_id_write_error;


    public String get_google_registration_response() {
        return _google_registration_response;
    }

    public void set_google_registration_response(String _google_registration_response) {
        this._google_registration_response = _google_registration_response;
    }

    public String get_garleno_webservice_response() {
        return _garleno_webservice_response;
    }

    public void set_garleno_webservice_response(String _garleno_webservice_response) {
        this._garleno_webservice_response = _garleno_webservice_response;
    }

    public Boolean get_google_error() {
        return _google_error;
    }

    public void set_google_error(Boolean _google_error) {
        this._google_error = _google_error;
    }

    public Boolean get_garleno_webservice_error() {
        return _garleno_webservice_error;
    }

    public void set_garleno_webservice_error(Boolean _garleno_webservice_error) {
        this._garleno_webservice_error = _garleno_webservice_error;
    }

    public String get_registration_id_write_response() {
        return _registration_id_write_response;
    }

    public void set_registration_id_write_response(String _registration_id_write_response) {
        this._registration_id_write_response = _registration_id_write_response;
    }

    public Boolean get_registration_id_write_error() {
        return _registration_id_write_error;
    }

    public void set_registration_id_write_error(Boolean _registration_id_write_error) {
        this._registration_id_write_error = _registration_id_write_error;
    }
}
