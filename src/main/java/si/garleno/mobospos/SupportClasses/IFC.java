/*
 * Gathers the app-wide constants in one final holder: date format masks, bundle keys, status and
 * result codes, fragment tags, print file names, broadcast actions, preference keys and message
 * codes, shared by activities, services and database code. Most nested holders are inner classes,
 * but they hold only compile-time constants, so callers reach them statically, as in
 * IFC.HEAD_STATUS.ACTIVE. SETTING pairs each default value with a runtime annotation that says how
 * the value is treated on an app upgrade, and that annotation can be read through reflection.
 */
package si.garleno.mobospos.SupportClasses;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;

public final class IFC {
    /**
     * SimpleDateFormat pattern in year-first SQL order, so that text comparison of stored
     * timestamps matches chronological order; MM is month and mm is minutes.
     */
    public static final String DATE_MASK_SQL_STRING = "yyyy-MM-dd HH:mm:ss";
    /**
     * Day-first masks are for display only; parsing SQL-formatted text with them would mix up the
     * day and year fields.
     */
    public static final String DATE_MASK_STRING = "dd-MM-yyyy";
    public static final String DATE_TIME_MASK_STRING = "dd-MM-yyyy HH:mm:ss";
    public final static String GOOGLE_ANALYTICS_ID = "UA-XXXXXXXX-X";
    public static final int GARLENO_TAX_NUMBER = 77661362;
    public static final String TIME_MASK_STRING = "HH:mm:ss";

    // definitions for passing data to activities through bundle
    public final class EXTRAKEYS {
        /**
         * Each key must be the same on putExtra and on the receiving get call, or the value comes
         * back as null.
         */
        public static final String ERROR_MESSAGE = "ERROR_MESSAGE";
        public static final String AMOUNT_INPUT_TRIGGER = "AMOUNT_INPUT_TRIGGER";
        public static final String PRINT_PARAMS = "PRINT_PARAMS";
        public static final String PRINT_DOCUMENT_TYPE = "PRINT_DOCUMENT_TYPE";
        public static final String CASH_REGISTER = "CASH_REGISTER";
        public static final String CASH_REGISTER_LIST = "CASH_REGISTER_LIST";
        public static final String HEAD_POSITION = "HEAD_POSITION";
        public static final String TARGET_ACTIVITY_TRIGER = "TARGET_ACTIVITY_TRIGER";
        public static final String NOTE = "NOTE";
        public static final String TOTAL = "TOTAL";
        public static final String HEAD = "HEAD";
        public static final String CUSTOMER = "CUSTOMER";
        public static final String WORKER = "WORKER";
        public static final String CURRENT_BUSINESS_PREMISE = "CURRENT_BUSINESS_PREMISE";
        public static final String BUSINESS_PREMISE_ACTION = "BUSINESS_PREMISE_ACTION";
    }

    public enum DIRECTION_CHANGE {PREVIOUS, NEXT}

    public enum TARGET_ACTIVITY {SALE_ACTIVITY, CASH_REGISTER_ACTIVITY, VIEW_DOCUMENTS_ACTIVITY, PRINT_PREFERENCES}

    public enum VAT_MEMBER_STATE {NONE, SI}

    public enum FISCAL_SI_BUSINESS_PREMISE_ACTION {OPENING, CLOSING}

    /**
     * These are integer codes, compared with == rather than through an enum.
     */
    public final class HEAD_TYPE {public static final int SALE = 1;}

    public final class PAYMENT_METHOD {public static final int CASH = 1;}

    /**
     * The values are ordered ACTIVE, CLOSED, SENT, and CASH_REGISTER_STATUS repeats the same
     * numbers for its own entity.
     */
    public final class HEAD_STATUS {
        public static final int ACTIVE = 1;
        public static final int CLOSED = 2;
        public static final int SENT = 3;
    }

    /**
     * Integer.MIN_VALUE is a sentinel for "no category", so it has to be checked with == before
     * the value is used as an id.
     */
    public final class PRODUCT_CATEGORY {public static final int ID_NO_CATEGORY = Integer.MIN_VALUE;}

    public final class TAXES {
        /**
         * Rates are kept as two-decimal strings so that new BigDecimal("9.50") is exact with scale
         * 2, where a double literal would lose the trailing zero and carry binary rounding.
         */
        public final static String TYPE_A = "0.00";
        public final static String TYPE_B = "9.50";
        public final static String TYPE_C = "22.00";
    }

    public enum TARGET_PREFERENCE_FRAGMENT {BILL_SETTINGS}

    public final class FRAGMENTS {
        /**
         * Tags used to find fragments again through the FragmentManager; each must be unique, or a
         * lookup returns the wrong fragment.
         */
        public static final String PRODUCT_MAIN = "product_activity_main_fragment";
        public static final String PAYMENT_EMPTY = "payment_activity_empty_fragment";
        public static final String PAYMENT_MAIN = "payment_activity_main_fragment";
        public static final String LOGIN = "login_activity_fragment";
        public static final String BUSINESS_PREMISE = "business_premise_fragment";
        public static final String SEARCH_CUSTOMER = "search_customer_fragment";
        public static final String ADD_NEW_CUSTOMER = "add_new_customer_fragment";
        public static final String PRINT_PREVIEW = "print_preview_fragment";
        public static final String PAYMENT_DOCUMENT_DETAILS = "payment_document_details";
    }

