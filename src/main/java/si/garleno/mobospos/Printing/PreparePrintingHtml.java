/*
 * Renders a print job from an HTML StringTemplate held in the static printParams. preparePrint
 * stores the parameters and context, then fillAttributes trims the template, fills it through the
 * fill helpers and renders it. The data comes from company data read through DbComm, the
 * document's head, customer, positions and payments, tax rows, Slovenian fiscal data and cash
 * register data. The rendered text is passed with printer settings through
 * PrinterSettingsController to get a printer-sequence string, and both results are kept in static
 * fields. The call returns the plain text for a preview and the printer string otherwise; the
 * public helpers pad, align, shorten and format values and map text to single-byte code pages.
 */
package si.garleno.mobospos.Printing;

import android.content.Context;
import android.util.Log;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.antlr.stringtemplate.StringTemplate;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Head_payment;
import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.Domain.Price_tax;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.Domain.PrinterInfo;
import si.garleno.mobospos.PriceCalculation.PositionPriceCalculation;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

/**
 * Calling setAttribute on the same name more than once makes that StringTemplate attribute a list,
 * so the per-item loops in this class build lists with one entry per position, payment or tax row,
 * in iteration order, for templates to walk through in step.
 */
public class PreparePrintingHtml {

    /**
     * Printer-sequence form of the last render that reached the end of the try block in
     * fillAttributes; static, so every instance shares it and each such call overwrites it.
     */
    public static String PRINT_PRN_DATA = "";
    /**
     * Plain rendered template text of the same render as PRINT_PRN_DATA, kept in a static field
     * next to it.
     */
    public static String PRINT_TXT_DATA = "";

    /**
     * Used for database access, currency and fiscal setting lookups, string resources and printer
     * settings; stays null with the no-argument constructor until preparePrint is given a context.
     */
    Context context;
    /**
     * Written only when a non-null argument arrives, so passing null to preparePrint re-renders
     * with the parameters of the previous call; the fill helpers read this field instead of taking
     * a parameter.
     */
    public static PrintParams printParams; //globalna spremenljivka s parametri tiska
    /**
     * Created anew in fillAttributes whenever a context is available; without one it keeps its old
     * value, which is null for a new instance, and the database lookups then fail inside their try
     * blocks.
     */
    DbComm db;


    /**
     * Leaves context unset, so a context has to come through preparePrint before database,
     * currency or resource lookups can work.
     */
    public PreparePrintingHtml() {
    }

    public PreparePrintingHtml(Context context) {
        this.context = context;
    }


    /**
     * Pripravi predlogo glede na HTML in nato vse podatke vstavi glede na kjucne besede v HTML predlogi
     */
    public String preparePrint(PrintParams print_params, boolean preview, Context context) {
        // Null arguments keep the stored values instead of clearing them.
        if (print_params != null) printParams = print_params;
        if (context != null) this.context = context;

        return fillAttributes(printParams, preview);
    }


