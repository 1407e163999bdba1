/*
 * Assembles fiscal request objects and keeps fiscal settings. The certificate alias, certificate
 * tax number and business premise ID are stored in default SharedPreferences under fixed keys,
 * with null saved as "". getInvoiceType maps a Document and CertData into an InvoiceType, summing
 * returns, copying VAT groups and producing the ZOI, which it also writes back into the document's
 * fiscal head. The getJsonToken methods wrap a premise or invoice in a request with a fresh
 * header, serialize it with Gson and sign it through SecuritySI.getSignedToken. setPrintCode turns
 * the stored ZOI, tax number and issue time into a numeric print code.
 */
package si.garleno.mobospos.FiscalSI;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import si.garleno.mobospos.Domain.Document;
import si.garleno.mobospos.Domain.Head_fiscal_si;
import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.Domain.Price_tax;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.IFC;

public class UtilFiscalSI {

    /**
     * Returns json encoded jws token for the given business premise
     *
     * @param premise the business premise to be registered
     * @param cert certificate object used for creating token
     * @return json encoded jws token for the given business premise
     */
    public static String getJsonTokenForPremise(FiscalSchemaSI.BusinessPremiseType premise, FiscalSchemaSI.CertData cert) {
        FiscalSchemaSI.BusinessPremiseRequest premiseRequest = new FiscalSchemaSI.BusinessPremiseRequest();

        premiseRequest.Header = new FiscalSchemaSI.HeaderType();
        premiseRequest.BusinessPremise = premise;

        // Plain Gson is used here, so HTML escaping stays on for the payload and null fields are
        // omitted; the result is null if cert is null or signing fails.
        String premiseJson = new Gson().toJson(new FiscalSchemaSI.BusinessPremiseRequestToken(premiseRequest));
        return SecuritySI.getSignedToken(premiseJson, cert);
    }

    /**
     * Returns json encoded jws token for the given invoice
     *
     * @param invoice the invoice, need to be fully prepared already
     * @param cert certificate object used for creating token
     * @return json encoded jws token for the given invoice document
     */
    public static String getJsonTokenForInvoice(FiscalSchemaSI.InvoiceType invoice, FiscalSchemaSI.CertData cert) {
        FiscalSchemaSI.InvoiceRequest invoiceRequest = new FiscalSchemaSI.InvoiceRequest();
        invoiceRequest.Header = new FiscalSchemaSI.HeaderType();
        invoiceRequest.Invoice = invoice;

        // Nothing is computed here; ProtectedID and the amounts must already be set, as
        // getInvoiceType does.
        String invoiceJson = new Gson().toJson(new FiscalSchemaSI.InvoiceRequestToken(invoiceRequest));
        return SecuritySI.getSignedToken(invoiceJson, cert);
    }

    public static String getFiscalCertificateAlias(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" when never set; SecuritySI treats an empty alias as having no client
        // certificate.
        return prefs.getString("fiscal_si_certificate_alias", "");
    }

