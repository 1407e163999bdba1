/*
 * Gathers the table and column names of the app's database as string constants: TABLE lists the
 * tables, and one nested class per table lists its columns. Names follow one pattern: each column
 * is prefixed with its table name, the key column is id_<table>, and a column that refers to
 * another table ends in id_<that table>, so head_position_id_head pairs with HEAD.ID_HEAD. Because
 * the values are compile-time constants, Java copies them into the classes that use them, so
 * changing one requires rebuilding those classes too.
 */
package si.garleno.mobospos.Database;

public class DbSchema {
    /**
     * Table names only; column names are in the sibling class of the same name, such as PRODUCT
     * for "product".
     */
    public final class TABLE {
        public final static String CASH_REGISTER = "cash_register";
        public final static String CASH_REGISTER_LOG = "cash_register_log";
        public final static String CUSTOMER = "customer";
        public final static String DEVICE = "device";
        public final static String DOCUMENT_LOG = "document_log";
        public final static String HEAD = "head";
        public final static String HEAD_FISCAL_SI = "head_fiscal_si";
        public final static String HEAD_PAYMENT = "head_payment";
        public final static String HEAD_POSITION = "head_position";
        public final static String HEAD_STATUS = "head_status";
        public final static String HEAD_STORNO = "head_storno";
        public final static String HEAD_TYPE = "head_type";
        public final static String MESSAGE = "message";
        public final static String PAYMENT_METHOD = "payment_method";
        public final static String PRINT_TEMPLATE = "print_template";
        public final static String PRODUCT = "product";
        public final static String PRODUCT_BARCODE = "product_barcode";
        public final static String PRODUCT_CATEGORY = "product_category";
        public final static String PRODUCT_UNIT = "product_unit";
        public final static String SETTING = "setting";
        public final static String SYNC = "sync";
        public final static String WORKER = "worker";
    }

    /**
     * A register session: creation and closing times, the cash balance at start and end, a status,
     * and the ids of the workers who opened and closed it, both pointing at WORKER.ID_WORKER by
     * the naming rule.
     */
    public final class CASH_REGISTER {
        public final static String ID_CASH_REGISTER = "id_cash_register";
        public final static String CASH_REGISTER_CLOSING_DT = "cash_register_closing_dt";
        public final static String CASH_REGISTER_CREATION_DT = "cash_register_creation_dt";
        public final static String CASH_REGISTER_END_CASH_BALANCE = "cash_register_end_cash_balance";
        public final static String CASH_REGISTER_ID_WORKER_REGISTER_CLOSED_BY = "cash_register_id_worker_register_closed_by";
        public final static String CASH_REGISTER_ID_WORKER_REGISTER_OPENED_BY = "cash_register_id_worker_register_opened_by";
        public final static String CASH_REGISTER_NUMBER = "cash_register_number";
        public final static String CASH_REGISTER_START_CASH_BALANCE = "cash_register_start_cash_balance";
        public final static String CASH_REGISTER_STATUS = "cash_register_status";
    }

    /**
     * Repeats the register's columns under its own prefix, adds links back to the register and to
     * a device, stores worker names beside the worker ids, and adds data and print data columns.
     */
    public final class CASH_REGISTER_LOG {
        public final static String ID_CASH_REGISTER_LOG = "id_cash_register_log";
        public final static String CASH_REGISTER_LOG_CLOSING_DT = "cash_register_log_closing_dt";
        public final static String CASH_REGISTER_LOG_CREATION_DT = "cash_register_log_creation_dt";
        public final static String CASH_REGISTER_LOG_DATA = "cash_register_log_data";
        public final static String CASH_REGISTER_LOG_END_CASH_BALANCE = "cash_register_log_end_cash_balance";
        public final static String CASH_REGISTER_LOG_ID_CASH_REGISTER = "cash_register_log_id_cash_register";
        public final static String CASH_REGISTER_LOG_ID_DEVICE = "cash_register_log_id_device";
        public final static String CASH_REGISTER_LOG_ID_WORKER_REGISTER_CLOSED_BY = "cash_register_log_id_worker_register_closed_by";
        public final static String CASH_REGISTER_LOG_ID_WORKER_REGISTER_OPENED_BY = "cash_register_log_id_worker_register_opened_by";
        public final static String CASH_REGISTER_LOG_NUMBER = "cash_register_log_number";
        public final static String CASH_REGISTER_LOG_PRINT_DATA = "cash_register_log_print_data";
        public final static String CASH_REGISTER_LOG_START_CASH_BALANCE = "cash_register_log_start_cash_balance";
        public final static String CASH_REGISTER_LOG_STATUS = "cash_register_log_status";
        public final static String CASH_REGISTER_LOG_WORKER_NAME_REGISTER_CLOSED_BY = "cash_register_log_worker_name_register_closed_by";
        public final static String CASH_REGISTER_LOG_WORKER_NAME_REGISTER_OPENED_BY = "cash_register_log_worker_name_register_opened_by";
    }

