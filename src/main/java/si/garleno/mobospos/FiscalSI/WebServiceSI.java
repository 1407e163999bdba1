/*
 * Sends fiscal requests (business premise registration, invoices and echo) as JSON POST bodies
 * over HTTPS and turns the signed replies into response objects. sendBusinessPremise and
 * sendInvoice build a request token with UtilFiscalSI, post it through sendSoapMessage, read the
 * "token" field from the JSON reply, pass it to SecuritySI.getPayload and deserialize the payload
 * with Gson. An exception at any of these steps is caught and becomes a response whose only
 * content is an Error. sendSoapMessage gets the base URL and an int from WebService, and
 * createUrlConnection passes that int to SecuritySI as the production flag when it picks the SSL
 * factory. The Context given to the constructor is used both for the URL lookup and for the SSL
 * factory.
 */
package si.garleno.mobospos.FiscalSI;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import si.garleno.mobospos.Database.WebService;
import si.garleno.mobospos.Domain.WebServiceResponse;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class WebServiceSI {
    public enum MessageType { INVOICE, BUSINESS_PREMISE, ECHO }

    private Context mContext;

    public WebServiceSI(Context c){
        mContext = c;
    }

    public FiscalSchemaSI.BusinessPremiseResponse sendBusinessPremise(FiscalSchemaSI.BusinessPremiseType businessPremise, FiscalSchemaSI.CertData certData){
        FiscalSchemaSI.BusinessPremiseResponse businessPremiseResponse;

        try {
            String jsonToken = UtilFiscalSI.getJsonTokenForPremise(businessPremise, certData);
            if(jsonToken == null){
                throw new Exception("Couldn't create request token for business premise.");
            }
            // sendSoapMessage does not throw; on failure it returns error text instead of a
            // response body, so result is either JSON or a message.
            String result = sendSoapMessage(jsonToken, MessageType.BUSINESS_PREMISE);

            String token;
            try {
                JSONObject resultJson = new JSONObject(result);
                token = resultJson.getString("token");
            } catch (JSONException e) {
                // Error text from sendSoapMessage, or any reply without a "token" field, ends up
                // here, and that raw text becomes the message of the returned Error.
                throw new Exception(result);
            }

            String payload = SecuritySI.getPayload(token);
            // A null payload is treated as a response that failed the signature check.
            if(payload == null){
                throw new Exception("Response signature is not valid");
            }

            FiscalSchemaSI.BusinessPremiseResponseToken businessPremiseResponseToken = new Gson().fromJson(payload, FiscalSchemaSI.BusinessPremiseResponseToken.class);
            businessPremiseResponse = businessPremiseResponseToken.BusinessPremiseResponse;
        } catch (Exception ex) {
            // On the failure path the caller gets a new response with only Error set, never null.
            businessPremiseResponse = new FiscalSchemaSI.BusinessPremiseResponse();
            businessPremiseResponse.Error = new FiscalSchemaSI.ErrorType(CommonFunctions.getExceptionMessage(ex));
        }

        return businessPremiseResponse;
    }

    public FiscalSchemaSI.InvoiceResponse sendInvoice(FiscalSchemaSI.InvoiceType invoice, FiscalSchemaSI.CertData certData){
        FiscalSchemaSI.InvoiceResponse invoiceResponse;

        try {
            String jsonToken = UtilFiscalSI.getJsonTokenForInvoice(invoice, certData);
            if(jsonToken == null){
                throw new Exception("Couldn't create request token for invoice.");
            }
            String result = sendSoapMessage(jsonToken, MessageType.INVOICE);

            String token;
            try {
                JSONObject resultJson = new JSONObject(result);
                token = resultJson.getString("token");
            } catch (JSONException e) {
                // As with premises, unparseable or token-less replies, including lookup or
                // connection errors, become the Error message.
                throw new Exception(result);
            }

            String payload = SecuritySI.getPayload(token);
            if(payload == null){
                throw new Exception("Response signature is not valid");
            }

            FiscalSchemaSI.InvoiceResponseToken invoiceResponseToken = new Gson().fromJson(payload, FiscalSchemaSI.InvoiceResponseToken.class);
            invoiceResponse = invoiceResponseToken.InvoiceResponse;
        } catch(Exception ex){
            invoiceResponse = new FiscalSchemaSI.InvoiceResponse();
            invoiceResponse.Error = new FiscalSchemaSI.ErrorType(CommonFunctions.getExceptionMessage(ex));
        }

        return invoiceResponse;
    }

    /**
     * Posreduje SOAP zahtevek v Fiscal
     *
     */
    private String sendSoapMessage(String soapMessage, MessageType messageType) {
        String returnValue = null;

        try {

            // The response string holds the base URL, and the int is later passed to SecuritySI as
            // the production flag.
            WebServiceResponse web_service_response = new WebService(mContext).getSIFiscalURL();
            if(web_service_response.is_error() == false){
                HttpsURLConnection httpConn = createUrlConnection(messageType, web_service_response.get_response_string(), web_service_response.get_response_int());
                OutputStream os = httpConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(soapMessage);
                // Closing the writer flushes the body; getInputStream then sends the request and
                // waits for the reply.
                writer.close();

                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
                String line;
                while((line = br.readLine()) != null) {
                    // readLine strips line breaks, so the body is joined without separators, which
                    // leaves JSON intact.
                    sb.append(line);
                }

                returnValue = sb.toString();
            } else {
                returnValue = web_service_response.get_error_message();
            }
        } catch (Exception e) {
            // HTTP error statuses make getInputStream throw, so their exception text is returned
            // like any other failure.
            returnValue = CommonFunctions.getExceptionMessage(e);
        }

        return returnValue;
    }

    private HttpsURLConnection createUrlConnection(MessageType messageType, String webServiceUrl, int production) throws Exception {
        // Picks the endpoint suffix per message type; for example, a base of
        // ".../v1/cash_registers" becomes ".../v1/cash_registers/invoices/register" for a premise.
        switch (messageType) {
            case INVOICE:
                webServiceUrl += "/invoices";
                break;
            case BUSINESS_PREMISE:
                webServiceUrl += "/invoices/register";
                break;
            case ECHO:
                webServiceUrl += "/echo";
                break;
        }
        URL myUrl = new URL(webServiceUrl);
        HttpsURLConnection httpConn = (HttpsURLConnection)myUrl.openConnection();

        SSLSocketFactory sslSocketFactory = SecuritySI.getSslSocketFactory(mContext, production);
        // With no custom factory, the connection keeps the platform's default SSL setup.
        if(sslSocketFactory != null){
            httpConn.setSSLSocketFactory(sslSocketFactory);
        }

        httpConn.setDoOutput(true);
        httpConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        httpConn.setRequestProperty("Accept", "application/json");
        httpConn.setRequestMethod("POST");

        return httpConn;
    }

    public String sendEcho(String message) {
        String res = "";
        try {
            // The echo message is posted as given, without building or signing a token.
            res = sendSoapMessage(message, MessageType.ECHO);
        } catch (Exception ex){
            res = ex.toString();
        }
        return res;
    }
}