    public final class CASH_REGISTER_STATUS {
        public static final int ACTIVE = 1;
        public static final int CLOSED = 2;
        public static final int SENT = 3;
    }

    public final class ACTIVITY_RESULT {
        /**
         * Request codes for startActivityForResult; the values are distinct so onActivityResult
         * can tell the returning screens apart.
         */
        public static final int  POSITION_DETAIL=1;
        public static final int REGISTRATION = 2;
        public static final int PREFERENCES = 3;
        public static final int PRINT_PREVIEW = 4;
    }

    public final class PRINTING {
        /**
         * Bare file names with no directory, so the code that uses them decides where the files
         * live.
         */
        public static final String PRINT_TEMP_FILE = "temp.html";
        public static final String PRINT_HTML_FILE = "PrintPreviewFile.html";
        public static final String PRINT_ADD_CONTENT_FILE = "AddContent.html";
        public static final String PRINT_PRN_FILE = "SendToPrintFile.prn";
        public static final String PRINT_PREVIEW_HTML_CONTENT = "PRINT_PREVIEW_HTML_CONTENT";
        public static final String PRINT_PREVIEW_HTML_ENCODING = "PRINT_PREVIEW_HTML_ENCODING";
        /**
         * Print type and outcome markers are plain strings, compared with equals.
         */
        public static final String PRINT_TYPE_CASH_REGISTER = "PRINT_TYPE_CASH_REGISTER";
        public static final String PRINT_TYPE_SALE = "PRINT_TYPE_SALE";
        public static final String PRINT_TYPE_TEST_SALE = "PRINT_TYPE_TEST_SALE";
        public static final String BT_NOT_ENABLED = "BT_NOT_ENABLED";
        public static final String BT_NOT_SUPPORTED = "BT_NOT_SUPPORTED";
        public static final String SENT_TO_DEVICE = "SENT_TO_DEVICE";
        public static final String SENT_TO_DEVICE_NOT_SUCCESSFUL = "SENT_TO_DEVICE_NOT_SUCCESSFUL";
    }

    public final class DEMO_MODE {
        /**
         * UnregisterPreference compares the stored user and password against these two values and,
         * on a match, skips the server call.
         */
        public static final String DEMO_USER = "DEMO";
        public static final String DEMO_PASS = "DEMO";
    }

    /**
     * Intent action matching is case-sensitive, so receivers must register these exact strings,
     * including "si.GARLENO".
     */
    public final class BROADCASTS {
        public static final String DOCUMENT_FINISHED = "si.GARLENO.MOBOSPOS.DocumentFinished";
        public static final String CONNECTION_ESTABLISHED = "si.GARLENO.MOBOSPOS.ConnectionEstablished";
        public static final String DB_UPDATE_FULL = "si.GARLENO.db_update_full";
    }

    /**
     * Values carried by CustomRetentionAnnotation: RETAIN_VALUE keeps a value already stored, and
     * OVERWRITE replaces it with the default below.
     */
    public enum SETTINGS_UPGRADE_RETENTION {RETAIN_VALUE, OVERWRITE}

    /**
     * RUNTIME retention is what makes the annotation visible to reflection, for example through
     * Field.getAnnotation on a SETTING field.
     */
    @Inherited
    @Retention(RetentionPolicy.RUNTIME)
    public @interface CustomRetentionAnnotation {
        SETTINGS_UPGRADE_RETENTION value();
    }

    // definitions for settings and how their values are handled on app updates
    public static class SETTING {
        @CustomRetentionAnnotation(SETTINGS_UPGRADE_RETENTION.RETAIN_VALUE)
        public static final String LAST_USED_CASH_REGISTER_NUMBER = "LAST_USED_CASH_REGISTER_NUMBER";

        /**
         * Numbering steps are marked OVERWRITE, so an upgrade resets them to 1.
         */
        @CustomRetentionAnnotation(SETTINGS_UPGRADE_RETENTION.OVERWRITE)
        public static final Integer CASH_REGISTER_NUMBERING_STEP = 1;

        @CustomRetentionAnnotation(SETTINGS_UPGRADE_RETENTION.RETAIN_VALUE)
        public static final String LAST_USED_DOCUMENT_NUMBER = "LAST_USED_DOCUMENT_NUMBER";

        @CustomRetentionAnnotation(SETTINGS_UPGRADE_RETENTION.OVERWRITE)
        public static final Integer DOCUMENT_NUMBERING_STEP = 1;

        /**
         * BigDecimal is built from a string, so the value is exactly 123.322 with scale 3.
         */
        @CustomRetentionAnnotation(SETTINGS_UPGRADE_RETENTION.OVERWRITE)
        public static final BigDecimal BIG_DECIMAL_TEST = new BigDecimal("123.322");