    /**
     * Customer contact and address fields; the tax number matches the Customer field that
     * CheckVatService fills with the country code followed by the VAT number.
     */
    public final class CUSTOMER {
        public final static String ID_CUSTOMER = "id_customer";
        public final static String CUSTOMER_ADDRESS = "customer_address";
        public final static String CUSTOMER_CITY = "customer_city";
        public final static String CUSTOMER_COUNTRY = "customer_country";
        public final static String CUSTOMER_EMAIL = "customer_email";
        public final static String CUSTOMER_NAME = "customer_name";
        public final static String CUSTOMER_PHONE_NUMBER = "customer_phone_number";
        public final static String CUSTOMER_POST_NUMBER = "customer_post_number";
        public final static String CUSTOMER_TAX_NUMBER = "customer_tax_number";
    }

    /**
     * Lookup of an id and a name; HEAD.HEAD_ID_HEAD_STATUS refers to it.
     */
    public final class HEAD_STATUS {
        public final static String ID_HEAD_STATUS = "id_head_status";
        public final static String HEAD_STATUS_NAME = "head_status_name";
    }

    /**
     * Same id-and-name shape as HEAD_STATUS, referred to by HEAD.HEAD_ID_HEAD_TYPE.
     */
    public final class HEAD_TYPE {
        public final static String ID_HEAD_TYPE = "id_head_type";
        public final static String HEAD_TYPE_NAME = "head_type_name";
    }

    /**
     * Id-and-name lookup referred to by HEAD_PAYMENT.HEAD_PAYMENT_ID_PAYMENT_METHOD.
     */
    public final class PAYMENT_METHOD {
        public final static String ID_PAYMENT_METHOD = "id_payment_method";
        public final static String PAYMENT_METHOD_NAME = "payment_method_name";
    }

    /**
     * Barcodes sit in their own rows, each pointing at a product through
     * PRODUCT_BARCODE_ID_PRODUCT, rather than in a product column; the barcode column shares its
     * name with the class.
     */
    public final class PRODUCT_BARCODE {
        public final static String ID_PRODUCT_BARCODE = "id_product_barcode";
        public final static String PRODUCT_BARCODE = "product_barcode";
        public final static String PRODUCT_BARCODE_ID_PRODUCT = "product_barcode_id_product";
    }

    /**
     * Id-and-name lookup; its name column holds the value ProductRecyclerAdapter shows as a row's
     * category.
     */
    public final class PRODUCT_CATEGORY {
        public final static String ID_PRODUCT_CATEGORY = "id_product_category";
        public final static String PRODUCT_CATEGORY_NAME = "product_category_name";
    }

    /**
     * Id-and-name lookup whose name the adapter shows as a row's unit.
     */
    public final class PRODUCT_UNIT {
        public final static String ID_PRODUCT_UNIT = "id_product_unit";
        public final static String PRODUCT_UNIT_NAME = "product_unit_name";
    }

