/*
 * Runs the fiscal web-service calls off the main thread as AsyncTasks and reports each result back
 * on the UI thread. The invoice and business-premise tasks first load certificate data through
 * SecuritySI, then hand a request and that data to a new WebServiceSI, and finally pass the
 * response to an optional listener. They never deliver null: a missing certificate, any exception
 * and a null service reply all become a response whose Error carries a message. Both show an
 * optional ProgressDialog before the work and dismiss it afterwards. The invoice task also reads
 * and saves the document's fiscal header row through DbComm before it sends anything.
 */
package si.garleno.mobospos.FiscalSI;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Document;
import si.garleno.mobospos.Domain.Head_fiscal_si;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class FiscalSI {

    public static final String KOPIJA_STRING = "KOPIJA";

    /**
     * Fiscalises one Document per execute call. The listener, the dialog and any reference invoice
     * must be set before execute, because doInBackground reads mReferenceHeadFiscalSi on the
     * worker thread.
     */
    public static class SendInvoice extends AsyncTask<Document, Void, FiscalSchemaSI.InvoiceResponse> {
        private Context mContext;
        private ProgressDialog mDialog;
        private SendInvoiceListener mSendInvoiceListener;
        private DbComm mDb;
        /**
         * When set, the invoice is sent with this as its only reference invoice and its id is
         * stored on the document's fiscal header; when null, no reference list is sent.
         */
        private Head_fiscal_si mReferenceHeadFiscalSi;

        public SendInvoice(Context context, SendInvoiceListener sendInvoiceListener, ProgressDialog dialog) {
            mContext = context;
            mSendInvoiceListener = sendInvoiceListener;
            mDialog = dialog;
            // Built from the same context; doInBackground and setFiscalSiData use it on the worker
            // thread.
            mDb = new DbComm(mContext);
        }

        public void setFiscalSiReferenceInvoice(Head_fiscal_si referenceInvoice) {
            mReferenceHeadFiscalSi = referenceInvoice;
        }

        @Override
        protected void onPreExecute() {
            if (mDialog != null) mDialog.show();
        }

        @Override
        protected FiscalSchemaSI.InvoiceResponse doInBackground(Document... params) {
            // Stays null when params is not exactly one Document, so that case ends in the generic
            // error after the try block.
            FiscalSchemaSI.InvoiceResponse invoiceResponse = null;
            try {
                if(params != null && params.length == 1) {
                    Document document = params[0];

                    // Checked before any database work, so a missing certificate leaves no fiscal
                    // header row behind.
                    FiscalSchemaSI.CertData certData = SecuritySI.getCertData(mContext);
                    if(certData == null) {
                        invoiceResponse = new FiscalSchemaSI.InvoiceResponse();
                        invoiceResponse.Error = new FiscalSchemaSI.ErrorType(mContext.getString(R.string.fiscal_si_send_invoice_fiscal_no_cert_data_message));
                        Log.e("SendSloInvoice DIB", "Send not successful. CertData is null.");
                        return invoiceResponse;
                    }

                    // If the attached header already has an eor value, the invoice is not sent
                    // again: the stored value is returned as UniqueInvoiceID, with no Error, which
                    // the listener sees as success.
                    setFiscalSiData(document);
                    if(document.get_head_fiscal_si().get_head_fiscal_si_eor() != null) {
                        invoiceResponse = new FiscalSchemaSI.InvoiceResponse();
                        invoiceResponse.UniqueInvoiceID = document.get_head_fiscal_si().get_head_fiscal_si_eor();
                        return invoiceResponse;
                    }

                    List<FiscalSchemaSI.InvoiceTypeReferenceInvoice> referenceInvoices = null;
                    if(mReferenceHeadFiscalSi != null) {
                        referenceInvoices = new ArrayList<>();
                        FiscalSchemaSI.InvoiceTypeReferenceInvoice invoiceTypeReferenceInvoice = new FiscalSchemaSI.InvoiceTypeReferenceInvoice();
                        invoiceTypeReferenceInvoice.ReferenceInvoiceIdentifier = new FiscalSchemaSI.IdentifierType();
                        invoiceTypeReferenceInvoice.ReferenceInvoiceIdentifier.BusinessPremiseID = mReferenceHeadFiscalSi.get_head_fiscal_si_business_premise();
                        invoiceTypeReferenceInvoice.ReferenceInvoiceIdentifier.ElectronicDeviceID = mReferenceHeadFiscalSi.get_head_fiscal_si_electronic_device();
                        invoiceTypeReferenceInvoice.ReferenceInvoiceIdentifier.InvoiceNumber = mReferenceHeadFiscalSi.get_head_fiscal_si_invoice_number();
                        invoiceTypeReferenceInvoice.setReferenceInvoiceIssueDateTime(mReferenceHeadFiscalSi.get_head_fiscal_si_issue_dt());

                        referenceInvoices.add(invoiceTypeReferenceInvoice);

                        // Links the new header to the referenced header's id, so the link is saved
                        // together with the row below.
                        document.get_head_fiscal_si().set_head_fiscal_si_id_head_fiscal_si_reference_invoice(mReferenceHeadFiscalSi.get_id_head_fiscal_si());
                    }

                    // Built only after setFiscalSiData and the reference link, so the document's
                    // fiscal header is complete by this point.
                    FiscalSchemaSI.InvoiceType invoice = UtilFiscalSI.getInvoiceType(document, referenceInvoices, certData);

                    // The header is saved before the network call. If the send fails and the same
                    // document is retried, setFiscalSiData finds this row, and while it still has
                    // no eor value marks it as a subsequent submit.
                    if(mDb.getHeadFiscalSi(document.get_head()) == null) {
                        mDb.insertHeadFiscalSi(document.get_head_fiscal_si());
                    }
                    else {
                        mDb.updateHeadFiscalSi(document.get_head_fiscal_si());
                    }

                    WebServiceSI webServiceSI = new WebServiceSI(mContext);
                    // A null result is kept here and replaced by the generic error after the try
                    // block.
                    invoiceResponse = webServiceSI.sendInvoice(invoice, certData);
                    if(invoiceResponse != null) {
                        if (invoiceResponse.Error != null) {
                            Log.e("SendSloInvoice DIB", invoiceResponse.Error.ErrorMessage);
                        } else {
                            Log.i("SendSloInvoice DIB", "Invoice fiscal successful");
                        }
                    }
                }
            }
            catch (Exception e) {
                // Any exception, from the certificate, database, request building or network,
                // becomes an Error built from the exception's message, or from its toString when
                // the message is null, and is logged through CommonFunctions.
                invoiceResponse = new FiscalSchemaSI.InvoiceResponse();
                invoiceResponse.Error = new FiscalSchemaSI.ErrorType(e.getMessage() != null ? e.getMessage() : e.toString());

                CommonFunctions.crashlyticsLog(e, "SendSloInvoice DIB");
            }

            // Last guard, so the listener always gets a non-null response, as in the null-params
            // or null-reply case.
            if(invoiceResponse == null) {
                invoiceResponse = new FiscalSchemaSI.InvoiceResponse();
                invoiceResponse.Error = new FiscalSchemaSI.ErrorType("Web service response is null");
                Log.e("SendSloInvoice DIB", "Send not successful. Response is null.");
            }

            return invoiceResponse;
        }

        @Override
        protected void onPostExecute(FiscalSchemaSI.InvoiceResponse invoiceResponse) {
            super.onPostExecute(invoiceResponse);

            // The isShowing check skips a dialog that was already dismissed elsewhere.
            if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();

            if(mSendInvoiceListener != null) mSendInvoiceListener.onSendInvoiceFinish(invoiceResponse);
        }

        /**
         * Picks one of three cases by the stored row for the document's head. With no row, a new
         * one gets the head id, the current time as issue time, and the premise, device and number
         * from the head's identifier when it has one. With a row that has no eor value, those
         * three identifier fields are refreshed and subsequent submit is set true, while the first
         * issue time is kept. With a row that has an eor value, the row is left unchanged. In
         * every case the row is put on the document.
         */
        private void setFiscalSiData(Document document) {
            Head_fiscal_si headFiscalSi = mDb.getHeadFiscalSi(document.get_head());
            if(headFiscalSi == null) {
                headFiscalSi = new Head_fiscal_si();

                headFiscalSi.set_head_fiscal_si_id_head(document.get_head().get_id_head());
                // Set only when the row is first created, so later attempts keep reporting the
                // time of the first attempt.
                headFiscalSi.set_head_fiscal_si_issue_dt(Calendar.getInstance().getTime());
                if(document.get_head().get_fiscal_si_identifier() != null) {
                    headFiscalSi.set_head_fiscal_si_business_premise(document.get_head().get_fiscal_si_identifier().BusinessPremiseID);
                    headFiscalSi.set_head_fiscal_si_electronic_device(document.get_head().get_fiscal_si_identifier().ElectronicDeviceID);
                    headFiscalSi.set_head_fiscal_si_invoice_number(document.get_head().get_fiscal_si_identifier().InvoiceNumber);
                }
            }
            else if(headFiscalSi.get_head_fiscal_si_eor() == null) {
                if(document.get_head().get_fiscal_si_identifier() != null) {
                    headFiscalSi.set_head_fiscal_si_business_premise(document.get_head().get_fiscal_si_identifier().BusinessPremiseID);
                    headFiscalSi.set_head_fiscal_si_electronic_device(document.get_head().get_fiscal_si_identifier().ElectronicDeviceID);
                    headFiscalSi.set_head_fiscal_si_invoice_number(document.get_head().get_fiscal_si_identifier().InvoiceNumber);
                }
                headFiscalSi.set_head_fiscal_si_subsequent_submit(true);
            }

            document.set_head_fiscal_si(headFiscalSi);
        }

        /**
         * Called on the UI thread with the non-null response built by doInBackground.
         */
        public interface SendInvoiceListener {
            void onSendInvoiceFinish(FiscalSchemaSI.InvoiceResponse response);
        }
    }

    /**
     * Sends one business premise record per execute call, handling certificate, error and dialog
     * the same way SendInvoice does, but with no database access.
     */
    public static class SendBusinessPremise extends AsyncTask<FiscalSchemaSI.BusinessPremiseType, Void, FiscalSchemaSI.BusinessPremiseResponse> {

        private Context mContext;
        private ProgressDialog mDialog;
        private SendBusinessPremiseListener mSendBusinessPremiseListener;

        public SendBusinessPremise(Context context, SendBusinessPremiseListener sendBusinessPremiseListener, ProgressDialog dialog) {
            mContext = context;
            mSendBusinessPremiseListener = sendBusinessPremiseListener;
            mDialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            if(mDialog != null) mDialog.show();
        }

        @Override
        protected FiscalSchemaSI.BusinessPremiseResponse doInBackground(FiscalSchemaSI.BusinessPremiseType... params) {

            FiscalSchemaSI.BusinessPremiseResponse businessPremiseResponse = null;

            try {
                if (params != null && params.length == 1) {
                    FiscalSchemaSI.BusinessPremiseType businessPremise = params[0];

                    FiscalSchemaSI.CertData certData = SecuritySI.getCertData(mContext);
                    if(certData == null) {
                        businessPremiseResponse = new FiscalSchemaSI.BusinessPremiseResponse();
                        businessPremiseResponse.Error = new FiscalSchemaSI.ErrorType(mContext.getString(R.string.fiscal_si_send_business_premise_no_cert_data_message));
                        Log.e("SendSloBP DIB", "Send not successful. CertData is null");
                        return businessPremiseResponse;
                    }

                    // The tax number always comes from the certificate and overwrites any value
                    // the caller set.
                    businessPremise.TaxNumber = certData.get_tax_number();

                    WebServiceSI webServiceSI = new WebServiceSI(mContext);
                    businessPremiseResponse = webServiceSI.sendBusinessPremise(businessPremise, certData);
                    // A null reply falls through to the generic error after the try block.
                    if(businessPremiseResponse != null) {
                        if (businessPremiseResponse.Error != null) {
                            Log.e("SendSloBP DIB", businessPremiseResponse.Error.ErrorMessage);
                        } else {
                            Log.i("SendSloBP DIB", "Business premise open/close successful");
                        }
                    }
                }
            }
            catch (Exception e) {
                businessPremiseResponse = new FiscalSchemaSI.BusinessPremiseResponse();
                businessPremiseResponse.Error = new FiscalSchemaSI.ErrorType(e.getMessage() != null ? e.getMessage() : e.toString());

                CommonFunctions.crashlyticsLog(e, "SendSloBP DIB");
            }

            // Makes sure the listener never receives null, including when params is not exactly
            // one element.
            if(businessPremiseResponse == null) {
                businessPremiseResponse = new FiscalSchemaSI.BusinessPremiseResponse();
                businessPremiseResponse.Error = new FiscalSchemaSI.ErrorType("Web service response is null");
                Log.e("SendSloBP DIB", "Send not successful. Response is null.");
            }

            return businessPremiseResponse;
        }

        @Override
        protected void onPostExecute(FiscalSchemaSI.BusinessPremiseResponse businessPremiseResponse) {
            super.onPostExecute(businessPremiseResponse);

            if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();

            if(mSendBusinessPremiseListener != null) mSendBusinessPremiseListener.onSendBusinessPremiseFinish(businessPremiseResponse);
        }

        /**
         * Called on the UI thread with the non-null response built by doInBackground.
         */
        public interface SendBusinessPremiseListener {
            void onSendBusinessPremiseFinish(FiscalSchemaSI.BusinessPremiseResponse response);
        }
    }

    /**
     * Sends a fixed echo envelope whose body text is test and shows the returned string as a long
     * toast. The params are ignored, and no dialog, certificate or listener is involved.
     */
    public static class SendEcho extends AsyncTask<String, Void, String> {
        private Context mContext;

        public SendEcho(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            WebServiceSI webServiceSI = new WebServiceSI(mContext);
            String msg = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:fu=\"http://www.fu.gov.si/\" xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\">" +
            "  <soapenv:Body>" +
            "   <fu:EchoRequest>test</fu:EchoRequest>" +
            "        </soapenv:Body>" +
            " </soapenv:Envelope> ";
            return webServiceSI.sendEcho(msg);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null reply shows nothing.
            if(s != null) Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
        }
    }

}