    public static void setFiscalCertificateAlias(String fiscalCertificateAlias, Context context) {
        if(fiscalCertificateAlias == null) {
            // Normalising null to "" keeps the stored value a string, so the getter returns ""
            // rather than null for it.
            fiscalCertificateAlias = "";
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() writes to disk asynchronously, but the getter sees the new value at once.
        prefs.edit().putString("fiscal_si_certificate_alias", fiscalCertificateAlias).apply();
    }

    public static String getFiscalCertificateTaxNumber(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The tax number is kept as text; converting it is left to callers.
        return prefs.getString("fiscal_si_certificate_tax_number", "");
    }

    public static void setFiscalCertificateTaxNumber(String fiscalCertificateTaxNumber, Context context) {
        if(fiscalCertificateTaxNumber == null) {
            fiscalCertificateTaxNumber = "";
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("fiscal_si_certificate_tax_number", fiscalCertificateTaxNumber).apply();
    }

    public static String getBusinessPremiseId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("fiscal_si_business_premise_id", "");
    }

    public static void setBusinessPremiseId(String businessPremiseId, Context context) {
        if(businessPremiseId == null) {
            businessPremiseId = "";
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("fiscal_si_business_premise_id", businessPremiseId).apply();
    }

    public static List<FiscalSchemaSI.SoftwareSupplierType> getGARLENOAsSoftwareSupplierType() {
        List<FiscalSchemaSI.SoftwareSupplierType> softwareSupplierTypeList = new ArrayList<>();

        // A new one-element list built from IFC.GARLENO_TAX_NUMBER is returned on each call.
        softwareSupplierTypeList.add(new FiscalSchemaSI.SoftwareSupplierType(IFC.GARLENO_TAX_NUMBER));

        return softwareSupplierTypeList;
    }

    public static FiscalSchemaSI.InvoiceType getInvoiceType(Document document, List<FiscalSchemaSI.InvoiceTypeReferenceInvoice> referenceInvoiceList, FiscalSchemaSI.CertData cert) {
        FiscalSchemaSI.InvoiceType retValue = null;

        // Any missing part, or a null cert, gives a null result with the document left unchanged.
        if(document != null
                && document.get_head() != null
                && document.get_head().get_price_head() != null
                && document.get_head_fiscal_si() != null
                && cert != null) {

            retValue = new FiscalSchemaSI.InvoiceType();
            // Copies the tax number parsed from the certificate's subject in getCertData.
            retValue.TaxNumber = cert.get_tax_number();
            retValue.setIssueDateTime(document.get_head_fiscal_si().get_head_fiscal_si_issue_dt());
            retValue.NumberingStructure = FiscalSchemaSI.NumberingStructureType.B;

            FiscalSchemaSI.IdentifierType identifierType = new FiscalSchemaSI.IdentifierType();
            identifierType.BusinessPremiseID = document.get_head_fiscal_si().get_head_fiscal_si_business_premise();
            identifierType.ElectronicDeviceID = document.get_head_fiscal_si().get_head_fiscal_si_electronic_device();
            identifierType.InvoiceNumber = document.get_head_fiscal_si().get_head_fiscal_si_invoice_number();

            retValue.InvoiceIdentifier = identifierType;

            if(document.get_customer() != null) {
                retValue.CustomerVATNumber = document.get_customer().get_customer_tax_number();
            }

            // Only negative position totals are summed: totals 10.00, -3.00 and -2.00 give -5.00.
            // With no negative position it stays null, so Gson leaves ReturnsAmount out.
            BigDecimal returnsAmount = null;
            if(document.get_positionList() != null) {
                for (Head_position currPos : document.get_positionList()) {
                    if(currPos.get_price_position() != null && currPos.get_price_position().get_price_total() != null) {
                        if (currPos.get_price_position().get_price_total().compareTo(BigDecimal.ZERO) < 0) {
                            if (returnsAmount == null) {
                                returnsAmount = BigDecimal.ZERO;
                            }

                            returnsAmount = returnsAmount.add(currPos.get_price_position().get_price_total());
                        }
                    }
                }
            }

            retValue.ReturnsAmount = returnsAmount;

            // The head total already includes the negative returns, so InvoiceAmount and
            // PaymentAmount are both the head total.
            retValue.InvoiceAmount = document.get_head().get_price_head().get_price_total();
            retValue.PaymentAmount = document.get_head().get_price_head().get_price_total();

            // Each entry of the head's tax map, keyed by rate, becomes one VAT line, all under one
            // TaxesPerSellerType; an empty map leaves TaxesPerSeller unset.
            if(document.get_head().get_price_head().get_price_tax_hashMap().size() > 0) {

                FiscalSchemaSI.TaxesPerSellerType currSeller = new FiscalSchemaSI.TaxesPerSellerType();
                for(Map.Entry<BigDecimal, Price_tax> kvp : document.get_head().get_price_head().get_price_tax_hashMap().entrySet()) {

                    if(currSeller.VAT == null) {
                        currSeller.VAT = new ArrayList<>();
                    }

                    FiscalSchemaSI.VATType currVat = new FiscalSchemaSI.VATType();
                    currVat.TaxRate = kvp.getKey();
                    currVat.TaxableAmount = kvp.getValue().get_tax_base();
                    currVat.TaxAmount = kvp.getValue().get_tax_total();
                    currSeller.VAT.add(currVat);
                }

                List<FiscalSchemaSI.TaxesPerSellerType> taxesPerSellerTypeList = new ArrayList<>();
                taxesPerSellerTypeList.add(currSeller);
                retValue.TaxesPerSeller = taxesPerSellerTypeList;
            }

            // A digits-only worker tax number becomes OperatorTaxNumber; a null one or one with
            // other characters marks the operator as foreign instead.
            if(document.get_worker().get_worker_tax_number() != null && TextUtils.isDigitsOnly(document.get_worker().get_worker_tax_number())) {
                retValue.OperatorTaxNumber = Integer.parseInt(document.get_worker().get_worker_tax_number());
            } else {
                retValue.ForeignOperator = true;
            }

            // An already stored ZOI is reused, so a resubmission carries the same value; otherwise
            // it is computed from tax number, issue time, identifier and InvoiceAmount, which is
            // why this step comes after those fields are set.
            if(document.get_head_fiscal_si().get_head_fiscal_si_zoi() != null) {
                retValue.ProtectedID = document.get_head_fiscal_si().get_head_fiscal_si_zoi();
            } else {
                retValue.ProtectedID = SecuritySI.calculateZOI(retValue, cert);
            }
            // Writes the ZOI back into the document as a side effect, so setPrintCode can read it
            // later.
            document.get_head_fiscal_si().set_head_fiscal_si_zoi(retValue.ProtectedID);

            retValue.SubsequentSubmit = document.get_head_fiscal_si().get_head_fiscal_si_subsequent_submit();

            // An empty list is treated like null and ReferenceInvoice stays unset.
            if(referenceInvoiceList != null && referenceInvoiceList.size() > 0) {
                retValue.ReferenceInvoice = referenceInvoiceList;
            }

            retValue.ReferenceSalesBook = null;
            retValue.SpecialNotes = null;
        }

        return retValue;
    }

    /**
     * Calculates and save print code string in head document
     *
     * @param headFiscalSi Fiscal data head
     * @param certTaxNumber certificate tax number
     * @param context Android context
     */
    public static void setPrintCode(Head_fiscal_si headFiscalSi, String certTaxNumber, Context context) {
        // Does nothing when either argument is null.
        if (headFiscalSi != null && certTaxNumber != null) {
            calculatePrintCode(headFiscalSi, certTaxNumber);
        }
    }

    /**
     * Builds the print code from the decimal ZOI, the tax number, the issue date and a
     * check digit, and stores it in the fiscal data head
     *
     * @param headFiscalSi Fiscal data head
     * @param certTaxNumber certificate tax number
     */
    private static void calculatePrintCode(Head_fiscal_si headFiscalSi, String certTaxNumber) {
        // Any failure is logged and leaves the print code unset; companyTaxNumber may already have
        // been written by then.
        try {
            if (headFiscalSi != null && certTaxNumber != null) {
                headFiscalSi.set_companyTaxNumber(certTaxNumber);
            }

            if (headFiscalSi != null && headFiscalSi.get_head_fiscal_si_zoi() != null && headFiscalSi.get_head_fiscal_si_issue_dt() != null && headFiscalSi.get_companyTaxNumber() != null) {
                // The ZOI is read as a hexadecimal unsigned number and written in decimal; 2^128-1
                // has 39 digits, so any MD5 value fits the 39-digit field.
                BigInteger bi = new BigInteger(headFiscalSi.get_head_fiscal_si_zoi(), 16);
                String decimal = bi.toString();
                // "%1$39s" left-pads with spaces, which become zeros: ZOI "ff" gives 255 preceded
                // by 36 zeros.
                String decimalZOI = String.format("%1$39s", decimal).replace(' ', '0');

                StringBuilder data = new StringBuilder();
                data.append(decimalZOI);
                data.append(headFiscalSi.get_companyTaxNumber());
                // The issue time adds 12 digits; with an eight-digit tax number the code is 39 + 8
                // + 12 + 1 = 60 characters.
                data.append(new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(headFiscalSi.get_head_fiscal_si_issue_dt()));

                int sum = 0;
                for (int i = 0; i < data.length(); i++) {
                    // Each character is parsed as one digit, so a non-digit anywhere throws
                    // NumberFormatException and ends in the catch.
                    sum += Integer.parseInt(String.valueOf(data.charAt(i)));
                }

                // The check digit is the digit sum mod 10: a sum of 137 appends 7.
                data.append(sum % 10);
                headFiscalSi.set_printCode(data.toString());
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fiscalSiCalcPrintCode");
        }
    }
}