    /**
     * The product columns read back by ProductRecyclerAdapter (code, name, price, discount, tax,
     * description), plus the two ids that link a product to its category and unit.
     */
    public final class PRODUCT {
        public final static String ID_PRODUCT = "id_product";
        public final static String PRODUCT_CODE = "product_code";
        public final static String PRODUCT_DESCRIPTION = "product_description";
        public final static String PRODUCT_DISCOUNT = "product_discount";
        public final static String PRODUCT_ID_PRODUCT_CATEGORY = "product_id_product_category";
        public final static String PRODUCT_ID_PRODUCT_UNIT = "product_id_product_unit";
        public final static String PRODUCT_NAME = "product_name";
        public final static String PRODUCT_PRICE = "product_price";
        public final static String PRODUCT_TAX = "product_tax";
    }

    /**
     * Worker name, password and tax number; CASH_REGISTER and HEAD refer to a worker by ID_WORKER.
     */
    public final class WORKER {
        public final static String ID_WORKER = "id_worker";
        public final static String WORKER_NAME = "worker_name";
        public final static String WORKER_PASSWORD = "worker_password";
        public final static String WORKER_TAX_NUMBER = "worker_tax_number";
    }

    /**
     * A document header: links to its cash register, customer, status, type and worker, creation
     * and change times, discount and total price, latitude and longitude, and print tracking
     * through a counter and the last print time.
     */
    public final class HEAD {
        public final static String ID_HEAD = "id_head";
        public final static String HEAD_CHANGE_DT = "head_change_dt";
        public final static String HEAD_CREATION_DT = "head_creation_dt";
        public final static String HEAD_DISCOUNT = "head_discount";
        public final static String HEAD_ID_CASH_REGISTER = "head_id_cash_register";
        public final static String HEAD_ID_CUSTOMER = "head_id_customer";
        public final static String HEAD_ID_HEAD_STATUS = "head_id_head_status";
        public final static String HEAD_ID_HEAD_TYPE = "head_id_head_type";
        public final static String HEAD_ID_WORKER = "head_id_worker";
        public final static String HEAD_LAST_PRINT_DT = "head_last_print_dt";
        public final static String HEAD_LATITUDE = "head_latitude";
        public final static String HEAD_LONGITUDE = "head_longitude";
        public final static String HEAD_NOTE = "head_note";
        public final static String HEAD_NUMBER = "head_number";
        public final static String HEAD_PRICE_TOTAL = "head_price_total";
        public final static String HEAD_PRINT_COUNTER = "head_print_counter";
    }

    /**
     * Lines of a document, each tied to a header by HEAD_POSITION_ID_HEAD and to a product by
     * HEAD_POSITION_ID_PRODUCT, with its own number, amount, price, discount, note and timestamps.
     */
    public final class HEAD_POSITION {
        public final static String ID_HEAD_POSITION = "id_head_position";
        public final static String HEAD_POSITION_AMOUNT = "head_position_amount";
        public final static String HEAD_POSITION_CHANGE_DT = "head_position_change_dt";
        public final static String HEAD_POSITION_CREATION_DT = "head_position_creation_dt";
        public final static String HEAD_POSITION_DISCOUNT = "head_position_discount";
        public final static String HEAD_POSITION_ID_HEAD = "head_position_id_head";
        public final static String HEAD_POSITION_ID_PRODUCT = "head_position_id_product";
        public final static String HEAD_POSITION_NOTE = "head_position_note";
        public final static String HEAD_POSITION_NUMBER = "head_position_number";
        public final static String HEAD_POSITION_PRICE = "head_position_price";
    }

    /**
     * Payments against a document, one payment method per row, with the amount paid and the amount
     * received kept in separate columns.
     */
    public final class HEAD_PAYMENT {
        public final static String ID_HEAD_PAYMENT = "id_head_payment";
        public final static String HEAD_PAYMENT_AMOUNT_PAID = "head_payment_amount_paid";
        public final static String HEAD_PAYMENT_AMOUNT_RECEIVED = "head_payment_amount_received";
        public final static String HEAD_PAYMENT_ID_HEAD = "head_payment_id_head";
        public final static String HEAD_PAYMENT_ID_PAYMENT_METHOD = "head_payment_id_payment_method";
    }