        @CustomRetentionAnnotation(SETTINGS_UPGRADE_RETENTION.OVERWRITE)
        public static final String STRING_TEST = "Testna nastavitev";

        @CustomRetentionAnnotation(SETTINGS_UPGRADE_RETENTION.RETAIN_VALUE)
        public static final Integer PRINTING_DEFAULT_CUSTOMER = 1;

        /**
         * The text contains </br> tags, so it is meant for HTML output rather than plain text.
         */
        @CustomRetentionAnnotation(SETTINGS_UPGRADE_RETENTION.RETAIN_VALUE)
        public static final String PRINTING_FOOTER_TEXT = "ZAHVALJUJEMO SE VAM ZA NAKUP! </br> MOBOS - POS";

        @CustomRetentionAnnotation(SETTINGS_UPGRADE_RETENTION.RETAIN_VALUE)
        public static final String PRINTING_HEADER_TEXT = "DELOVNI \u010cAS:</br>  PON-PET od 08:00 - 20:00! </br> SOB, NED, Prazniki - ZAPRTO";
    }

    public final class DATABASE_SYNC {
        /**
         * Row operation codes: 1 insert, 2 update, 3 delete.
         */
        public final static int INSERT = 1;
        public final static int UPDATE = 2;
        public final static int DELETE = 3;
    }

    public final class GCM_MESSAGE_TYPE {
        /**
         * GcmIntentService compares the parsed messageType extra against these; any other value
         * leads to no action.
         */
        public final static int USERNOTIFICATION = 1;
        public final static int DATABASEUPDATE = 2;
    }

    public final class PREFERENCES {
        /**
         * Where present, the suffixes _S, _B and _I mark the stored type (String, boolean, int);
         * reading a key with a getter of a different type throws ClassCastException.
         */
        public final static String FISCAL_SI_CERTIFICATE_ALIAS_S = "fiscal_si_certificate_alias";
        public final static String FRAGMENT_SALE_PRODUCTS_RB_PRODUCT_TABS = "fragment_sale_products_rb_product_tabs";
        /**
         * This lowercase key is distinct from the uppercase string
         * SETTING.LAST_USED_CASH_REGISTER_NUMBER; the two name different entries.
         */
        public final static String LAST_USED_CASH_REGISTER_NUMBER = "last_used_cash_register_number";

        public final static String PREF_CATEGORY_FISCAL_SI = "pref_category_fiscal_si";
        public final static String FISCAL_SI_BUSINESS_PREMISE_ID_S = "fiscal_si_business_premise_id";
        public final static String WEB_SERVICE_PROTOCOL = "secure_webservice_access";

        public final static String ONLY_ONE_UNCLOSED_BILL_B = "only_one_unclosed_bill";
        public final static String VAT_MEMBER_STATE_S = "vat_member_state";
        public final static String WEB_SERVICE_CATEGORY_SERVER = "web_service_category_server";
        public final static String WEB_SERVICE_USER_S = "web_service_user";
        public final static String WEB_SERVICE_DOMAIN_S = "web_service_domain";
        public final static String WEB_SERVICE_PATH_S = "web_service_path";
        public final static String WEB_SERVICE_PASS_S = "web_service_pass";
        public final static String WEB_SERVICE_NAME_S = "web_service_name";
        public final static String WEB_SERVICE_PASSWORD_PROTECTED_ACCESS_B = "password_protected_access";
        public final static String WEB_SERVICE_TIMEOUT_I = "web_service_timeout";
        public static final String WEB_SERVICE_DEVICE_CONSECUTIVE_NUMBER_I = "web_service_device_consecutive_number_i";
        public final static String CURRENCY_S = "bill_currency";
        public final static String LAST_USED_DOCUMENT_NUMBER = "last_used_document_number";

        public static final String CURRENT_WORKER = "current_worker";

        public static final String PRINTING_PRINT_OR_PREVIEW = "printing_print_or_preview";
        public static final String PRINTING_PRINTER = "printing_printer";
        public static final String PRINTING_CODE_PAGE = "printing_code_page";
        public static final String PRINTING_N_TIMES = "printing_n_times";

        public static final String TEST_PRINT = "test_print";
        public static final String PAIRED_DEVICES = "paired_devices";
        public static final String UNREGISTER_OPTION = "unregister_option";
        public static final String FISCAL_SI_CERTIFICATE_TAX_NUMBER_S = "fiscal_si_certificate_tax_number";

        /**
         * Stored as an int, per the _I naming above.
         */
        public static final String LAST_SYNC_ID_I = "last_sync_id";
    }

    public final class MENU_ITEM {
        /**
         * Consecutive positions from 0 to 3, usable as list or tab indexes.
         */
        public final static int SHOPPING_CART = 0;
        public final static int CASH_REGISTER = 1;
        public final static int PRODUCTS = 2;
        public final static int STATISTICS = 3;
    }
}
