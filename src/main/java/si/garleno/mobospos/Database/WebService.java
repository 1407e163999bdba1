/*
 * Sends point-of-sale records, device registration calls and fiscal data to a SOAP web service
 * through ksoap2, and turns the replies into WebServiceResponse objects, plain strings, ints or
 * fiscal response types. The constructor reads the endpoint, credentials, timeout and HTTPS switch
 * from the default shared preferences and joins them into one URL. Each action then builds a
 * SoapObject named after the remote operation and wraps it in a SOAP 1.1 envelope. It attaches an
 * HTTP Basic header list and a SOAP AuthHeader, then calls the endpoint up to repeatCount times.
 * Most actions return on the first reply they can read and otherwise report the last failure, with
 * WebServiceException mapping some exceptions to user-facing text.
 */
package si.garleno.mobospos.Database;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import si.garleno.mobospos.Domain.Cash_register_log;
import si.garleno.mobospos.Domain.Document_log;
import si.garleno.mobospos.Domain.WebServiceResponse;
import si.garleno.mobospos.FiscalSI.FiscalSchemaSI;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.MyTrustManagerFactory;

/**
 * Holds the connection settings read once at construction. verifyCompanyRegistration and
 * getDeviceConsecutiveNumber may fill _webUser and _webPass from their arguments, and those values
 * then apply to every later call on the same instance.
 */
public class WebService {

    /**
     * XML namespace of every request and header element, and the prefix of each SOAPAction:
     * NAMESPACE followed by SendDocumentLog gives the action string used by sendDocumentLog.
     */
    public final String NAMESPACE = "http://garleno.si/MobosWebService/";
    public final String NO_MANDATORY = "NO_MANDATORY";
    public final String MORE_THAN_ONE_MANDATORY = "MORE_THAN_ONE_MANDATORY";
    public final String MANDATORY_CHECK = "MANDATORY_CHECK";

    public String _unsecureURL = "";
    public String _webProtocol = "";
    public String _webDomain = "";
    public String _webPath = "";
    public String _webName = "";
    public String _webUser = "";
    public String _webPass = "";
    /**
     * Request timeout in milliseconds passed to each transport. The constructor replaces this
     * initial value with the web_service_timeout preference, which defaults to 20000.
     */
    public int _webServiceRequestTimeOut = 1000;
    /**
     * When true, buildAuthHeader puts _webUser and _webPass into the SOAP header; when false, both
     * elements are sent empty. The constructor sets it to true.
     */
    boolean _passwordProtectedAccess = false;

    private Context _context = null;

    /**
     * Number of attempts each action makes before giving up. With 3, a request that times out
     * twice and then succeeds returns the third reply.
     */
    int repeatCount = 3;
    boolean _secureWebAccess = false;