    /**
     * Fiscal record linked to a header by HEAD_FISCAL_SI_ID_HEAD, holding business premise and
     * electronic device values, the invoice number, issue time, a subsequent submit column, the
     * ZOI and EOR values, and a link to another fiscal row as reference invoice.
     */
    public final class HEAD_FISCAL_SI {
        public final static String ID_HEAD_FISCAL_SI = "id_head_fiscal_si";
        public final static String HEAD_FISCAL_SI_BUSINESS_PREMISE = "head_fiscal_si_business_premise";
        public final static String HEAD_FISCAL_SI_ELECTRONIC_DEVICE = "head_fiscal_si_electronic_device";
        public final static String HEAD_FISCAL_SI_EOR = "head_fiscal_si_eor";
        public final static String HEAD_FISCAL_SI_ID_HEAD = "head_fiscal_si_id_head";
        public final static String HEAD_FISCAL_SI_ID_HEAD_FISCAL_SI_REFERENCE_INVOICE = "head_fiscal_si_id_head_fiscal_si_reference_invoice";
        public final static String HEAD_FISCAL_SI_INVOICE_NUMBER = "head_fiscal_si_invoice_number";
        public final static String HEAD_FISCAL_SI_ISSUE_DT = "head_fiscal_si_issue_dt";
        public final static String HEAD_FISCAL_SI_SUBSEQUENT_SUBMIT = "head_fiscal_si_subsequent_submit";
        public final static String HEAD_FISCAL_SI_ZOI = "head_fiscal_si_zoi";
    }

    /**
     * Pairs two HEAD rows, the original document and the storno document, through two id columns,
     * with a reason column alongside.
     */
    public final class HEAD_STORNO {
        public final static String ID_HEAD_STORNO = "id_head_storno";
        public final static String HEAD_STORNO_ID_HEAD_ORIGINAL_DOCUMENT = "head_storno_id_head_original_document";
        public final static String HEAD_STORNO_ID_HEAD_STORNO_DOCUMENT = "head_storno_id_head_storno_document";
        public final static String HEAD_STORNO_REASON = "head_storno_reason";
    }

    /**
     * A setting row has separate decimal, integer and string value columns, so a reader takes the
     * column that matches the kind of value it expects.
     */
    public final class SETTING {
        public final static String ID_SETTING = "id_setting";
        public final static String SETTING_DECIMAL_VALUE = "setting_decimal_value";
        public final static String SETTING_INTEGER_VALUE = "setting_integer_value";
        public final static String SETTING_STRING_VALUE = "setting_string_value";
    }

    /**
     * Log entry for a document: it keeps the head number beside the head id, data and print data,
     * the device, and both creation and received times.
     */
    public final class DOCUMENT_LOG {
        public final static String ID_DOCUMENT_LOG = "id_document_log";
        public final static String DOCUMENT_LOG_CREATION_DT = "document_log_creation_dt";
        public final static String DOCUMENT_LOG_DATA = "document_log_data";
        public final static String DOCUMENT_LOG_HEAD_NUMBER = "document_log_head_number";
        public final static String DOCUMENT_LOG_ID_DEVICE = "document_log_id_device";
        public final static String DOCUMENT_LOG_ID_HEAD = "document_log_id_head";
        public final static String DOCUMENT_LOG_PRINT_DATA = "document_log_print_data";
        public final static String DOCUMENT_LOG_RECEIVED_DT = "document_log_received_dt";
    }

    /**
     * Named print templates, each with its data and the printer type it is meant for.
     */
    public final class PRINT_TEMPLATE {
        public final static String ID_PRINT_TEMPLATE = "id_print_template";
        public final static String PRINT_TEMPLATE_DATA = "print_template_data";
        public final static String PRINT_TEMPLATE_NAME = "print_template_name";
        public final static String PRINT_TEMPLATE_PRINTER_TYPE = "print_template_printer_type";
    }

}