    /**
     * Filling of print template using StringTemplate library
     */
    private String fillAttributes(PrintParams print_params, boolean preview) {
        // Constructed before any null check but used only at the end, to read the printer settings
        // and apply them to the rendered text.
        PrinterSettingsController PSC = new PrinterSettingsController(context); //invoking new printer settings functionality
        String result = "";
        String templatePrn = "";
        if (print_params != null) printParams = print_params;
        // A fresh DbComm for each render, shared by fillCompanyInfo, fillPOSInfo and the header
        // and footer lookups below.
        if (context != null) db = new DbComm(context);

        // With no parameters, result and templatePrn stay empty, so both preview and print calls
        // return an empty string.
        if (printParams != null) {
            try {

                // A new, empty PrinterInfo is used when none is supplied, so the model lookup near
                // the end sees a null model and passes an empty string instead.
                PrinterInfo printerInfo = new PrinterInfo();

                if (printParams.get_printerInfo() != null) {
                    printerInfo = printParams.get_printerInfo();
                }
                String htmlPrintTemplate = printParams.get_printTemplate();

                // A null template is treated as empty and renders to empty text.
                htmlPrintTemplate = (htmlPrintTemplate == null) ? "" : htmlPrintTemplate;

                // Anything before the first "<html" is dropped, e.g. "abc<html><body>x" becomes
                // "<html><body>x"; a template that contains no "<html" at all is kept unchanged.
                if(!htmlPrintTemplate.startsWith("<html")) {
                    String[] splitTemplate;
                    try {
                        splitTemplate = htmlPrintTemplate.split("<html");
                        if(splitTemplate.length > 1) {
                            htmlPrintTemplate = "<html" + splitTemplate[1];
                        }
                    } catch(Exception e) {
                        CommonFunctions.crashlyticsLog(e, "fillAttributes");
                    }
                }

                // Attribute names set below must match the placeholders in the template text;
                // attributes the template never mentions have no effect on the output.
                StringTemplate template = new StringTemplate(htmlPrintTemplate);

                // These three run before the document fields and depend only on the database and
                // the document's customer.
                fillCompanyInfo(template);
                fillPOSInfo(template);
                fillParentPOSInfo(template);


                // HEAD NUMBER -----------------------------------------------------------------------------------------------------------------------------------
                if (printParams.get_document() != null && printParams.get_document().get_head() != null &&
                        printParams.get_document().get_head().get_head_number() != null) {
                    try {
                        // Example: head number "123" with print counter 3 and fiscalisation
                        // enabled becomes "123 KOPIJA2"; a counter of 1 or null, or no context,
                        // leaves the number as it is.
                        String headNumber = printParams.get_document().get_head().get_head_number();
                        // oznako "KOPIJA" s stevilko kopije dodamo le, ce je omogocena slovenska fiskalizacija in je bil racun ze natisnjen
                        if (context != null && CommonFunctions.isFiscalSloEnabled(context)) {
                            if (printParams.get_document().get_head().get_head_print_counter() != null && printParams.get_document().get_head().get_head_print_counter() > 1) {
                                headNumber = headNumber + " KOPIJA" + String.valueOf(printParams.get_document().get_head().get_head_print_counter() - 1);
                            }
                        }
                        template.setAttribute("content_head_number", headNumber);
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "fillAttributes - content_head_number");
                    }
                } else
                    template.setAttribute("content_head_number", "");


                //  CUSTOMER TAX NUMBER -------------------------------------------------------------------------------------------------------------------------
                if (printParams.get_document() != null && printParams.get_document().get_customer() != null &&
                        printParams.get_document().get_customer().get_customer_tax_number() != null) {
                    try {
                        // This plain number may be replaced later by a labelled form when the
                        // customer block is filled.
                        template.setAttribute("customer_tax_number", printParams.get_document().get_customer().get_customer_tax_number());
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "fillAttributes - customer_tax_number");
                    }
                } else
                    template.setAttribute("customer_tax_number", "");


                //  HEADER -------------------------------------------------------------------------------------------------------------------------
                try {
                    String content_point_of_sale_custom_header_text = null;
                    // When db is null this call throws, the catch logs it and the header attribute
                    // is left unset.
                    content_point_of_sale_custom_header_text = db.getCustomUpperSalePrintText();
                    // An empty header text is turned into null, the same value the database gives
                    // when no header is stored.
                    content_point_of_sale_custom_header_text = (content_point_of_sale_custom_header_text == null || content_point_of_sale_custom_header_text.equals("")) ? null : content_point_of_sale_custom_header_text;
                    template.setAttribute("content_point_of_sale_custom_header_text", content_point_of_sale_custom_header_text);
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes - content_point_of_sale_custom_header_text");
                }

                //  FOOTER -------------------------------------------------------------------------------------------------------------------------
                try {
                    String content_point_of_sale_custom_footer_text = null;
                    content_point_of_sale_custom_footer_text = db.getCustomBottomSalePrintText();
                    content_point_of_sale_custom_footer_text = (content_point_of_sale_custom_footer_text == null) ? null : content_point_of_sale_custom_footer_text;
                    template.setAttribute("content_point_of_sale_custom_footer_text", content_point_of_sale_custom_footer_text);
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes - content_point_of_sale_custom_footer_text");
                }


                //  EUR CURRENCY -------------------------------------------------------------------------------------------------------------------------
                if (context != null)
                    template.setAttribute("currency", (CommonFunctions.getDefaultCurrency(context).equals("\u20AC")) ? "EUR" : CommonFunctions.getDefaultCurrency(context));
                else
                    template.setAttribute("currency", "");


                //  PRODUCT LIST -------------------------------------------------------------------------------------------------------------------------
                if (printParams.get_document() != null && printParams.get_document().get_positionList() != null)
                    fillPositionsList(template);

                //  TOTAL CURRENCY -------------------------------------------------------------------------------------------------------------------------
                try {
                    // Same mapping as for currency: the euro sign becomes "EUR" and any other
                    // default currency symbol is used as returned.
                    template.setAttribute("total_currency", (CommonFunctions.getDefaultCurrency(context).equals("\u20AC")) ? "EUR" : CommonFunctions.getDefaultCurrency(context));
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes - total_currency");
                }

                //  HEAD PRICE TOTAL -------------------------------------------------------------------------------------------------------------------------
                try {
                    // The total is printed through its own toString; a missing document, head or
                    // total gives an empty string.
                    if (printParams.get_document() != null && printParams.get_document().get_head() != null &&
                            printParams.get_document().get_head().get_head_price_total() != null)
                        template.setAttribute("head_price_total", printParams.get_document().get_head().get_head_price_total().toString());
                    else
                        template.setAttribute("head_price_total", "");
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes - head_price_total");
                }


                // Column headings come from Android string resources, so they follow the device
                // language and need a non-null context.
                fillPositionsColumnInfo(template); //fill column names

                //  CUSTOMER_city -------------------------------------------------------------------------------------------------------------------------
                try {
                    // The value filled under the point_of_sale_city name is the customer's city.
                    if (printParams.get_document() != null && printParams.get_document().get_customer() != null &&
                            printParams.get_document().get_customer().get_customer_city() != null)
                        template.setAttribute("point_of_sale_city", printParams.get_document().get_customer().get_customer_city());
                    else
                        template.setAttribute("point_of_sale_city", "");
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes - point_of_sale_city");
                }

                //  POINT_OF_SALE_DATE_TIME (TRENUTEN CAS)-------------------------------------------------------------------------------------------------------------------------
                try {
                    // Time of printing, not of the document; the document's creation time is set
                    // later as point_of_sale_date_time_test.
                    template.setAttribute("point_of_sale_date_time", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes - point_of_sale_date_time");
                }

                //  WORKER NAME _____________________________________________________
                try {
                    // An absent document, worker or name gives an empty string so the placeholder
                    // renders blank.
                    if (printParams.get_document() != null && printParams.get_document().get_worker() != null &&
                            printParams.get_document().get_worker().get_worker_name() != null)
                        template.setAttribute("worker_name", printParams.get_document().get_worker().get_worker_name());
                    else
                        template.setAttribute("worker_name", "");
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes - worker_name");
                }

                //IZRACUN CEN POZICIJ
                if (printParams.get_document() != null && printParams.get_document().get_positionList() != null &&
                        printParams.get_document().get_head() != null)
                    PositionPriceCalculation.getPositionPricesForDocument(printParams.get_document().get_positionList(), printParams.get_document().get_head());

                //  PRODUCT LIST

                if (printParams.get_document() != null && printParams.get_document().get_positionList() != null) {
                    // This loop runs after the getPositionPricesForDocument call above, so
                    // iPositionPrice is read after that call, whereas fillPositionsList, called
                    // earlier, read position prices before it; each i-prefixed name becomes a list
                    // with one entry per position.
                    for (Head_position headPosition : printParams.get_document().get_positionList()) {
                        //  PRODUCT_CODE
                        template.setAttribute("iProductCode", headPosition.get_product() != null && headPosition.get_product().get_product_code() != null ? headPosition.get_product().get_product_code() : "");


                        //  PRODUCT NAME
                        template.setAttribute("iProductNameFull", headPosition.get_product() != null && headPosition.get_product().get_product_name() != null ? headPosition.get_product().get_product_name() : "");

                        //  AMOUNT
                        template.setAttribute("iPositionAmount", headPosition.get_head_position_amount() != null ? headPosition.get_head_position_amount().toString() : "");

                        //  PRODUCT UNIT
                        template.setAttribute("iProductUnit", headPosition.get_product() != null && headPosition.get_product().get_product_unit() != null ? headPosition.get_product().get_product_unit().get_product_unit_name() : "");

                        //  POSITION PRICE TOTAL (SKUPNA CENA)
                        template.setAttribute("iPositionPrice", headPosition.get_price_position() != null && headPosition.get_price_position().get_price_total() != null ? headPosition.get_price_position().get_price_total().toString() : "");
                    }
                }

                //  PAYMENT_METHOD LIST -------------------------------------------------------------------------------------------------------------------------
                fillPaymentMethods(template);

                //  TAX_PERCENT-> tax_type_A,B,C -----------------------------------------------------------------------------------------------------------------

                try {
                    // The three tax labels are fixed texts and do not depend on the document; the
                    // tax rows of the document itself come from fillPriceTaxes.
                    template.setAttribute("tax_type_A", "0.00 %");
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes - tax_type_A");
                }
                try {
                    template.setAttribute("tax_type_B", "9.50 %");
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes - tax_type_B");
                }
                try {
                    template.setAttribute("tax_type_C", "22.00 %");
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillAttributes - tax_type_C");
                }


                //FISCAL SLO --------------------------------------------------------------------------------------------------------------------------
                if (printParams.get_document() != null && printParams.get_document().get_head_fiscal_si() != null) {
                    // Each fiscal field has its own try so a missing value does not stop the
                    // others; failures in this block go only to the Android log, not to
                    // crashlyticsLog.
                    try {
                        // Business premise, electronic device and invoice number joined with
                        // hyphens, e.g. "P1", "K2" and 45 give "P1-K2-45".
                        template.setAttribute("headFiscalSiInvoiceNumber", printParams.get_document().get_head_fiscal_si().get_head_fiscal_si_business_premise() + "-" +
                                printParams.get_document().get_head_fiscal_si().get_head_fiscal_si_electronic_device() + "-" +
                                printParams.get_document().get_head_fiscal_si().get_head_fiscal_si_invoice_number());
                    } catch (Exception e) {
                        Log.e("fillAttributes()", "NAPAKA: " + e.toString());
                    }
                    try {
                        // The code is prefixed with its label, e.g. "ZOI: " followed by the code;
                        // a missing code passes null so no labelled line is produced.
                        template.setAttribute("headFiscalSiZOI", (printParams.get_document().get_head_fiscal_si().get_head_fiscal_si_zoi() != null) ?
                                "ZOI: " + printParams.get_document().get_head_fiscal_si().get_head_fiscal_si_zoi() : null);
                    } catch (Exception e) {
                        Log.e("fillAttributes()", "NAPAKA: " + e.toString());
                    }
                    try {
                        // Same pattern as the ZOI line, with the "EOR: " prefix.
                        template.setAttribute("headFiscalSiEOR", (printParams.get_document().get_head_fiscal_si().get_head_fiscal_si_eor() != null) ?
                                "EOR: " + printParams.get_document().get_head_fiscal_si().get_head_fiscal_si_eor() : null);
                    } catch (Exception e) {
                        Log.e("fillAttributes()", "NAPAKA: " + e.toString());
                    }
                    try {
                        if (printParams.get_document().get_head_fiscal_si().get_head_fiscal_si_issue_dt().toString() != null)
                            template.setAttribute("headDateCreate", null);
                        // The issue time uses a dotted pattern with the default locale, unlike the
                        // dashed pattern with Locale.US used for the other times.
                        template.setAttribute("headDateCreate", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").
                                format(printParams.get_document().get_head_fiscal_si().get_head_fiscal_si_issue_dt()));
                    } catch (Exception e) {
                        Log.e("fillAttributes()", "NAPAKA: " + e.toString());
                    }
                    try {
                        // Set only when present, so templates using this name must work when it is
                        // absent.
                        if (printParams.get_document().get_head_fiscal_si().get_numberExtraString() != null)
                            template.setAttribute("headFiscalSiNumberExtraString", printParams.get_document().get_head_fiscal_si().get_numberExtraString());
                    } catch (Exception e) {
                        Log.e("fillAttributes()", "NAPAKA: " + e.toString());
                    }
                    //COMPANY TAX NUMBER______________________________________________________________________________________
                    if (printParams.get_document() != null && printParams.get_document().get_head_fiscal_si() != null &&
                            printParams.get_document().get_head_fiscal_si().get_companyTaxNumber() != null) {
                        try {
                            // The company tax number is taken from the fiscal data, not from the
                            // database as the other company fields are.
                            template.setAttribute("company_tax_number", printParams.get_document().get_head_fiscal_si().get_companyTaxNumber());
                        } catch (Exception e) {
                            CommonFunctions.crashlyticsLog(e, "fillAttributes - customer_tax_number");
                        }
                    } else
                        template.setAttribute("company_tax_number", "");
                    //__________________________________________________________________________________________________________
                    try {
                        // The same print code is set under both qr_code and qrcode, so a template
                        // may use either name.
                        template.setAttribute("qr_code", printParams.get_document().get_head_fiscal_si().get_printCode());
                    } catch (Exception e) {
                        Log.e("fillAttributes()", "NAPAKA: " + e.toString());
                    }
                    try {
                        template.setAttribute("qrcode", printParams.get_document().get_head_fiscal_si().get_printCode());
                    } catch (Exception e) {
                        Log.e("fillAttributes()", "NAPAKA: " + e.toString());
                    }
                }//_____________________________________________________________________________________________________________________________________________
                // Both helpers run whether or not the document had fiscal data.
                fillPriceTaxes(template);
                fillCashRegisterAttributes(template);

                if (printParams.get_document() != null && printParams.get_document().get_head() != null &&
                        printParams.get_document().get_head().get_head_creation_dt() != null) {
                    try {
                        // Document creation time in the same dashed pattern and locale as
                        // point_of_sale_date_time.
                        template.setAttribute("point_of_sale_date_time_test", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(printParams.get_document().get_head().get_head_creation_dt()));
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "fillAttributes - point_of_sale_date_time_test");
                    }
                } else
                    template.setAttribute("point_of_sale_date_time_test", "");

                // The customer block is filled only when the customer has a tax number; customers
                // without one get none of these attributes.
                if (printParams != null && printParams.get_document() != null
                        && printParams.get_document().get_customer() != null
                        && printParams.get_document().get_customer().get_customer_tax_number() != null) {
                    try {
                        // The label is fixed Slovenian text and not a string resource.
                        template.setAttribute("customer", "Kupec:");
                    } catch (Exception e) {
                        Log.e("fillPOSAttributes()", "NAPAKA: " + e.toString());
                    }
                    try {
                        template.setAttribute("customer_name", printParams.get_document().get_customer().get_customer_name());
                    } catch (Exception e) {
                        Log.e("fillPOSAttributes()", "NAPAKA: " + e.toString());
                    }
                    try {
                        template.setAttribute("customer_address", printParams.get_document().get_customer().get_customer_address());
                    } catch (Exception e) {
                        Log.e("fillPOSAttributes()", "NAPAKA: " + e.toString());
                    }
                    try {
                        template.setAttribute("customer_city", printParams.get_document().get_customer().get_customer_city());
                    } catch (Exception e) {
                        Log.e("fillPOSAttributes()", "NAPAKA: " + e.toString());
                    }
                    try {
                        // Replaces the plain number set above, so the two are not printed together.
                        template.removeAttribute("customer_tax_number");
                        template.setAttribute("customer_tax_number", "ID kupca za DDV: " + printParams.get_document().get_customer().get_customer_tax_number());
                    } catch (Exception e) {
                        Log.e("fillPOSAttributes()", "NAPAKA: " + e.toString());
                    }
                }

                // Registered right before rendering, so it applies to String values each time
                // toString renders the template below.
                template.registerRenderer(String.class, new StringCaseFormatRender());

                //-- NASTAVITVE TISKALNIKA --
                PrinterSettingsInfo objPrinterSettings = PSC.readPrinterSettings(printerInfo.get_printerModel() != null ? printerInfo.get_printerModel() : "");
                objPrinterSettings = PSC.replaceEscWithByte(printParams, objPrinterSettings);

                // The rendered text and the settings go to replaceWithPrinterSequence; its output
                // is what a non-preview call returns.
                templatePrn = PrinterSettingsController.replaceWithPrinterSequence(template.toString(), objPrinterSettings);
                PRINT_PRN_DATA = templatePrn; //string s PRN podatki za tiskalnik
                // Each toString renders the template again from the same attributes, here once for
                // the printer string, once for this field and once for the result.
                PRINT_TXT_DATA = template.toString();
                // result is the same rendered text as PRINT_TXT_DATA, encoded as UTF-8 and decoded
                // with the platform default charset.
                byte[] utf8Bytes = template.toString().getBytes("UTF8");
                result = new String(utf8Bytes);

            } catch (Exception e) {
                // A failure anywhere in the block leaves templatePrn, and result if not yet assigned,
                // as empty strings.
                CommonFunctions.crashlyticsLog(e, "fillAttributes");
            }
        }

        // Non-preview calls get the printer string, which stays empty if anything in the try block
        // failed before it was assigned.
        if (!preview)
            result = templatePrn;

        return result;
    }


    /**
     * Company info
     */
    private void fillCompanyInfo(StringTemplate template) {
        // Runs only when a database is available; each value is set as returned, null included.
        try {
            // podatki o podjetju iz baze
            if (db != null) {
                String companyName = db.getCompanyName();
                companyName = (companyName == null) ? null : companyName;
                template.setAttribute("company_name", companyName);

                String companyAddress = db.getCompanyAddress();
                companyAddress = (companyAddress == null) ? null : companyAddress;
                template.setAttribute("company_address", companyAddress);

                String companyPost = db.getCompanyPost();
                companyPost = (companyPost == null) ? null : companyPost;
                template.setAttribute("company_post", companyPost);

                String companyCity = db.getCompanyCity();
                companyCity = (companyCity == null) ? null : companyCity;
                template.setAttribute("company_city", companyCity);

                // Post and city joined by one space; a null part appears as the text "null", since
                // Java string concatenation writes null that way.
                template.setAttribute("company_post_and_city", companyPost + " " + companyCity);
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillCompanyInfo");
        }
    }


    /**
     * Info on POS. Same as company info.
     */
    private void fillPOSInfo(StringTemplate template) {
        // Builds one line from the same company fields as fillCompanyInfo, reading each again from
        // the database.
        try {
            StringBuilder info = new StringBuilder();
            if (db != null) {
                // Parts are joined with bare commas, e.g. name, street, post 1000 and city give
                // "Name,Street,1000 City", without the space after commas used in
                // parent_point_of_sale_info.
                info.append(db.getCompanyName()).append(",");
                info.append(db.getCompanyAddress()).append(",");
                info.append(db.getCompanyPost()).append(" ");
                info.append(db.getCompanyCity());
                template.setAttribute("point_of_sale_info", info.toString());
            } else
                template.setAttribute("point_of_sale_info", null);
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillPOSInfo");
        }
    }

    /**
     * Parent POS info, built from the document's customer.
     */
    private void fillParentPOSInfo(StringTemplate template) {
        try {
            StringBuilder info = new StringBuilder();
            // Each part is appended only when present, with its own separator, e.g. a customer
            // with name "Shop" and city "Town" but no address or post number gives "Shop, Town".
            if (printParams.get_document() != null && printParams.get_document().get_customer() != null) {
                if (printParams.get_document().get_customer().get_customer_name() != null)
                    info.append(printParams.get_document().get_customer().get_customer_name()).append(", ");
                if (printParams.get_document().get_customer().get_customer_address() != null)
                    info.append(printParams.get_document().get_customer().get_customer_address()).append(", ");
                if (printParams.get_document().get_customer().get_customer_post_number() != null)
                    info.append(printParams.get_document().get_customer().get_customer_post_number()).append(" ");
                if (printParams.get_document().get_customer().get_customer_city() != null)
                    info.append(printParams.get_document().get_customer().get_customer_city());
                // A customer with all four parts null still sets an empty string here, while a
                // missing customer sets null.
                template.setAttribute("parent_point_of_sale_info", info.toString());
            } else
                template.setAttribute("parent_point_of_sale_info", null);
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillParentPOSInfo");
        }
    }


    /**
     * Fill cash register attributes
     */
    private void fillCashRegisterAttributes(StringTemplate template) {
        // Every attribute here comes from the cash register info in printParams; with no register
        // nothing is set.
        if (printParams != null) {
            if (printParams.get_cashRegisterInfo() != null) {
                try {
                    if (printParams.get_cashRegisterInfo().get_cash_register() != null) {
                        // Missing register values become empty strings; all times use the dashed
                        // pattern with Locale.US.
                        Cash_register cashRegister = printParams.get_cashRegisterInfo().get_cash_register();
                        //CASH_REGISTER_NUMBER --------------------------------------------------------------------------------------------------------------
                        if (cashRegister.get_cash_register_number() != null)
                            template.setAttribute("cash_register_number", cashRegister.get_cash_register_number());
                        else
                            template.setAttribute("cash_register_number", "");
                        //CASH_REGISTER_ID --------------------------------------------------------------------------------------------------------------
                        template.setAttribute("id_cash_register", String.valueOf(cashRegister.get_id_cash_register()));
                        //CASH REGISTER CREATION DT ---------------------------------------------------------------------------------------------------------
                        if (cashRegister.get_cash_register_creation_dt() != null)
                            template.setAttribute("cash_register_creation_dt", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(cashRegister.get_cash_register_creation_dt()));
                        else
                            template.setAttribute("cash_register_creation_dt", "");
                        //CASH REGISTER CLOSING DT ---------------------------------------------------------------------------------------------------------
                        if (cashRegister.get_cash_register_closing_dt() != null)
                            template.setAttribute("cash_register_closing_dt", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(cashRegister.get_cash_register_closing_dt()));
                        else
                            template.setAttribute("cash_register_closing_dt", "");
                        //CASH REGISTER START CASH BALANCE ---------------------------------------------------------------------------------------------------------
                        if (cashRegister.get_cash_register_start_cash_balance() != null)
                            template.setAttribute("cash_register_start_cash_balance", cashRegister.get_cash_register_start_cash_balance().toString());
                        else
                            template.setAttribute("cash_register_start_cash_balance", "");
                        //CASH REGISTER END CASH BALANCE ---------------------------------------------------------------------------------------------------------
                        if (cashRegister.get_cash_register_end_cash_balance() != null)
                            template.setAttribute("cash_register_end_cash_balance", cashRegister.get_cash_register_end_cash_balance().toString());
                        else
                            template.setAttribute("cash_register_end_cash_balance", "");
                        //CASH REGISTER ID WORKER REGISTER OPENED BY ---------------------------------------------------------------------------------------------------------
                        if (cashRegister.get_cash_register_id_worker_register_opened_by() != null)
                            template.setAttribute("id_worker_register_opened_by", String.valueOf(cashRegister.get_cash_register_id_worker_register_opened_by()));
                        else
                            template.setAttribute("id_worker_register_opened_by", "");
                        //CASH REGISTER_ID REGISTER_CLOSED_BY -------------------------------------------------------------------------------------------------
                        if (cashRegister.get_cash_register_id_worker_register_closed_by() != null)
                            template.setAttribute("id_worker_register_closed_by", String.valueOf(cashRegister.get_cash_register_id_worker_register_closed_by()));
                        else
                            template.setAttribute("id_worker_register_closed_by", "");
                        //WORKER REGISTER OPENED BY ---------------------------------------------------------------------------------------------------------
                        if (printParams.get_cashRegisterInfo().get_worker_opened_by() != null &&
                                printParams.get_cashRegisterInfo().get_worker_opened_by().get_worker_name() != null)
                            template.setAttribute("worker_register_opened_by_name", printParams.get_cashRegisterInfo().get_worker_opened_by().get_worker_name());
                        else
                            template.setAttribute("worker_register_opened_by_name", "");
                        //WORKER REGISTER CLOSED BY ---------------------------------------------------------------------------------------------------------
                        if (printParams.get_cashRegisterInfo().get_worker_closed_by() != null &&
                                printParams.get_cashRegisterInfo().get_worker_closed_by().get_worker_name() != null)
                            template.setAttribute("worker_register_closed_by_name", printParams.get_cashRegisterInfo().get_worker_closed_by().get_worker_name());
                        else
                            template.setAttribute("worker_register_closed_by_name", "");
                        //CASH BALANCE -------------------------------------------------------------------------------------------------------
                        if (printParams.get_cashRegisterInfo().get_current_cash_balance() != null)
                            template.setAttribute("cash_register_current_cash_balance", printParams.get_cashRegisterInfo().get_current_cash_balance());
                        else
                            template.setAttribute("cash_register_current_cash_balance", "");
                        //CASH_REGISTER HEAD PAYMENT CUSTOM ATTRIBUTES -------------------------------------------------------------------------------
                        if (cashRegister.get_cash_register_payments_list() != null) {
                            // Each payment adds one entry to every cash_register payment list; the
                            // name, received and paid lists use empty strings for missing values
                            // so their entries line up by payment.
                            for (Head_payment headPayment : cashRegister.get_cash_register_payments_list()) {
                                template.setAttribute("cash_register_id_payment_method", headPayment.get_head_payment_id_payment_method());
                                if (headPayment.getPaymentMethod() != null && headPayment.getPaymentMethod().get_payment_method_name() != null)
                                    template.setAttribute("cash_register_payment_method_name", headPayment.getPaymentMethod().get_payment_method_name());
                                else
                                    template.setAttribute("cash_register_payment_method_name", "");
                                if (headPayment.get_head_payment_amount_received() != null)
                                    template.setAttribute("cash_register_head_payment_received", headPayment.get_head_payment_amount_received());
                                else
                                    template.setAttribute("cash_register_head_payment_received", "");
                                if (headPayment.get_head_payment_amount_paid() != null)
                                    template.setAttribute("cash_register_head_payment_paid", headPayment.get_head_payment_amount_paid());
                                else
                                    template.setAttribute("cash_register_head_payment_paid", "");
                            }
                        }
                    }
                } catch (Exception e) {
                    // The whole register block shares this catch, so one failure leaves all later
                    // register attributes unset.
                    CommonFunctions.crashlyticsLog(e, "fillCashRegisterAttributes");
                }
            }
        }
    }


    /**
     * Fill column names
     */
    private void fillPositionsColumnInfo(StringTemplate template) {
        // Needs a non-null context; without one the first lookup throws and none of the column
        // names are set.
        try {
            template.setAttribute("column_position_name", context.getString(R.string.column_position_name));
            template.setAttribute("column_position_amount", context.getString(R.string.column_position_amount));
            template.setAttribute("column_position_price", context.getString(R.string.column_position_price));
            template.setAttribute("column_position_discount", context.getString(R.string.column_position_discount));
            template.setAttribute("column_price_total", context.getString(R.string.column_price_total));
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillPositionsColumnInfo");
        }
    }


    /**
     * Builds head_position lists with one entry per position, read in list order; it is called
     * before the price calculation in fillAttributes runs.
     */
    private void fillPositionsList(StringTemplate template) {
        try {
            for (Head_position headPosition : printParams.get_document().get_positionList()) {
                // A failure on one position, such as a position without a product, skips the
                // attributes not yet set for it and goes on with the next position.
                try {
                    template.setAttribute("head_position_product_name", headPosition.get_product().get_product_name() != null ? headPosition.get_product().get_product_name() : "");
                    template.setAttribute("head_position_amount", headPosition.get_head_position_amount() != null ? headPosition.get_head_position_amount().toString() : "");
                    template.setAttribute("head_position_product_unit_name", (headPosition.get_product().get_product_unit() != null && headPosition.get_product().get_product_unit().get_product_unit_name() != null) ? headPosition.get_product().get_product_unit().get_product_unit_name() : "");
                    template.setAttribute("head_position_product_price", headPosition.get_product().get_product_price() != null ? headPosition.get_product().get_product_price().toString() : "");
                    template.setAttribute("head_position_discount", headPosition.get_head_position_discount() != null ? headPosition.get_head_position_discount().toString() : "");
                    template.setAttribute("head_position_price", headPosition.get_price_position().get_price_total() != null ? headPosition.get_price_position().get_price_total().toString() : "");
                } catch (Exception e) {
                    CommonFunctions.crashlyticsLog(e, "fillPositionsList");
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillPositionsList");
        }
    }

    /**
     * Fill payment methods besed on the Payment methods list in document param...
     */
    @SuppressWarnings("ConstantConditions")
    private void fillPaymentMethods(StringTemplate template) {
        // Missing document or payment list sets nothing; each payment adds one entry to the name,
        // received and currency lists.
        try {
            if (printParams.get_document() != null && printParams.get_document().get_paymentList() != null) {
                for (Head_payment headPayment : printParams.get_document().get_paymentList()) {
                    // Empty strings are used for missing names and amounts so those lists keep one
                    // entry per payment.
                    if (headPayment != null && headPayment.getPaymentMethod() != null && headPayment.getPaymentMethod().get_payment_method_name() != null)
                        template.setAttribute("head_payment_method_name", headPayment.getPaymentMethod().get_payment_method_name());
                    else
                        template.setAttribute("head_payment_method_name", "");
                    if (headPayment != null && headPayment.get_head_payment_amount_received() != null)
                        template.setAttribute("head_payment_amount_received", headPayment.get_head_payment_amount_received().toString());
                    else
                        template.setAttribute("head_payment_amount_received", "");

                    // The euro sign is printed as "EUR"; any other default currency is used as
                    // returned.
                    try {
                        //CURRENCY NAME________________________________________________________________________________________________________________________
                        template.setAttribute("head_payment_currency_name", (CommonFunctions.getDefaultCurrency(context).equals("\u20AC")) ? "EUR" : CommonFunctions.getDefaultCurrency(context));
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "fillAttributes - head_payment_currency_name");
                        // On failure an empty entry is still added, so the currency list keeps one
                        // entry per payment.
                        template.setAttribute("head_payment_currency_name", "");
                    }
                    //head_payment_currency_returned
                    if (headPayment.get_head_payment_amount_returned() != null) {
                        try {
                            template.setAttribute("head_payment_currency_returned", (CommonFunctions.getDefaultCurrency(context).equals("\u20AC")) ? "EUR" : CommonFunctions.getDefaultCurrency(context));
                        } catch (Exception e) {
                            CommonFunctions.crashlyticsLog(e, "fillAttributes - head_payment_currency_returned");
                        }

                        //head_payment_amount_returned
                        try {
                            template.setAttribute("head_payment_amount_returned", headPayment.get_head_payment_amount_returned().toString());
                        } catch (Exception e) {
                            CommonFunctions.crashlyticsLog(e, "fillAttributes - head_payment_amount_returned");
                        }
                    }

                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillPaymentMethods");
        }
    }


    /**
     * Fill Price Tax objects based on the HashMap list from "head".
     */
    @SuppressWarnings("ConstantConditions")
    private void fillPriceTaxes(StringTemplate template) {
        try {
            if (printParams.get_document() != null && printParams.get_document().get_head() != null &&
                    printParams.get_document().get_head().get_price_head() != null &&
                    printParams.get_document().get_head().get_price_head().get_price_tax_hashMap() != null) {
                // Entries come in the order of the map's values().
                for (Price_tax priceTax : printParams.get_document().get_head().get_price_head().get_price_tax_hashMap().values()) {
                    // Rows with a null tax percent are skipped entirely, and the other three
                    // values are always added with the percent, so the four price_head lists keep
                    // equal length.
                    if (priceTax != null && priceTax.get_tax_percent() != null) {
                        template.setAttribute("price_head_tax", priceTax.get_tax_percent().toString());
                        // Missing base, tax or total become empty strings instead of leaving a
                        // gap.
                        template.setAttribute("price_head_tax_base", (priceTax.get_tax_base() != null) ? priceTax.get_tax_base().toString() : "");
                        template.setAttribute("price_head_tax_total", (priceTax.get_tax_total() != null) ? priceTax.get_tax_total().toString() : "");
                        template.setAttribute("price_head_price_tax_total", (priceTax.get_price_total() != null) ? priceTax.get_price_total().toString() : "");
                    }
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "fillPriceTaxes");
        }
    }


    //-- ----------------------------------- ostale pomozne funkcije

    /**
     * Pomozne funkcije: presledke s konca niza premakne na zacetek.
     */
    public String alignStringRight(String str) {
        // Example: "ab  " has two trailing spaces and becomes "  ab", keeping the length; a string
        // that does not end in a space is returned unchanged, and a null argument is logged and
        // returned as null.
        try {
            int numOfWhiteSpaces = 0;
            StringBuilder tempStr;
            if (str.length() > 0) {
                //COUNT TRAILING WHITESPACES
                for (int i = str.length() - 1; i > 0; --i) {
                    if (i == str.length() - 1) { // the last character must be whitespace, otherwise there is nothing to align
                        if (str.charAt(i) != ' ') {
                            break;
                        }
                    }
                    if (str.charAt(i) == ' ')
                        numOfWhiteSpaces++;
                    else {
                        break;
                    }
                }
                //MOVE TRAILING WHITESPACES TO THE FRONT
                if (numOfWhiteSpaces > 0) {
                    tempStr = new StringBuilder();

                    for (int i = 0; i < numOfWhiteSpaces; i++) {
                        tempStr.append(' ');
                    }

                    // The text without its trailing spaces follows the moved spaces.
                    tempStr.append(str.substring(0, str.length() - numOfWhiteSpaces));

                    str = tempStr.toString();
                }
            }

        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "alignStringRight");
        }
        return str;
    }


    /**
     * Pomozne funkcije: presledke z zacetka niza premakne na konec.
     */
    public String alignStringLeft(String str) {
        // Example: "  ab" becomes "ab  "; a string that does not start with a space is returned
        // unchanged. The count stops at the first non-space character.
        try {
            int numOfWhiteSpaces = 0;
            StringBuilder tempStr;
            if (str.length() > 0) {
                //COUNT LEADING WHITESPACES
                for (int i = 0; i < str.length() - 1; ++i) {
                    if (i == 0) { // the first character must be whitespace, otherwise there is nothing to align
                        if (str.charAt(i) != ' ') {
                            break;
                        }
                    }

                    if (str.charAt(i) == ' ')
                        numOfWhiteSpaces++;
                    else {
                        break;
                    }
                }
                //MOVE LEADING WHITESPACES TO THE END
                if (numOfWhiteSpaces > 0) {
                    tempStr = new StringBuilder();

                    // Leading spaces are cut off and the same number appended, so the length stays
                    // the same.
                    tempStr.append(str.substring(numOfWhiteSpaces));


                    for (int i = 0; i < numOfWhiteSpaces; i++) {
                        tempStr.append(' ');
                    }

                    str = tempStr.toString();
                }

            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "alignStringLeft");
        }

        return str;
    }

    /**
     * Centres text within its own length: leading spaces are first moved to the end by
     * alignStringLeft, then the trailing spaces are split between both sides with the odd one at
     * the end. Example: "  ab " becomes "ab   " and then " ab  ".
     */
    public String alignStringCenter(String str) {
        try {
            int numOfWhiteSpaces = 0;
            if (str.length() > 0) {
                StringBuilder tempStr;
                str = alignStringLeft(str);

                for (int i = str.length() - 1; i > 0; --i) {

                    if (i == str.length() - 1) { // the last character must be whitespace, otherwise there is nothing to align
                        if (str.charAt(i) != ' ') {
                            break;
                        }
                    }

                    if (str.charAt(i) == ' ') {
                        numOfWhiteSpaces++;
                    } else {
                        break;
                    }
                }
                //SPLIT TRAILING WHITESPACES BETWEEN BOTH SIDES, THE EXTRA ONE GOES TO THE END
                if (numOfWhiteSpaces > 0) {

                    int firstHalfOfWhiteSpaces = 0;
                    int secondHalfOfWhiteSpaces = 0;
                    tempStr = new StringBuilder();
                    // Both branches give the same front half; for an odd count only the back half
                    // gets one more, e.g. 5 spaces give 2 in front and 3 behind.
                    if (numOfWhiteSpaces % 2 == 0)
                        firstHalfOfWhiteSpaces = numOfWhiteSpaces / 2;
                    else {
                        firstHalfOfWhiteSpaces = numOfWhiteSpaces / 2;
                    }
                    if (numOfWhiteSpaces % 2 == 0)
                        secondHalfOfWhiteSpaces = numOfWhiteSpaces / 2;
                    else {
                        secondHalfOfWhiteSpaces = (numOfWhiteSpaces / 2) + 1;
                    }

                    for (int i = 0; i < firstHalfOfWhiteSpaces; i++) {
                        tempStr.append(' ');
                    }
                    // The text between is the string without its trailing spaces, so the total
                    // length stays the same.
                    tempStr.append(str.substring(0, str.length() - numOfWhiteSpaces));
                    for (int i = 0; i < secondHalfOfWhiteSpaces; i++) {
                        tempStr.append(' ');
                    }
                    str = tempStr.toString();
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "alignStringCenter");
        }
        return str;
    }

    /**
     * Pomozne funkcije: niz skrajsa ali s presledki dopolni na dolzino iz formata "x_dolzina".
     */
    public Object specificStringSize(Object o, String specificStringSize) {
        // The target length is the part after the first underscore, e.g. "s_5" gives 5; a format
        // without an underscore or with a non-number there throws to the caller, since this method
        // has no try.
        int iStringLength = Integer.parseInt(specificStringSize.split("_")[1]);

        // Example with length 5: "abcdefg" becomes "abcde" and "ab" becomes "ab   "; a value that
        // already has the length is returned as the original object, not converted to a String.
        if (o.toString().length() > iStringLength) {
            o = o.toString().substring(0, iStringLength);
        } else if (o.toString().length() < iStringLength) {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < iStringLength; j++) {
                sb.append(" ");
            }
            // Appending a full-length run of spaces and then cutting back works for any shorter
            // value, including an empty one.
            o += sb.toString();
            o = o.toString().substring(0, iStringLength);
        }
        return o;
    }

    /**
     * Pomozne funkcije: ovije vrednost v oznako small.
     */
    public Object smallFont(Object o) {
        // The result is always a String; a null value becomes "<small>null</small>" through string
        // concatenation.
        o = "<small>" + o + "</small>";

        return o;
    }

    /**
     * Pomozne funkcije: stevilo zapise z danim stevilom decimalnih mest.
     *
     * @param o            -> vrednost za izpis
     * @param decPlacesRaw -> format za stevilo decimalnih mest
     */
    public Object specificDecimalPlaces(Object o, String decPlacesRaw) {
        try {
            // Null or empty values are returned as they are.
            if (o != null && !o.toString().isEmpty()) {
                String sNumber = o.toString();

                // **** wrapping in try/catch, because 'sNumber' can contain texts:
                try {
                    // Formatting number into proper format
                    sNumber = String.format("%," + decPlacesRaw + "f", Float.parseFloat(sNumber));
                } catch (NumberFormatException e) {
                    // Text that is not a number, such as a label, is passed through untouched.
                    return o;
                }
                // Output
                o = sNumber.trim();
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "specificDecimalPlaces");
        }
        return o;
    }

    /**
     * Returns the text of the first content=" up to the next quote followed by '>', e.g.
     * content="text/html; charset=utf-8"> yields text/html; charset=utf-8; the 9 below is the
     * length of content=". Either marker missing gives an empty string.
     */
    public String findHtmlEncoding(String htmlTemplate) {
        String encoding = "";

        int htmlEncodingStart = htmlTemplate.indexOf("content=\"");
        if (htmlEncodingStart != -1) {
            // The end is found in the substring, so it is an offset from htmlEncodingStart, hence
            // the addition below.
            int htmlEncodingEnd = htmlTemplate.substring(htmlEncodingStart).indexOf("\">");
            if (htmlEncodingEnd != -1) {
                encoding = htmlTemplate.substring(htmlEncodingStart + 9, htmlEncodingStart + htmlEncodingEnd);
            }
        }

        return encoding;
    }

    /**
     * Metoda pretvori sumnike in znake Ć, Đ iz UTF8 v kodno stran CP1250, CP437 ali CP852.
     * Ostali znaki se prepisejo kot byte.
     *
     * @param TextLine
     * @param ToCP
     * @return byte[]
     */

    public byte[] convertCodePage(String TextLine, String ToCP) {

        // Each character of this string maps by its position to the byte at the same index of the
        // three tables below, so all four must keep the same order and length.
        String unicode = "\u010C\u010D\u0106\u0107\u0110\u0111\u0160\u0161\u017D\u017E";
        //unicode value   010C 010D 0106 0107 0110 0111 0160 0161 017D 017E

        byte[] cp1250 = new byte[]{(byte) 200, (byte) 232, (byte) 198, (byte) 230, (byte) 208, (byte) 240, (byte) 138, (byte) 154, (byte) 142, (byte) 158};

        byte[] cp437 = new byte[]{(byte) 94, (byte) 126, (byte) 93, (byte) 125, (byte) 92, (byte) 124, (byte) 91, (byte) 123, (byte) 64, (byte) 96};

        byte[] cp852 = new byte[]{(byte) 172, (byte) 159, (byte) 143, (byte) 134, (byte) 209, (byte) 208, (byte) 230, (byte) 231, (byte) 166, (byte) 167};

        // Each character gives one byte.
        byte[] retText = new byte[TextLine.length()];
        // Characters not in the list are cast to byte, keeping only their low eight bits; for a
        // ToCP other than the three names, listed characters match no case and their slots keep
        // the array default 0.
        for (int i = 0; i < TextLine.length(); ++i) {
            int index = unicode.indexOf(TextLine.charAt(i));
            if (index != -1) {
                switch (ToCP) {
                    case "cp852":
                        retText[i] = cp852[index];
                        break;
                    case "cp437":
                        retText[i] = cp437[index];
                        break;
                    case "cp1250":
                        retText[i] = cp1250[index];
                        break;
                }
            } else
                retText[i] = (byte) TextLine.charAt(i);
        }
        return retText;
    }

    /**
     * Converts a hex encoded HTML template (optionally prefixed with "0x") to text.
     *
     * @param hexTemplate hex encoded template
     */
    @Deprecated
    public String convertHtmlTemplateHexToText(String hexTemplate) {
        // Null gives an empty string, as does any failure, such as non-hex digits or input shorter
        // than two characters, which is logged.
        if (hexTemplate != null) {
            try {
                if (hexTemplate.charAt(0) == '0' && hexTemplate.charAt(1) == 'x') {
                    // Splitting on "x" leaves the digits after the prefix at index 1.
                    String[] splitHexHtml = hexTemplate.split("x");
                    if (splitHexHtml.length > 0) {
                        hexTemplate = splitHexHtml[1]; // part after the "0x" prefix
                        // BigInteger parses the digits as one number, so leading zero digits are
                        // lost from the bytes and a zero sign byte is prepended when the first
                        // byte has its high bit set.
                        byte[] byteArray = new BigInteger(hexTemplate,
                                16).toByteArray();
                        // The bytes are read as UTF-8 text.
                        return new String(byteArray, "UTF-8");
                    }
                } else {
                    // Input without the prefix is parsed the same way as the digits after it.
                    byte[] byteArray = new BigInteger(hexTemplate, 16).toByteArray();
                    return new String(byteArray, "UTF-8");
                }
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "convertHtmlTemplateHexToText");
            }
        }
        return "";
    }
}