    /**
     * Reads every setting from the default shared preferences, so ctx must be non-null. The stored
     * path is wrapped in slashes, so a path of ws becomes /ws/, and the URL is protocol, domain,
     * /ws/ and the service name run together with no further separators.
     */
    public WebService(Context ctx) {
        _context = ctx;

        _webProtocol = "HTTP://";

        _webDomain = PreferenceManager.getDefaultSharedPreferences(ctx).getString("web_service_domain", "");

        _webPath = "/" + PreferenceManager.getDefaultSharedPreferences(ctx).getString("web_service_path", "") + "/";

        _webName = PreferenceManager.getDefaultSharedPreferences(ctx).getString("web_service_name", "");

        _webUser = PreferenceManager.getDefaultSharedPreferences(ctx).getString("web_service_user", "");

        _webPass = PreferenceManager.getDefaultSharedPreferences(ctx).getString("web_service_pass", "");

        _secureWebAccess = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("secure_webservice_access", false);
        if (_secureWebAccess) {
            _webProtocol = "HTTPS://";
        }

        // Integer.parseInt throws NumberFormatException when the preference is not a plain
        // integer, and that exception escapes the constructor.
        _webServiceRequestTimeOut = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ctx).getString("web_service_timeout", "20000"));
        _passwordProtectedAccess = true;
        _unsecureURL = _webProtocol + _webDomain + _webPath + _webName;
    }


    /**
     * Builds the transport-level Basic authorization header from user:pass encoded with Base64.
     * For user a and pass b, the bytes of a:b encode to YTpi, giving the value Basic YTpi. A new
     * list is made on each call, so each attempt gets its own list.
     */
    private List<HeaderProperty> getBasicAuthHeaders() {
        List<HeaderProperty> headerList = new ArrayList<>();
        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));
        return headerList;
    }

    /**
     * Replaces any earlier headerOut with a one-element array holding the AuthHeader. The envelope
     * therefore carries exactly this SOAP header, in addition to the HTTP Basic header sent by the
     * transport.
     */
    private void fillAuthHeader(SoapSerializationEnvelope envelope) {
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();
    }

    /**
     * Builds the SOAP AuthHeader with four children in this order: user, pass, applicationID (the
     * app's package name) and deviceID (Settings.Secure.ANDROID_ID). It reads from _context, so it
     * needs a non-null context.
     */
    private Element buildAuthHeader() {
        String android_id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Element authHeader = new Element().createElement(NAMESPACE, "AuthHeader");
        Element username = new Element().createElement(NAMESPACE, "user");
        username.addChild(Node.TEXT, _passwordProtectedAccess ? _webUser : "");
        authHeader.addChild(Node.ELEMENT, username);
        Element pass = new Element().createElement(NAMESPACE, "pass");
        pass.addChild(Node.TEXT, _passwordProtectedAccess ? _webPass : "");
        authHeader.addChild(Node.ELEMENT, pass);
        Element appID = new Element().createElement(NAMESPACE, "applicationID");
        appID.addChild(Node.TEXT, _context.getPackageName());
        authHeader.addChild(Node.ELEMENT, appID);
        Element devID = new Element().createElement(NAMESPACE, "deviceID");
        devID.addChild(Node.TEXT, android_id);
        authHeader.addChild(Node.ELEMENT, devID);
        return authHeader;
    }

    //region Actions
    public WebServiceResponse sendDocumentLog(Document_log document_log) {
        // Posts the log as a JSON string in the document parameter of SendDocumentLog and copies
        // the server's error flag and message into the result. It returns on the first readable
        // reply. After repeatCount failed attempts, the result carries error true and the text of
        // the last exception.
        WebServiceResponse wsResponse = new WebServiceResponse();
        try {
            // This default survives only if no attempt runs; each failed attempt overwrites it
            // with its exception text.
            String errorMessage = "Document not sent";

            // Without a network no request is attempted, and the result holds the localized
            // network-not-available string.
            if (CommonFunctions.isNetworkAvailable(_context) || _context == null) {

                // A fresh request, envelope and transport are built on every attempt, so nothing
                // from a failed attempt leaks into the next one.
                for (int r = 0; r < repeatCount; r++) {

                    String methodName = "SendDocumentLog";
                    String soapAction = NAMESPACE + methodName;

                    SoapObject Request = new SoapObject(NAMESPACE, methodName);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(Request);
                    // Setting dotNet formats the body for a .NET-style SOAP service, and turning
                    // implicitTypes off writes explicit type attributes on the parameters. Every
                    // action here uses the same pair of settings.
                    envelope.dotNet = true;
                    envelope.implicitTypes = false;

                    // A null conversion throws here, outside the per-attempt try. It therefore
                    // skips the remaining attempts and lands in the outer catch with error true.
                    JSONObject jsonDocumentLog = CommonFunctions.getJSONFromClass(document_log);

                    if (jsonDocumentLog == null)
                        throw new Exception("JSON Document_log Conversion failed (getJSONFromClass)");

                    PropertyInfo piHead = new PropertyInfo();
                    piHead.setName("document");
                    piHead.setValue(jsonDocumentLog.toString());
                    piHead.setType(PropertyInfo.STRING_CLASS);
                    Request.addProperty(piHead);

                    // Credentials travel twice: as HTTP Basic on the transport and as the
                    // AuthHeader inside the SOAP envelope.
                    List<HeaderProperty> headerList = getBasicAuthHeaders();
                    fillAuthHeader(envelope);


                    try {
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                        androidHttpTransport.call(soapAction, envelope, headerList);
                        SoapObject response = (SoapObject) envelope.getResponse();

                        // Boolean.parseBoolean yields true only for the text true in any case, so
                        // True gives true while 1 or an empty value gives false. A missing
                        // property, or a reply that is not a SoapObject, throws into the catch
                        // below and counts as a failed attempt.
                        wsResponse.set_error(Boolean.parseBoolean(response.getProperty("error").toString()));
                        wsResponse.set_error_message(response.getProperty("errorMessage").toString());

                        return wsResponse;

                    } catch (Exception e) {
                        Log.e("WS sendDocLog", e.toString());
                        errorMessage = e.toString();
                    }
                }
                // Reached only when every attempt threw; the message is the last exception's
                // toString.
                wsResponse.set_error(true);
                wsResponse.set_error_message(errorMessage);


            } else {
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
            }
        } catch (Exception e) {
            // Handles the conversion failure and anything thrown outside the per-attempt try. The
            // exception is handed to crashlyticsLog with the tag, and its text becomes the error
            // message.
            CommonFunctions.crashlyticsLog(e, "WS sendDocLog");
            wsResponse.set_error(true);
            wsResponse.set_error_message(e.toString());
        }
        return wsResponse;
    }

    /**
     * Same flow as sendDocumentLog, for a cash register log sent to SendCashRegisterLog. The JSON
     * goes in the document parameter, a null conversion ends the call without retries, and after
     * repeatCount failures the last exception's text is reported.
     */
    public WebServiceResponse sendCashRegisterLog(Cash_register_log cash_register_log) {
        WebServiceResponse wsResponse = new WebServiceResponse();
        try {
            String errorMessage = "Cash register not sent";

            if (CommonFunctions.isNetworkAvailable(_context) || _context == null) {

                for (int r = 0; r < repeatCount; r++) {

                    String methodName = "SendCashRegisterLog";
                    String soapAction = NAMESPACE + methodName;

                    SoapObject Request = new SoapObject(NAMESPACE, methodName);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(Request);
                    envelope.dotNet = true;
                    envelope.implicitTypes = false;

                    JSONObject jsonDocumentLog = CommonFunctions.getJSONFromClass(cash_register_log);

                    if (jsonDocumentLog == null)
                        throw new Exception("JSON Cash_register_log Conversion failed (getJSONFromClass)");

                    PropertyInfo piHead = new PropertyInfo();
                    piHead.setName("document");
                    piHead.setValue(jsonDocumentLog.toString());
                    piHead.setType(PropertyInfo.STRING_CLASS);
                    Request.addProperty(piHead);

                    List<HeaderProperty> headerList = getBasicAuthHeaders();
                    fillAuthHeader(envelope);

                    try {
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                        androidHttpTransport.call(soapAction, envelope, headerList);
                        SoapObject response = (SoapObject) envelope.getResponse();

                        wsResponse.set_error(Boolean.parseBoolean(response.getProperty("error").toString()));
                        wsResponse.set_error_message(response.getProperty("errorMessage").toString());
                        return wsResponse;

                    } catch (Exception e) {
                        Log.e("WS sendCRLog", e.toString());
                        errorMessage = e.toString();
                    }
                }
                wsResponse.set_error(true);
                wsResponse.set_error_message(errorMessage);


            } else {
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "WS sendCRLog");
            wsResponse.set_error(true);
            wsResponse.set_error_message(e.toString());
        }
        return wsResponse;
    }

    /**
     * Reports that a message was read by sending the message id and the device's ANDROID_ID.
     * Unlike the other actions, it handles HttpResponseException separately, and when secure
     * access is on it calls through HttpsTransportSE. The result object is rebuilt on each
     * attempt, so after three failures it describes only the last one.
     */
    public WebServiceResponse SendMessageReadConfirmation(Integer messageIdx) {
        WebServiceResponse wsResponse = null;
        if (CommonFunctions.isNetworkAvailable(_context) || _context == null) {
            for (int r = 0; r < repeatCount; r++) {

                String methodName = "sendMobosPosMessageConfirmation";
                String soapAction = NAMESPACE + methodName;

                SoapObject Request = new SoapObject(NAMESPACE, methodName);
                wsResponse = new WebServiceResponse();


                PropertyInfo piMessageIdx = new PropertyInfo();
                piMessageIdx.setName("id_message");
                piMessageIdx.setValue(messageIdx);
                piMessageIdx.setType(int.class);
                Request.addProperty(piMessageIdx);

                PropertyInfo piAndroidID = new PropertyInfo();
                piAndroidID.setName("androidID");
                piAndroidID.setValue(Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID));
                piAndroidID.setType(String.class);
                Request.addProperty(piAndroidID);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(Request);
                envelope.dotNet = true;
                envelope.implicitTypes = false;


                // Builds the same Basic header and AuthHeader as getBasicAuthHeaders and
                // fillAuthHeader, but inline.
                List<HeaderProperty> headerList = new ArrayList<>();
                headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));
                envelope.headerOut = new Element[1];
                envelope.headerOut[0] = buildAuthHeader();


                try {

                    if (_secureWebAccess) {
                        // The secure branch addresses host _webDomain on port 443 with the file
                        // path made of _webPath and _webName, instead of using the single URL
                        // string.
                        HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain
                                , 443, _webPath + _webName, _webServiceRequestTimeOut);
                        final SSLSocketFactory sslSocketFactory = new MyTrustManagerFactory().getSSLSocketFactory(_context);
                        // setDefaultSSLSocketFactory is static, so the factory from
                        // MyTrustManagerFactory applies to every HttpsURLConnection opened later
                        // in the process, not only this call.
                        HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
                        androidHttpTransportRoutes.call(soapAction, envelope, headerList);

                    } else {
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                        androidHttpTransport.call(soapAction, envelope, headerList);
                    }
                    SoapObject response = (SoapObject) envelope.getResponse();

                    wsResponse.set_error(Boolean.parseBoolean(response.getProperty("error").toString()));
                    wsResponse.set_error_message(response.getProperty("errorMessage").toString());

                    return wsResponse;

                } catch (HttpResponseException e) {
                    // A message containing status: 401 is treated as an authentication failure and
                    // any other status as a connection or path problem. Both fixed texts have the
                    // original message appended.
                    if (e.getMessage().contains("status: 401")) {
                        wsResponse = new WebServiceResponse();
                        wsResponse.set_error(true);
                        wsResponse.set_error_message("Avtentikacija uporabnika na strežniku ni uspela!" + e.getMessage());

                    } else {
                        wsResponse = new WebServiceResponse();
                        wsResponse.set_error(true);
                        wsResponse.set_error_message("Povezava s strežnikom ni uspela. Preverite povezavo in pot do strežnika."
                                + e.getMessage());
                    }
                } catch (Exception e) {
                    // Covers every other failure, including a reply that lacks the error or
                    // errorMessage properties.
                    wsResponse = new WebServiceResponse();
                    wsResponse.set_error(true);
                    wsResponse.set_error_message("ERROR: zapis potrdila branja sporočila na strežniku ni uspel: " + e.getMessage());
                }
            }
        } else {
            wsResponse = WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        }

        return wsResponse;
    }

    /**
     * Asks the server whether the company credentials are valid and returns OK on success or an
     * error text. If _webUser is empty, the given id and password are written into the instance
     * fields and stay in use for later calls on this object. No network check is made before the
     * attempts.
     */
    public String verifyCompanyRegistration(String companyId, String companyPass) {

        if (_webUser.isEmpty()) {
            _webUser = companyId;
            _webPass = companyPass;
        }

        String message = "";

        for (int r = 0; r < repeatCount; r++) {

            String methodName = "VerifyCompanyRegistration";
            String soapAction = NAMESPACE + methodName;

            SoapObject Request = new SoapObject(NAMESPACE, methodName);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            envelope.implicitTypes = false;


            List<HeaderProperty> headerList = getBasicAuthHeaders();
            fillAuthHeader(envelope);

            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                androidHttpTransport.call(soapAction, envelope, headerList);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                // The reply is a plain value compared after upper-casing, so ok or Ok also count
                // as success. Any other text is thrown, so it goes through the same handling as a
                // transport failure and is retried.
                if ("OK".equals(response.toString().toUpperCase())) {
                    message = "OK";
                    break;
                } else throw new Exception(response.toString());

            } catch (Exception e) {
                // Messages containing error 501, 502 or 503 map to fixed English explanations, and
                // the loop keeps retrying after them.
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("error 501")) {
                        message = "Routing database not set or not found.";
                        Log.e("vcr", message);
                    } else if (e.getMessage().contains("error 502")) {
                        message = "There is no database routing information for given user.";
                        Log.e("vcr", message);
                    } else if (e.getMessage().contains("error 503")) {
                        message = "Identification info missing in SOAP request.";
                        Log.e("vcr", message);
                    }
                    // Falls back to the raw exception message only while no message has been set.
                    if ("".equals(message)) message = e.getMessage();

                } else {
                    // An exception without a message ends the retries at once and returns its
                    // toString.
                    message = e.toString();
                    break;
                }
            }
        }
        return message;
    }

    /**
     * Registers deviceID and deviceGCM with the server and returns the integer it sends back, or
     * -1 when every attempt fails. Like verifyCompanyRegistration, it fills _webUser and _webPass
     * from the arguments only when _webUser is empty, and it makes no network check.
     */
    public int getDeviceConsecutiveNumber(String companyId, String companyPass, String deviceID, String deviceGCM) {

        if (_webUser.isEmpty()) {
            _webUser = companyId;
            _webPass = companyPass;
        }

        int nextConsNum = -1;
        for (int r = 0; r < repeatCount; r++) {

            String methodName = "GetDeviceConsecutiveNumber";
            String soapAction = NAMESPACE + methodName;

            SoapObject Request = new SoapObject(NAMESPACE, methodName);

            PropertyInfo piDeviceID = new PropertyInfo();
            piDeviceID.setName("deviceID");
            piDeviceID.setValue(deviceID);
            piDeviceID.setType(PropertyInfo.STRING_CLASS);
            Request.addProperty(piDeviceID);

            PropertyInfo piGCMRegistrationID = new PropertyInfo();
            piGCMRegistrationID.setName("deviceGCM");
            piGCMRegistrationID.setValue(deviceGCM);
            piGCMRegistrationID.setType(PropertyInfo.STRING_CLASS);
            Request.addProperty(piGCMRegistrationID);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            envelope.implicitTypes = false;


            List<HeaderProperty> headerList = getBasicAuthHeaders();
            fillAuthHeader(envelope);

            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                androidHttpTransport.call(soapAction, envelope, headerList);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                // Integer.valueOf throws NumberFormatException on a non-numeric reply, which is
                // caught and retried. A reply of 17 returns 17 with no further attempts.
                return Integer.valueOf(response.toString());

            } catch (Exception e) {
                Log.e("getDConsNum", e.toString());
            }
        }
        return nextConsNum;
    }


    /**
     * Sends UnregisterDevice with deviceID and copies the server's error flag and message into the
     * result. After repeatCount failures, the result holds a deactivation error with the last
     * exception's message.
     */
    public WebServiceResponse unregisterDevice(String deviceID) {
        WebServiceResponse wsResponse = null;
        if (CommonFunctions.isNetworkAvailable(_context) || _context == null) {
            for (int r = 0; r < repeatCount; r++) {

                String methodName = "UnregisterDevice";
                String soapAction = NAMESPACE + methodName;

                SoapObject Request = new SoapObject(NAMESPACE, methodName);
                wsResponse = new WebServiceResponse();

                PropertyInfo piDeviceID = new PropertyInfo();
                piDeviceID.setName("deviceID");
                piDeviceID.setValue(deviceID);
                piDeviceID.setType(PropertyInfo.STRING_CLASS);
                Request.addProperty(piDeviceID);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(Request);
                envelope.dotNet = true;
                envelope.implicitTypes = false;

                List<HeaderProperty> headerList = getBasicAuthHeaders();
                fillAuthHeader(envelope);


                try {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                    SoapObject response = (SoapObject) envelope.getResponse();

                    wsResponse.set_error(Boolean.parseBoolean(response.getProperty("error").toString()));
                    wsResponse.set_error_message(response.getProperty("errorMessage").toString());

                    return wsResponse;

                } catch (Exception e) {
                    wsResponse = new WebServiceResponse();
                    wsResponse.set_error(true);
                    wsResponse.set_error_message("ERROR: Deactivation not successful: " + e.getMessage());
                }
            }

        } else {
            wsResponse = WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        }

        return wsResponse;
    }
    //endregion

    public WebServiceResponse getSIFiscalURL() {
        // Fetches a string and an int from GetSIFiscalURL, together with the error flag and
        // message, into one WebServiceResponse. Each attempt replaces the No response default, and
        // after failures the result carries the CommonFunctions.getExceptionMessage text of the
        // last one.
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");
        if (CommonFunctions.isNetworkAvailable(_context) || _context == null) {
            for (int r = 0; r < repeatCount; r++) {
                String methodName = "GetSIFiscalURL";
                String soapAction = NAMESPACE + methodName;

                SoapObject Request = new SoapObject(NAMESPACE, methodName);
                wsResponse = new WebServiceResponse();

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(Request);
                envelope.dotNet = true;
                envelope.implicitTypes = false;

                List<HeaderProperty> headerList = getBasicAuthHeaders();
                fillAuthHeader(envelope);
                try {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                    SoapObject response = (SoapObject) envelope.getResponse();

                    wsResponse.set_response_string(response.getProperty("stringValue").toString());
                    // Integer.parseInt throws on a missing or non-numeric intValue. That makes the
                    // whole attempt a failure even though stringValue was already read, because
                    // the catch replaces wsResponse.
                    wsResponse.set_response_int(Integer.parseInt(response.getProperty("intValue").toString()));
                    wsResponse.set_error(Boolean.parseBoolean(response.getProperty("error").toString()));
                    wsResponse.set_error_message(response.getProperty("errorMessage").toString());

                    return wsResponse;
                } catch (Exception e) {
                    wsResponse = WebServiceResponse.newInstanceWithErrorMessage(CommonFunctions.getExceptionMessage(e));
                }
            }
        } else {
            wsResponse = WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        }
        return wsResponse;
    }

    /**
     * Returns the raw text the server sends for changes after lastIdSync for the given device; the
     * string is not parsed here. It makes no network check and, unlike the actions that return
     * response objects, throws the last exception once every attempt has failed.
     */
    public String requestMobosPosDatabaseChanges(Integer lastIdSync, String androidId) throws Exception {
        Exception error = null;

        for (int r = 0; r < repeatCount; r++) {

            String methodName = "RequestMobosPosDatabaseChanges";
            String soapAction = NAMESPACE + methodName;

            SoapObject Request = new SoapObject(NAMESPACE, methodName);

            PropertyInfo piLastIdSync = new PropertyInfo();
            piLastIdSync.setName("lastIdSync");
            piLastIdSync.setValue(lastIdSync);
            piLastIdSync.setType(int.class);
            Request.addProperty(piLastIdSync);

            PropertyInfo piAndroidID = new PropertyInfo();
            piAndroidID.setName("androidId");
            piAndroidID.setValue(androidId);
            piAndroidID.setType(String.class);
            Request.addProperty(piAndroidID);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            envelope.implicitTypes = false;

            List<HeaderProperty> headerList = getBasicAuthHeaders();
            fillAuthHeader(envelope);
            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                androidHttpTransport.call(soapAction, envelope, headerList);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                // The first successful reply ends the loop, and its text is passed to the caller
                // as is.
                return response.toString();

            } catch (HttpResponseException e) {
                if (e.getMessage().contains("status: 401")) {
                }
                error = e;
            } catch (Exception e) {
                error = e;
            }
        }
        // Every try failed: the caller reports the last error instead of reading it as no changes.
        throw error;
    }

    /**
     * Requests the full data set for androidId and wraps the raw reply text as the response
     * string. Each failed attempt is turned into a message by WebServiceException.getMessage with
     * the tag Full Update, so only the last failure's message is returned.
     */
    @NonNull
    public WebServiceResponse requestMobosPosDatabaseFull(String androidId) {
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

        if (CommonFunctions.isNetworkAvailable(_context) || _context == null) {


            for (int r = 0; r < repeatCount; r++) {

                String methodName = "RequestMobosPosDatabaseFull";
                String soapAction = NAMESPACE + methodName;

                SoapObject Request = new SoapObject(NAMESPACE, methodName);

                PropertyInfo piAndroidID = new PropertyInfo();
                piAndroidID.setName("androidId");
                piAndroidID.setValue(androidId);
                piAndroidID.setType(String.class);
                Request.addProperty(piAndroidID);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(Request);
                envelope.dotNet = true;
                envelope.implicitTypes = false;

                List<HeaderProperty> headerList = getBasicAuthHeaders();
                fillAuthHeader(envelope);
                try {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                    return WebServiceResponse.newInstanceWithResponseString(response.toString());
                } catch (Exception e) {
                    wsResponse = WebServiceResponse.newInstanceWithErrorMessage(WebServiceException.getMessage(e, "Full Update"));
                }
            }

        } else {
            wsResponse = WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        }
        return wsResponse;
    }

    /**
     * Serializes the business premise with Gson, sends it as the businessPremise string, and
     * parses the JSON reply with Gson into a BusinessPremiseResponse. A null input returns at once
     * with an error and makes no request. After repeatCount failures, the response's Error holds
     * the last attempt's message.
     */
    public FiscalSchemaSI.BusinessPremiseResponse fiscalSloSendBusinessPremise(FiscalSchemaSI.BusinessPremiseType businessPremise) {
        FiscalSchemaSI.BusinessPremiseResponse response = new FiscalSchemaSI.BusinessPremiseResponse();

        if (businessPremise == null) {
            response.Error = new FiscalSchemaSI.ErrorType("Business premise empty!");
            return response;
        } else {
            String errorMessage = "Business premise data not sent";
            for (int r = 0; r < repeatCount; r++) {

                String methodName = "FiscalSloSendBusinessPremise";
                String soapAction = NAMESPACE + methodName;

                SoapObject Request = new SoapObject(NAMESPACE, methodName);

                PropertyInfo piBusinessPremise = new PropertyInfo();
                piBusinessPremise.setName("businessPremise");
                piBusinessPremise.setValue(new Gson().toJson(businessPremise));
                piBusinessPremise.setType(String.class);
                Request.addProperty(piBusinessPremise);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(Request);
                envelope.dotNet = true;
                envelope.implicitTypes = false;

                List<HeaderProperty> headerList = getBasicAuthHeaders();
                fillAuthHeader(envelope);
                // This text is reset before each attempt. An HTTP status error leaves it as it is,
                // while any other exception replaces it with its reason.
                errorMessage = "Connection to server not available. Check connection settings and try again.";
                try {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                    SoapPrimitive serverResponse = (SoapPrimitive) envelope.getResponse();

                    // A reply that is not valid JSON for this type makes Gson throw
                    // JsonSyntaxException, which the general catch below treats as a failed
                    // attempt.
                    return new Gson().fromJson(serverResponse.toString(), FiscalSchemaSI.BusinessPremiseResponse.class);

                } catch (HttpResponseException e) {
                    // keeps the generic connection error message
                } catch (Exception e) {
                    // The reason is the exception message when it is non-empty, and toString
                    // otherwise, so an exception with no message still names its class.
                    errorMessage = "Couldn't send business premise data. Reason: " + ((e.getMessage() != null && !e.getMessage().isEmpty()) ? e.getMessage() : e.toString());
                }
            }
            response.Error = new FiscalSchemaSI.ErrorType(errorMessage);
            return response;
        }
    }

    /**
     * Same flow as fiscalSloSendBusinessPremise, for an invoice. A null invoice returns an error
     * without a request, the Gson JSON goes in the invoice parameter, and the reply is parsed into
     * an InvoiceResponse.
     */
    public FiscalSchemaSI.InvoiceResponse fiscalSloSendInvoice(FiscalSchemaSI.InvoiceType invoice) {
        FiscalSchemaSI.InvoiceResponse response = new FiscalSchemaSI.InvoiceResponse();

        if (invoice == null) {
            response.Error = new FiscalSchemaSI.ErrorType("Invoice empty!");
            return response;
        } else {
            String errorMessage = "Invoice data not sent";
            for (int r = 0; r < repeatCount; r++) {

                String methodName = "FiscalSloSendInvoice";
                String soapAction = NAMESPACE + methodName;

                SoapObject Request = new SoapObject(NAMESPACE, methodName);

                PropertyInfo piInvoice = new PropertyInfo();
                piInvoice.setName("invoice");
                piInvoice.setValue(new Gson().toJson(invoice));
                piInvoice.setType(String.class);
                Request.addProperty(piInvoice);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(Request);
                envelope.dotNet = true;
                envelope.implicitTypes = false;

                List<HeaderProperty> headerList = getBasicAuthHeaders();
                fillAuthHeader(envelope);
                // Reset on every attempt so that an HTTP status failure reports this connection
                // text rather than an earlier attempt's reason.
                errorMessage = "Connection to server not available. Check connection settings and try again.";
                try {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                    SoapPrimitive serverResponse = (SoapPrimitive) envelope.getResponse();

                    return new Gson().fromJson(serverResponse.toString(), FiscalSchemaSI.InvoiceResponse.class);

                } catch (HttpResponseException e) {
                    // keeps the generic connection error message
                } catch (Exception e) {
                    errorMessage = "Couldn't send invoice data. Reason: " + ((e.getMessage() != null && !e.getMessage().isEmpty()) ? e.getMessage() : e.toString());
                }
            }
            response.Error = new FiscalSchemaSI.ErrorType(errorMessage);
            return response;
        }
    }

    /**
     * Static helper that turns an exception from a web call into the text shown to the user;
     * requestMobosPosDatabaseFull uses it for each failed attempt.
     */
    public static class WebServiceException {

        /**
         * A null tag becomes NO TAG, and a null exception yields a fixed text. HTTP status errors
         * are split on whether the message contains status: 401. Connect, timeout and unknown-host
         * errors return their message without logging, and any other exception is first passed to
         * crashlyticsLog with the tag.
         */
        public static String getMessage(Exception e, String tag) {
            if (tag == null) {
                tag = "NO TAG";
            }

            String message;
            if (e == null)
                message = "Exception not available";
            else if (e instanceof HttpResponseException) {
                String errMessage = CommonFunctions.getExceptionMessage(e);
                // Both branches append the original detail after the fixed text, so the status
                // line stays visible to the user.
                message = errMessage.contains("status: 401") ?
                        "Avtentikacija uporabnika na strežniku ni uspela. " + errMessage
                        : "Povezava s strežnikom ni uspela. Preverite povezavo in pot do strežnika." + errMessage;
            } else if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                message = CommonFunctions.getExceptionMessage(e);
            } else {
                CommonFunctions.crashlyticsLog(e, tag);
                message = CommonFunctions.getExceptionMessage(e);
            }
            return message;
        }
    }
}
