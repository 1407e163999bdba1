/*
 * Groups the key strings for seller company settings under DBConst.PosSettings.SELLER, each value
 * being the same text as its constant name, so code can refer to a setting through a
 * compiler-checked identifier instead of a bare literal.
 */
package si.garleno.mobospos.Database;

public class DBConst {
    public class PosSettings {
        /**
         * Covers the company's name, address, city, post, country, phone and mobile numbers,
         * email, tax number and representative, plus the two invoice row settings.
         */
        public class SELLER {
            public final static String COMPANY_ADDRESS = "COMPANY_ADDRESS";
            public final static String COMPANY_CITY = "COMPANY_CITY";
            public final static String COMPANY_COUNTRY = "COMPANY_COUNTRY";
            public final static String COMPANY_GSM_NUMBER_1 = "COMPANY_GSM_NUMBER_1";
            public final static String COMPANY_GSM_NUMBER_2 = "COMPANY_GSM_NUMBER_2";
            public final static String COMPANY_INFO_EMAIL = "COMPANY_INFO_EMAIL";
            public final static String COMPANY_INVOICE_BO_ROWS = "COMPANY_INVOICE_BO_ROWS";
            public final static String COMPANY_INVOICE_UP_ROWS = "COMPANY_INVOICE_UP_ROWS";
            public final static String COMPANY_NAME = "COMPANY_NAME";
            public final static String COMPANY_POST = "COMPANY_POST";
            public final static String COMPANY_REPRESENT_NAME = "COMPANY_REPRESENT_NAME";
            public final static String COMPANY_TAX_NUMBER = "COMPANY_TAX_NUMBER";
            public final static String COMPANY_TELEPHONE_NUM_1 = "COMPANY_TELEPHONE_NUM_1";
            public final static String COMPANY_TELEPHONE_NUM_2 = "COMPANY_TELEPHONE_NUM_2";
        }
    }
}
