/*
 * Holds the data for the fiscal service's invoice, sales book and business premise messages, plus
 * the certificate data used to send them; apart from a few helpers, every type here only holds
 * public fields. Dates are kept as preformatted strings. Setters turn a Date into date-time text
 * with seconds and no offset or milliseconds, or into date-only text, always with Locale.US.
 * Request and response bodies are wrapped in token classes with a single field named after the
 * message. ErrorType carries either a filled-in error or one made locally, which FiscalSI puts on
 * InvoiceResponse and BusinessPremiseResponse for every failure it creates.
 */
package si.garleno.mobospos.FiscalSI;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class FiscalSchemaSI {
    /* Token */
    public static class Token {
        public String token;

        public Token(String token) {
            this.token = token;
        }

        @Override
        public String toString() {
            return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
        }
    }

    /* Parsing classes */
    public static class HeaderType {
        public String MessageID;
        public String DateTime;

        /**
         * Needs a non-null date. HH is the 24-hour clock, so 9:05:07 in the evening becomes
         * T21:05:07 after the date part, in the device's default time zone.
         */
        public void setDateTime(@NonNull Date DateTime) {
            this.DateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(DateTime);
        }

        /**
         * Each new header gets a fresh random UUID as its message id and the creation time as its
         * timestamp, so two requests never share a header.
         */
        public HeaderType() {
            MessageID = UUID.randomUUID().toString();
            setDateTime(Calendar.getInstance().getTime());
        }
    }

    public static class HeaderResponseType {
        public String MessageID;
        public String DateTime;
    }

    /**
     * Certificate details and the private key, as loaded by SecuritySI. FiscalSI only checks this
     * object for null and copies the tax number into business premise requests; an unset tax
     * number is 0.
     */
    public static class CertData {
        private String _alias;

        private String _subjectName;
        private String _issuerName;
        private BigInteger _serial;
        private int _tax_number;
        private PrivateKey _privateKey;

        public String get_alias() {
            return _alias;
        }

        public void set_alias(String _alias) {
            this._alias = _alias;
        }

        public String get_subjectName() {
            return _subjectName;
        }

        public void set_subjectName(String _subjectName) {
            this._subjectName = _subjectName;
        }

        public String get_issuerName() {
            return _issuerName;
        }

        public void set_issuerName(String _issuerName) {
            this._issuerName = _issuerName;
        }

        public BigInteger get_serial() {
            return _serial;
        }

        public void set_serial(BigInteger _serial) {
            this._serial = _serial;
        }

        public int get_tax_number() {
            return _tax_number;
        }

        public void set_tax_number(int _tax_number) {
            this._tax_number = _tax_number;
        }

        public PrivateKey get_privateKey() {
            return _privateKey;
        }

        public void set_privateKey(PrivateKey _privateKey) {
            this._privateKey = _privateKey;
        }
    }

    /**
     * Puts the request under one field named InvoiceRequest, so serialising by field name gives an
     * outer object with that single key.
     */
    public static class InvoiceRequestToken {
        public InvoiceRequest InvoiceRequest;

        public InvoiceRequestToken(InvoiceRequest invoiceRequest) {
            this.InvoiceRequest = invoiceRequest;
        }
    }

    public static class InvoiceRequest {
        public HeaderType Header;
        public InvoiceType Invoice;
    }

    public static class InvoiceResponseToken {

        public InvoiceResponse InvoiceResponse;

        public InvoiceResponseToken(InvoiceResponse invoiceResponse) {
            this.InvoiceResponse = invoiceResponse;
        }
    }

    /**
     * FiscalSI treats a null Error as success. UniqueInvoiceID comes either from the service or
     * from an eor value that was already stored.
     */
    public static class InvoiceResponse {
        public String UniqueInvoiceID;
        public ErrorType Error;

        public HeaderResponseType Header;
    }

    /**
     * The Boolean and Integer fields can stay null, so they can be left unset, while the int
     * TaxNumber is 0 until it is filled in.
     */
    public static class InvoiceType {
        public int TaxNumber;
        public String IssueDateTime;
        public IdentifierType InvoiceIdentifier;
        public String CustomerVATNumber;
        public List<TaxesPerSellerType> TaxesPerSeller;
        public BigDecimal InvoiceAmount;
        public BigDecimal PaymentAmount;
        public BigDecimal ReturnsAmount;
        public String SpecialNotes;
        public Boolean SubsequentSubmit;
        public Boolean ForeignOperator;
        public Integer OperatorTaxNumber;
        public List<InvoiceTypeReferenceInvoice> ReferenceInvoice;
        public List<InvoiceTypeReferenceSalesBook> ReferenceSalesBook;
        public NumberingStructureType NumberingStructure;
        public String ProtectedID;

        /**
         * Needs a non-null date and uses the same date-time pattern as the header.
         */
        public void setIssueDateTime(Date IssueDateTime) {
            this.IssueDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(IssueDateTime);
        }
    }

    public enum NumberingStructureType {
        B,
        C
    }

    public static class InvoiceTypeReferenceSalesBook {
        public SalesBookIdentifierType ReferenceSalesBookIdentifier;
        public String ReferenceSalesBookIssueDate;

        public void setReferenceSalesBookIssueDate(Date ReferenceSalesBookIssueDate) {
            this.ReferenceSalesBookIssueDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(ReferenceSalesBookIssueDate);
        }
    }

    public static class SalesBookIdentifierType {
        public String SerialNumber;
        public String SetNumber;
        public String InvoiceNumber;
    }

    /**
     * FiscalSI fills this from a stored fiscal header when it sends an invoice that refers to an
     * earlier one.
     */
    public static class InvoiceTypeReferenceInvoice {
        public IdentifierType ReferenceInvoiceIdentifier;
        public String ReferenceInvoiceIssueDateTime;

        public void setReferenceInvoiceIssueDateTime(Date ReferenceInvoiceIssueDateTime) {
            // A null date leaves the field null instead of formatting, so a reference header
            // without an issue time can still be sent.
            if(ReferenceInvoiceIssueDateTime != null) this.ReferenceInvoiceIssueDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(ReferenceInvoiceIssueDateTime);
            else this.ReferenceInvoiceIssueDateTime = null;
        }
    }

    public static class TaxesPerSellerType {
        public Integer SellerTaxNumber;
        public BigDecimal OtherTaxesAmount;
        public BigDecimal NontaxableAmount;
        public BigDecimal ExemptVATTaxableAmount;
        public BigDecimal SpecialTaxRulesAmount;
        public BigDecimal ReverseVATTaxableAmount;
        public List<VATType> VAT;
        public List<FlatRateCompensationType> FlatRateCompensation;
    }

    public static class FlatRateCompensationType {
        public BigDecimal FlatRateAmount;
        public BigDecimal FlatRateRate;
        public BigDecimal FlatRateTaxableAmount;
    }

    public static class VATType {
        public BigDecimal TaxRate;
        public BigDecimal TaxableAmount;
        public BigDecimal TaxAmount;
    }

    /**
     * Parcelable so an identifier can be passed in an Intent or Bundle. The constructor reads the
     * three strings in the same order that writeToParcel writes them, and both must change
     * together.
     */
    public static class IdentifierType implements Parcelable {
        public String BusinessPremiseID;
        public String ElectronicDeviceID;
        public String InvoiceNumber;

        public IdentifierType() {}

        protected IdentifierType(Parcel in) {
            BusinessPremiseID = in.readString();
            ElectronicDeviceID = in.readString();
            InvoiceNumber = in.readString();
        }

        /**
         * Parcelable lookup needs a public static field named CREATOR to rebuild instances from a
         * Parcel.
         */
        public static final Creator<IdentifierType> CREATOR = new Creator<IdentifierType>() {
            @Override
            public IdentifierType createFromParcel(Parcel in) {
                return new IdentifierType(in);
            }

            @Override
            public IdentifierType[] newArray(int size) {
                return new IdentifierType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(BusinessPremiseID);
            parcel.writeString(ElectronicDeviceID);
            parcel.writeString(InvoiceNumber);
        }
    }

    /**
     * Date-only text, unlike InvoiceTypeReferenceSalesBook, which keeps the time as well.
     */
    public static class SalesBookTypeReferenceSalesBook {
        public SalesBookIdentifierType ReferenceSalesBookIdentifier;
        public String ReferenceSalesBookIssueDate;

        public void setReferenceSalesBookIssueDate(Date ReferenceSalesBookIssueDate) {
            this.ReferenceSalesBookIssueDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(ReferenceSalesBookIssueDate);
        }
    }

    public static class SalesBookTypeReferenceInvoice {
        public String ReferenceInvoiceIssueDateTime;
        public IdentifierType ReferenceInvoiceIdentifier;

        public void setReferenceInvoiceIssueDateTime(Date ReferenceInvoiceIssueDateTime) {
            this.ReferenceInvoiceIssueDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(ReferenceInvoiceIssueDateTime);
        }
    }

    public static class SalesBookType {
        public String BusinessPremiseID;
        public int TaxNumber;
        public String IssueDate;
        public SalesBookIdentifierType SalesBookIdentifier;
        public String CustomerVATNumber;
        public List<TaxesPerSellerType> TaxesPerSeller;
        public BigDecimal InvoiceAmount;
        public BigDecimal PaymentAmount;
        public BigDecimal ReturnsAmount;
        public String SpecialNotes;
        public List<SalesBookTypeReferenceInvoice> ReferenceInvoice;
        public List<SalesBookTypeReferenceSalesBook> ReferenceSalesBook;

        /**
         * Date-only text, for example day precision with no T or time part; needs a non-null date.
         */
        public void setIssueDate(Date IssueDate) {
            this.IssueDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(IssueDate);
        }
    }

    public static class PropertyIDType {
        public int CadastralNumber;
        public int BuildingNumber;
        public int BuildingSectionNumber;
    }

    public static class AddressType {
        public String Street;
        public String HouseNumber;
        public String HouseNumberAdditional;
        public String Community;
        public String City;
        public String PostalCode;
    }

    public static class RealEstateBPType {
        public PropertyIDType PropertyID;
        public AddressType Address;
    }

    public static class BPIdentifierType {
        public RealEstateBPType RealEstateBP;
        public OtherPremiseType PremiseType;
    }

    public static class SoftwareSupplierType {
        public Integer TaxNumber;
        public String NameForeign;

        /**
         * The tax number is boxed into the Integer field, and NameForeign always starts null, so
         * only a tax number is supplied through this constructor.
         */
        public SoftwareSupplierType(int taxNumber) {
            this.TaxNumber = taxNumber;
            this.NameForeign = null;
        }
    }

    public static class BusinessPremiseType {
        public String BusinessPremiseID;
        /**
         * SendBusinessPremise overwrites this with the certificate's tax number before sending.
         */
        public int TaxNumber;
        public ClosingTagType ClosingTag;
        public String ValidityDate;
        public String SpecialNotes;
        public BPIdentifierType BPIdentifier;
        public List<SoftwareSupplierType> SoftwareSupplier;

        /**
         * Date-only text; needs a non-null date.
         */
        public void setValidityDate(Date value) {
            ValidityDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(value);
        }
    }

    public static class BusinessPremiseResponse {
        public HeaderResponseType Header;
        public ErrorType Error;
    }

    public static class BusinessPremiseRequest {
        public HeaderType Header;
        public BusinessPremiseType BusinessPremise;
    }

    public static class BusinessPremiseRequestToken {
        public BusinessPremiseRequest BusinessPremiseRequest;

        public BusinessPremiseRequestToken(BusinessPremiseRequest businessPremiseRequest) {
            this.BusinessPremiseRequest = businessPremiseRequest;
        }
    }

    public static class BusinessPremiseResponseToken {
        public BusinessPremiseResponse BusinessPremiseResponse;

        public BusinessPremiseResponseToken(BusinessPremiseResponse businessPremiseResponse) {
            this.BusinessPremiseResponse = businessPremiseResponse;
        }
    }

    /**
     * The no-argument constructor leaves both fields null, for filling field by field. The
     * one-argument constructor sets the code to Custom, and FiscalSI uses it for every error it
     * creates locally.
     */
    public static class ErrorType {
        public String ErrorCode;
        public String ErrorMessage;

        public ErrorType() {}

        public ErrorType(String errorMessage) {
            ErrorCode = "Custom";
            ErrorMessage = errorMessage;
        }
    }

    public enum OtherPremiseType {
        A,
        B,
        C;
    }

    public enum ClosingTagType {
        Z;
    }
}
