/*
 * Static helpers for the point-of-sale app that read and write shared preferences, check Slovenian
 * VAT numbers, open cash registers and total their cash, load sale documents and build their print
 * parameters, start background log uploads, and map objects to and from database cursors and JSON.
 * Printing goes through one path: a print log stored for a document or cash register is reused if
 * present, and otherwise parameters are rebuilt from the printer preferences, the database
 * template and the price calculation, and then a preview is rendered. The cursor and JSON mapping
 * is reflection-based and finds members by their "set_", "get_" and "is_" prefixes. The only
 * shared state is the pair of static log-sender references, which keep a second upload from
 * starting while one is still running.
 */
package si.garleno.mobospos.SupportClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONObject;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Database.DbSync;
import si.garleno.mobospos.Domain.CashRegisterInfo;
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Cash_register_log;
import si.garleno.mobospos.Domain.Document;
import si.garleno.mobospos.Domain.Document_log;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.Head_payment;
import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.Domain.PrinterInfo;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.FiscalSI.UtilFiscalSI;
import si.garleno.mobospos.PriceCalculation.PositionPriceCalculation;
import si.garleno.mobospos.Printing.SendToPrinting;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SettingsActivity;
import si.garleno.mobospos.SettingsActivityBillFragment;

/**
 * Every member is static, so callers use it without an instance, and preferences are always read
 * through the default shared preferences of the context passed in.
 */
public class CommonFunctions {

    //DECIMAL PLACE CALCULATION*******************************************************************
    //PARSE STRING TO BIGDECIMAL********
    public static BigDecimal newBigDecimal(String s) {
        // A comma is turned into a dot so that locale-formatted input parses, e.g. "12,50" gives
        // 12.50; null or the literal text "null" gives null, and any other non-numeric text throws
        // NumberFormatException from the BigDecimal constructor.
        return (s != null && !s.equals("null")) ? new BigDecimal(s.replace(",", ".")) : null;
    }
    //PARSE STRING TO BIGDECIMAL********

    //CALCULATE AND SET FINAL DISCOUNT AT POSITION LEVEL**********
    public static void setPositionDiscount(Head_position position, BigDecimal changeValue) {
        // A null position is left alone and a null change counts as zero, so the call never clears
        // an existing discount.
        if (position != null) {
            if (changeValue == null) {
                changeValue = BigDecimal.ZERO;
            }
            BigDecimal posDiscount = (position.get_head_position_discount() == null) ? changeValue :
                    position.get_head_position_discount().add(changeValue);
            // The new discount is the old one plus the change, held to the 0 to 100 range: 95 plus
            // 10 stores 100, and 5 plus -10 stores 0.
            if (posDiscount.compareTo(BigDecimal.ZERO) < 0) {
                posDiscount = BigDecimal.ZERO;
            } else if (posDiscount.compareTo(new BigDecimal(100)) > 0) {
                posDiscount = new BigDecimal(100);
            }
            position.set_head_position_discount(posDiscount);
        }
    }
    //CALCULATE AND SET FINAL DISCOUNT AT POSITION LEVEL**********
    //DECIMAL PLACE CALCULATION*******************************************************************

    //APPLICATION VERSION*******
    public static String getAppVersionName(Activity activity) {
        // Returned unchanged when activity is null.
        String vn = "v 1.0";
        try {
            if (activity != null) {
                PackageManager pm = activity.getPackageManager();
                String packageName = activity.getPackageName();
                if (pm != null) {
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                    // The package version is prefixed with "v" and no space, unlike the default
                    // above.
                    vn = "v" + packageInfo.versionName;
                } else {
                    vn = activity.getString(R.string.appVersionName);
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            // Falls back to the version text from string resources when the package cannot be
            // found.
            vn = activity.getString(R.string.appVersionName);
        }
        return vn;
    }
    //APPLICATION VERSION*******

    //SHARED PREFERENCES & SETTINGS**********************************************************************
    public static String getMd5(String s) {
        // Stays empty when the MD5 algorithm is unavailable, so callers get "" instead of an
        // exception.
        String out = "";
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            // The bytes come from the platform default charset, so a non-ASCII input can hash
            // differently on devices with another default.
            md.update(s.getBytes());
            byte byteData[] = md.digest();

            //convert the byte to hex format
            StringBuilder sb = new StringBuilder();
            for (byte aByteData : byteData) {
                // Masking with 0xff turns a negative byte into 0 to 255 before conversion, e.g.
                // byte -1 becomes "ff" and not "ffffffff".
                String hex = Integer.toHexString(0xff & aByteData);
                // Pads one-digit values so that every byte gives exactly two characters, e.g. 0x0a
                // becomes "0a"; the 16-byte digest therefore yields 32 characters.
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            // Upper-cased, so a comparison with another hash must use the same case.
            out = sb.toString().toUpperCase();
        } catch (java.security.NoSuchAlgorithmException ex) {
            crashlyticsLog(ex, "getMd5");
        }
        return out;
    }

    public static String getDefaultCurrency(Activity activity) {
        return getDefaultCurrency(activity.getApplicationContext());
    }

    public static String getDefaultCurrency(Context context) {
        // Falls back to the currency default from resources when the user has not set one.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("bill_currency", context.getString(R.string.pref_bill_settings_bill_currency_default));
    }

    public static Integer getLastUsedDocumentNumberFromSharedPreferences(Context context) {
        // Kept as a string preference and parsed here, so a stored non-numeric value throws
        // NumberFormatException; a missing value reads as 0.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("last_used_document_number", "0"));
    }

    public static void setLastUsedDocumentNumberInSharedPreferences(Context context, Integer intValue) {
        // A null number is stored as 0, matching the default of the getter above.
        if (intValue == null) {
            intValue = 0;
        }
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("last_used_document_number", String.valueOf(intValue))
                .apply();
    }

    public static Integer getLastUsedCashRegisterNumber(Context context) {
        // Same string-stored pattern as the document number: a missing value reads as 0 and
        // non-numeric text throws.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("last_used_cash_register_number", "0"));
    }

    public static void setLastUsedCashRegisterNumber(Context context, Integer intValue) {
        if (intValue == null) {
            intValue = 0;
        }
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("last_used_cash_register_number", String.valueOf(intValue))
                .apply();
    }

    public static String getVatMemberState(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("vat_member_state", context.getString(R.string.pref_bill_settings_vat_member_state_default));
    }

    public static boolean isFiscalSloEnabled(Context context) {
        // Fiscal mode is on only when the VAT member state setting matches the SI value, ignoring
        // case.
        return getVatMemberState(context).equalsIgnoreCase(IFC.VAT_MEMBER_STATE.SI.toString());
    }

    public static boolean isFiscalSiSettingValid(Context context) {
        // Valid either when fiscal mode is off, or when both the certificate alias and the
        // business premise id are non-empty.
        return (!isFiscalSloEnabled(context))
                || (
                (!UtilFiscalSI.getFiscalCertificateAlias(context).isEmpty())
                        && (!UtilFiscalSI.getBusinessPremiseId(context).isEmpty())
        );
    }

    public static int getLastSyncId(Context context) {
        // Stored as an int preference, unlike the numbers above, and 0 when never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_sync_id", 0);
    }

    public static boolean clearLastSyncId(Context context) {
        boolean success = false;

        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("last_sync_id", 0);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a true result means the edit was queued without throwing, not that it
            // reached storage.
            editor.apply();

            success = true;
        } catch (Exception ex) {
            crashlyticsLog(ex, "setLastSyncId");
        }

        return success;
    }

    public static String getAndroidId(Context context) {
        // Read from the system secure settings; the same id is passed to the full database request
        // in callFullDbUpdate.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    public static boolean isDeviceRegistered(Context context) {
        String _webUser = PreferenceManager.getDefaultSharedPreferences(context).getString("web_service_user", "");
        int _deviceConsecutiveNumber = getDeviceConsecutiveNumber(context);

        // Registration needs both a non-empty web service user and a stored consecutive number; -1
        // is the default that marks the number as never set.
        return (!_webUser.isEmpty() && (_deviceConsecutiveNumber != -1));
    }

    public static int getDeviceConsecutiveNumber(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("web_service_device_consecutive_number_i", -1);
    }

    //SHARED PREFERENCES & SETTINGS**********************************************************************

    //CUSTOMER***************************************************************************************
    //VALIDATE VAT************
    public static boolean isVatValid(Context context, String vat) {
        boolean isValid = false;

        // Null or empty input is always rejected, whatever the member state.
        if (vat != null && !vat.isEmpty()) {
            //ID za DDV za državo v izbranem bilinget nastavitvah
            String vatMemberState = CommonFunctions.getVatMemberState(context);
            // Only the SI member state is checked digit by digit; any non-empty number is accepted
            // for every other state.
            if (vatMemberState.equalsIgnoreCase("SI")) {
                //IZPELJAVA PREVERJANJE ZA SLOVENIJO
                String vatTrimmed = vat.toUpperCase().replace("SI".toUpperCase(), "");

                // Any other length, after stripping, leaves the result false.
                if (vatTrimmed.length() == 8) {
                    int sum = 0;
                    // One weight for each of the first seven digits; the eighth character is the
                    // check digit.
                    int[] ponder = {8, 7, 6, 5, 4, 3, 2};

                    for (int i = 0; i < vatTrimmed.length() - 1; i++) {
                        if (!Character.isDigit(vatTrimmed.charAt(i))) {
                            // A non-digit among the first seven characters rejects the number at
                            // once.
                            return isValid;
                        }

                        sum += Character.getNumericValue(vatTrimmed.charAt(i)) * ponder[i];
                    }

                    // Worked example for 12345679: 1*8+2*7+3*6+4*5+5*4+6*3+7*2 = 112, 112 mod 11 =
                    // 2, check digit 11-2 = 9, which equals the last digit, so it is valid.
                    int ostanek = sum % 11;
                    int kontrolna = 11 - ostanek;

                    // A remainder of 1 would give check 10, which maps to digit 0; a remainder of
                    // 0 would give 11, and no digit matches that, so the number is rejected.
                    if (ostanek == 1) {
                        kontrolna = 0;
                    } else if (ostanek == 0) {
                        return isValid;
                    }

                    if (kontrolna == Character.getNumericValue(vatTrimmed.charAt(7))) {
                        isValid = true;
                    }

                }
            } else {
                isValid = true;
            }
        }

        return isValid;
    }
    //VALIDATE VAT************
    //CUSTOMER***************************************************************************************

    //CASH REGISTER***************************************************************************************
    //CHECK IS CASH REGISTER OPENED**********************
    public static boolean isCashRegisterOpened(Cash_register cashRegister) {
        // A register counts as open while it has a creation time and no closing time; null always
        // counts as closed.
        return cashRegister != null && cashRegister.get_cash_register_creation_dt() != null && cashRegister.get_cash_register_closing_dt() == null;
    }

    //ALERT AND OPEN CASH REGISTER*********************
    public static void showAlertNoCashRegisterOpened(final Context context, String message, final CustomKeyboard.OnPositiveClickListener mOnOpenListener) {
        // The cancel button only dismisses; the open button chains into a numeric keyboard for the
        // starting cash.
        AlertDialog.Builder alertOpenCashRegister = new AlertDialog.Builder(context);
        alertOpenCashRegister.setMessage(message);
        alertOpenCashRegister.setNegativeButton(context.getString(R.string.cancel), null);
        alertOpenCashRegister.setPositiveButton(context.getString(R.string.open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The caller's listener is handed to the keyboard and receives its positive
                // result, while the keyboard's negative action does nothing.
                CustomKeyboard alert = new CustomKeyboard(String.format(context.getString(R.string.cash_register_status_btn_open_cash_register_message), CommonFunctions.getDefaultCurrency(context)), context,
                        true, mOnOpenListener, new CustomKeyboard.OnNegativeClickListener() {
                    @Override
                    public void onNegativeClickListener() {

                    }
                });
                // The starting amount shown is zero, so the user types the opening cash balance.
                alert.setStartAmount(BigDecimal.ZERO);
                alert.show();
            }
        });
        alertOpenCashRegister.show();
    }

    //OPEN CASH REGISTER**********
    public static Cash_register openCashRegister(Worker worker, BigDecimal startBalance, DbComm db) {
        Cash_register newCashRegister = new Cash_register();
        // The register number comes from the database before insertion, and the opener is recorded
        // from the worker's id.
        newCashRegister.set_cash_register_number(db.generateNextCashRegisterNumber());
        newCashRegister.set_cash_register_start_cash_balance(startBalance);
        newCashRegister.set_cash_register_id_worker_register_opened_by(worker.get_id_worker());
        newCashRegister.set_cash_register_creation_dt(Calendar.getInstance().getTime());
        // Marked active with a creation time and no closing time, which is the state
        // isCashRegisterOpened treats as open.
        newCashRegister.set_cash_register_status(IFC.CASH_REGISTER_STATUS.ACTIVE);

        // A failed insert returns null, so callers must check for null before using the register.
        if (!db.insertCashRegister(newCashRegister)) {
            newCashRegister = null;
        }

        return newCashRegister;
    }
    //OPEN CASH REGISTER**********

    //GET CASH REGISTER INFO**********
    public static CashRegisterInfo getCashRegisterInfo(Cash_register cash_register, DbComm db) {
        CashRegisterInfo info = new CashRegisterInfo();

        // Payments are loaded once and cached on the given cash register object. A null
        // cash_register gives an info with no register.
        if (cash_register != null && cash_register.get_cash_register_payments_list() == null) {
            cash_register.set_cash_register_payments_list(db.getHeadPaymentsSumForCashRegister(cash_register));
        }

        // The info always comes back non-null, even when it holds no register.
        info.set_cash_register(cash_register);

        if (info.get_cash_register() != null) {
            // Both worker lookups run with the stored ids, including the closing worker id while
            // the register is still open.
            info.set_worker_opened_by(db.getWorkerById(info.get_cash_register().get_cash_register_id_worker_register_opened_by()));
            info.set_worker_closed_by(db.getWorkerById(info.get_cash_register().get_cash_register_id_worker_register_closed_by()));

            //PRIPADA POLOG V BLAGAJNO IZ NASLOV PLAČIL************************************************
            info.set_current_cash_balance(info.get_cash_register().get_cash_register_start_cash_balance());
            if (info.get_cash_register().get_cash_register_payments_list() != null) {
                for (Head_payment payment : info.get_cash_register().get_cash_register_payments_list()) {
                    if ((payment.getPaymentMethod() != null) && (payment.getPaymentMethod().get_id_payment_method() == IFC.PAYMENT_METHOD.CASH)) {

                        BigDecimal sum = ((info.get_cash_register().get_cash_register_start_cash_balance() == null) ? BigDecimal.ZERO : info.get_cash_register().get_cash_register_start_cash_balance())
                                .add(payment.get_head_payment_amount_paid());
                        info.set_current_cash_balance(sum);
                    }
                }
            }
            //PRIPADA POLOG V BLAGAJNO IZ NASLOV PLAČIL************************************************
        }

        return info;
    }
    //GET CASH REGISTER INFO**********
    //CASH REGISTER***************************************************************************************

    //DOCUMENT*******************************************************************************************
    public static Document getDocument(Head head, DbComm db) {

        // Assembles the document from live tables using the head's customer and worker ids plus
        // head-keyed lists of payments, positions and fiscal data; head must be non-null.
        Document document = new Document();
        document.set_head(head);
        document.set_customer(db.getCustomerById(head.get_head_id_customer()));
        document.set_worker(db.getWorkerById(head.get_head_id_worker()));
        document.set_paymentList(db.getHeadPayments(head));
        document.set_positionList(db.getHeadPositions(head));
        document.set_head_fiscal_si(db.getHeadFiscalSi(head));

        return document;
    }

    public static Document getDocumentFromHistory(Head head, DbComm db) {

        try {
            // Rebuilds a document from the JSON snapshot in its document log instead of from live
            // tables.
            Document_log documentLog = db.getDocumentLog(head);

            if ((documentLog != null) && (documentLog.get_document_log_data() != null)) {
                // The stored bytes are decoded as UTF-8 before being parsed with Gson.
                String jsonString = new String(documentLog.get_document_log_data(), "UTF-8");
                Document classFromJSON = (Document) getClassFromJSON(jsonString, Document.class);

                //VALIDAITON
                if ((classFromJSON != null) && (classFromJSON.get_head() != null) &&
                        (classFromJSON.get_positionList() != null)) {
                    // Position prices are not part of what gets trusted from the stored data and
                    // are calculated again, but only when both the head and the position list came
                    // through parsing.
                    PositionPriceCalculation.getPositionPricesForDocument(classFromJSON.get_positionList(), classFromJSON.get_head());
                }
                // Returned even when the check above failed, so the result may lack a head or
                // positions.
                return classFromJSON;
            }
        } catch (Exception ex) {
            crashlyticsLog(ex, "getDocumentFromHistory");
        }
        // Null means no log, no log data, or a failure while decoding or parsing.
        return null;
    }

    public static boolean writeDocumentLog(Document document, DbComm db) {
        // Delegates entirely to the database layer, which builds and stores the log from the
        // document.
        return db.createAndInsertDocumentLog(document);
    }
    //DOCUMENT*******************************************************************************************

    //PRINTING PARAM PREPARATION**********************************************************************************
    public static PrinterInfo getPrinterPreferences(Context context) {
        PrinterInfo printerInfo = new PrinterInfo();

        // Each setting has a built-in fallback: code page "1250", the model "LQ 300", and an empty
        // printer name when no device has been paired.
        printerInfo.set_codePage(PreferenceManager.getDefaultSharedPreferences(context).getString("printing_code_page", "1250"));
        printerInfo.set_printerModel(PreferenceManager.getDefaultSharedPreferences(context).getString("printing_printer", "LQ 300"));
        printerInfo.set_printerName(PreferenceManager.getDefaultSharedPreferences(context).getString("paired_devices", ""));

        return printerInfo;
    }

    //GET PRINTING DOCUMENT*****************************************************
    public static PrintParams getSalePrintParams(Document document, Cash_register cashRegister, Context context) {
        PrintParams printParams;

        // One database handle serves both the log lookup and the template and cash register
        // queries below.
        DbComm db = new DbComm(context);
        if ((document != null) && (document.get_head() != null)) {
            //POGLEJ ČE OBSTAJA PRINT LOG
            Document_log documentLog = db.getDocumentLog(document.get_head());
            if ((documentLog != null) && (documentLog.get_document_log_print_data() != null)) {
                try {
                    String jsonString = new String(documentLog.get_document_log_print_data(), "UTF-8");
                    printParams = (PrintParams) CommonFunctions.getClassFromJSON(jsonString, PrintParams.class);

                    if (printParams != null) {
                        // A null from parsing falls through to a fresh build, as does an encoding
                        // failure.
                        return printParams;
                    }
                } catch (UnsupportedEncodingException ex) {
                    crashlyticsLog(ex, "getSalePrintParams");
                }
            }

        }

        //ČE NI PRINT LOGA
        printParams = new PrintParams();
        PrinterInfo printerInfo = getPrinterPreferences(context);

        //PREPARE
        final String printTemplate = (printerInfo != null) ? db.getSalePrintTemplate(printerInfo) : null;
        // No template in the database gives an empty template, so the preview calls below always
        // receive a non-null string.
        String printTemplateToUse = (printTemplate != null) ? printTemplate : "";

        //IZRAČUN POSTAVK IN SPREMEMBA DDV ZNESKA ŠE NIMAMO CENI NASLOVA
        if (document != null) {
            // Position prices are calculated before the document goes into the parameters, so the
            // preview shows current totals.
            PositionPriceCalculation.getPositionPricesForDocument(document.get_positionList(), document.get_head());
        }

        //VSTAVITEV PRINT KODE ŠE JIH NIMAMO V BAZI NASLOVA
        if ((document != null) && (document.get_head_fiscal_si() != null)) {
            // The fiscal print code is set on the document's fiscal record before printing, using
            // the certificate's tax number.
            UtilFiscalSI.setPrintCode(document.get_head_fiscal_si(), UtilFiscalSI.getFiscalCertificateTaxNumber(context), context);
        }

        //FILL PRINT PARAMS
        printParams.set_cashRegisterInfo(getCashRegisterInfo(cashRegister, db));
        printParams.set_document(document);
        printParams.set_printerInfo(printerInfo);
        printParams.set_printTemplate(printTemplateToUse);

        SendToPrinting STP = new SendToPrinting(context);
        HashMap<String, String> printPreviewEncoding = STP.getPrintPreviewEncoding(printTemplateToUse);
        // The encoding map comes from the template alone, while the preview uses the complete
        // parameters.
        String printPreview = STP.getPrintPreview(printParams, context);

        printParams.set_templateEncoding(printPreviewEncoding);
        printParams.set_printPreview(printPreview);

        return printParams;
    }

    //GET PRINTING TEST DOCUMENT*****************************************************
    public static PrintParams getTestSalePrintParams(Document document, Cash_register cashRegister, Context context) {
        // Unlike the sale version, no stored log is consulted and document must be non-null, since
        // its positions and head are read directly.
        PrintParams printParams = new PrintParams();
        PrinterInfo printerInfo = getPrinterPreferences(context);

        //PREPARE
        String printTemplate = null;
        DbComm db = new DbComm(context);
        if (printerInfo != null) {
            // The test template is used instead of the sale template, with the same empty-string
            // fallback, and position prices are calculated before the parameters are filled.
            printTemplate = db.getTestSalePrintTemplate(printerInfo);
        }

        printTemplate = printTemplate != null ? printTemplate : "";


        //IZRAČUN POSTAVK IN SPREMEMBA DDV ZNESKA, ŠE NIMAMO CENI NASLOVA
        PositionPriceCalculation.getPositionPricesForDocument(document.get_positionList(), document.get_head());

        //FILL PRINT PARAMS
        printParams.set_cashRegisterInfo(getCashRegisterInfo(cashRegister, db));
        printParams.set_document(document);
        printParams.set_printerInfo(printerInfo);
        printParams.set_printTemplate(printTemplate);

        // Same fill-then-preview order as the sale path, since the preview reads the filled
        // parameters.
        SendToPrinting STP = new SendToPrinting(context);
        HashMap<String, String> printPreviewEncoding = STP.getPrintPreviewEncoding(printTemplate);
        String printPreview = STP.getPrintPreview(printParams, context);

        printParams.set_templateEncoding(printPreviewEncoding);
        printParams.set_printPreview(printPreview);

        return printParams;
    }

    //GET PRINTING CASH REGISTER*****************************************************
    public static PrintParams getCashRegisterPrintParams(Cash_register cashRegister, Context context) {
        // Mirrors the sale path for a cash register: the stored print log comes first, then a
        // fresh build.
        PrintParams printParams;

        DbComm db = new DbComm(context);
        if (cashRegister != null) {
            Cash_register_log cashRegisterLog = db.getCashRegisterLog(cashRegister);

            // Only stored print data counts; a log without print data leads to a fresh build.
            if ((cashRegisterLog != null) && (cashRegisterLog.get_cash_register_log_print_data() != null)) {
                try {
                    String jsonString = new String(cashRegisterLog.get_cash_register_log_print_data(), "UTF-8");
                    printParams = (PrintParams) CommonFunctions.getClassFromJSON(jsonString, PrintParams.class);

                    if (printParams != null) {
                        return printParams;
                    }
                } catch (UnsupportedEncodingException ex) {
                    // An encoding failure is logged and falls through to the fresh build.
                    crashlyticsLog(ex, "getCashRegisterPrintParams");
                }
            }
        }

        //ČE NI PRINT LOGA
        printParams = new PrintParams();
        PrinterInfo printerInfo = getPrinterPreferences(context);
        String printTemplate = null;

        if (printerInfo != null) {
            // The cash register template is taken from the database for the configured printer.
            printTemplate = db.getCashRegisterPrintTemplate(printerInfo);
        }

        printTemplate = printTemplate != null ? printTemplate : "";

        //FILL PRINT PARAMS
        printParams.set_cashRegisterInfo(getCashRegisterInfo(cashRegister, db));
        printParams.set_printerInfo(printerInfo);
        printParams.set_printTemplate(printTemplate);

        SendToPrinting STP = new SendToPrinting(context);
        HashMap<String, String> printPreviewEncoding = STP.getPrintPreviewEncoding(printTemplate);
        String printPreview = STP.getPrintPreview(printParams, context);

        printParams.set_templateEncoding(printPreviewEncoding);
        printParams.set_printPreview(printPreview);

        return printParams;
    }
    //PRINTING PARAM PREPARATION**********************************************************************************

    //NETWORK UTILS***************************************************************************************
    public static boolean isNetworkAvailable(Context context) {
        // A null context gives false without touching any system service.
        boolean isAvailable = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // Connected means an active network that reports itself connected; having a network
            // that is still connecting is not enough.
            isAvailable = ((activeNetworkInfo != null) && (activeNetworkInfo.isConnected()));
        }
        return isAvailable;
    }
    //NETWORK UTILS***************************************************************************************

    //DATABASE CALLS***************************************************************************************
    public static void callFullDbUpdate(final Activity activity, BroadcastReceiver onComplete) {
        try {
            DbComm db = new DbComm(activity);
            // The tables are created first if missing, so the checks below can query them on a
            // fresh install.
            db.createNewDbIfTablesDoNotExist();

            // A full update is refused while any register is open, and the user only gets a
            // message.
            if (db.isAnyCashRegisterOpened()) {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.login_database_update_full_not_allowed_reason_opened_cash_register)
                        .setPositiveButton(R.string.ok, null).show();
            } else if (db.getAllUnsentHeadCount() > 0) {
                // It is also refused while documents remain unsent; pressing OK opens the Wi-Fi
                // settings when there is no network, so they can be sent.
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.login_database_update_full_not_allowed_reason_unsent_documents)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!isNetworkAvailable(activity)) {
                                    activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                }
                            }
                        }).show();
            } else {
                // The completion receiver is registered before the request is made, so it is
                // listening when the update finishes and broadcasts on this action.
                activity.registerReceiver(onComplete, new IntentFilter("si.GARLENO.db_update_full"));

                DbSync dbSync = new DbSync(activity);
                String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

                //PERFORM FULL DATABASE UPDATE
                dbSync.requestDatabaseFull(android_id);
            }

        } catch (Exception ex) {
            // Any failure here, including one from the database checks, is logged and swallowed,
            // so the caller gets no signal.
            CommonFunctions.crashlyticsLog(ex, "callFullDbUpdate");
        }
    }
    //DATABASE CALLS***************************************************************************************

    //ACTIVITY CALLS***************************************************************************************
    public static void callSettingsActivityForResult(Activity activity, Tracker mTracker, IFC.TARGET_PREFERENCE_FRAGMENT fragmentToShow, boolean isClearTopEnabled) {
        // Null on devices without Bluetooth, which is handled at the end.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Intent intent = new Intent(activity, SettingsActivity.class);

        if (fragmentToShow != null) {
            // Only the bill settings target opens a given fragment; any other value, or null,
            // opens the default settings screen.
            switch (fragmentToShow) {
                case BILL_SETTINGS:
                    intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivityBillFragment.class.getName());
                    break;
            }
        }

        if (isClearTopEnabled) {
            // Reuses an existing settings activity in the stack instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // Analytics event
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button")
                    .setAction("Settings Clicked")
                    .build());
        }
        // The "BluetoothOn" extra shows the adapter state and is left out when the device has no
        // adapter; every branch starts the activity with the same request code.
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                intent.putExtra("BluetoothOn", true);
                activity.startActivityForResult(intent, IFC.ACTIVITY_RESULT.PREFERENCES);
            } else {
                intent.putExtra("BluetoothOn", false);
                activity.startActivityForResult(intent, IFC.ACTIVITY_RESULT.PREFERENCES);
            }
        } else {
            activity.startActivityForResult(intent, IFC.ACTIVITY_RESULT.PREFERENCES);
        }
    }
    //ACTIVITY CALLS***************************************************************************************

    //STORE PRINTED DATA ON IMMUTABLE OBJECTS
    public static void storePrintedData(PrintParams printParams, String printDocumentType, DbComm db) {
        try {
            // Sale parameters and cash register parameters are stored through different database
            // calls; any other type string is ignored.
            if (printDocumentType.equals("PRINT_TYPE_SALE")) {
                db.storePrintedDocument(printParams);
            } else if (printDocumentType.equals("PRINT_TYPE_CASH_REGISTER")) {
                db.storePrintedCashRegister(printParams);
            }
        } catch (Exception ex) {
            // A null type also lands here, because equals on null throws and is caught.
            crashlyticsLog(ex, "storePrintedData");
        }
    }

    //LOGS**********************************************************************************************
    // The senders started last, checked when the caller passes none of its own.
    private static DocumentLogSender documentLogSender;
    /**
     * Assigned only in sendCashRegisterLogs when it starts a task, and never cleared.
     */
    private static CashRegisterLogSender cashRegisterLogSender;

    public static void sendAllLogs(Context context, DocumentLogSender documentLogSenderAsyncTask, CashRegisterLogSender cashRegisterLogSenderAsyncTask) {
        // Cash register logs are started before document logs, and a sender passed by the caller
        // takes precedence over the one stored here.
        sendCashRegisterLogs(context, cashRegisterLogSenderAsyncTask != null ? cashRegisterLogSenderAsyncTask : cashRegisterLogSender);
        sendDocumentLogs(context, documentLogSenderAsyncTask != null ? documentLogSenderAsyncTask : documentLogSender);
    }

    private static void sendCashRegisterLogs(Context context, CashRegisterLogSender senderAsyncTask) {
        DbComm db = new DbComm(context);
        LinkedList<Cash_register> notSentCashRegisterList = db.getCashRegisterListToSend();

        // A new task starts only when the given sender is not running and there is at least one
        // unsent register, so two uploads of the same list do not overlap.
        if ((senderAsyncTask == null || senderAsyncTask.getStatus() != AsyncTask.Status.RUNNING) && (notSentCashRegisterList != null && notSentCashRegisterList.size() > 0)) {
            CashRegisterLogSender sender = new CashRegisterLogSender(context);
            // Kept statically so a later call with no sender of its own can still see that this
            // one is running.
            cashRegisterLogSender = sender;
            sender.execute(notSentCashRegisterList);
        }
    }

    private static void sendDocumentLogs(Context context, DocumentLogSender senderAsyncTask) {
        DbComm db = new DbComm(context);
        LinkedList<Head> notSentHeadList = db.getHeadListToSend();

        // Same guard as for cash registers: start only when there is no running sender and at
        // least one unsent head.
        if ((senderAsyncTask == null || senderAsyncTask.getStatus() != AsyncTask.Status.RUNNING) && (notSentHeadList != null && notSentHeadList.size() > 0)) {
            DocumentLogSender sender = new DocumentLogSender(context);
            documentLogSender = sender;
            sender.execute(notSentHeadList);
        }
    }
    //LOGS**********************************************************************************************

    //STRING OPERATIONS*************************************************************************************************************************************
    public static String trimEnd(String inputString, String trimString) {
        if ((inputString != null) && (inputString.length() > 0)) {
            // Cuts at the last occurrence and drops it with everything after it, e.g. "a.b.c" with
            // "." gives "a.b"; input without the substring is returned unchanged.
            int endIndex = inputString.lastIndexOf(trimString);
            if (endIndex != -1) {
                inputString = inputString.substring(0, endIndex);
            }
        }
        return inputString;
    }

    public static String trimStart(String inputString, String trimString) {
        if ((inputString != null) && (inputString.length() > 0)) {
            // Drops everything up to and including the first occurrence, e.g. "SET_NAME" with
            // "SET_" gives "NAME".
            int startIndex = inputString.indexOf(trimString) + trimString.length();
            if (inputString.contains(trimString)) {
                inputString = inputString.substring(startIndex, inputString.length());
            }
        }
        return inputString;
    }

    //STRING OPERATIONS*************************************************************************************************************************************

    //MAPPING*********************************************************************************************************************************************
    //GET CLASS FROM CURSOR*************************
    public static Object getClassFromCursor(Cursor cursor, Class<?> targetClass, HashMap<String, Method> classMapping) {
        String methodType = "";
        String _currColumn = "";
        try {
            // The target class needs an accessible no-argument constructor.
            Object newClassInstance = targetClass.newInstance();
            // Column order follows the map's key set, so the setters are called in no fixed order.
            for (String currColumn : classMapping.keySet()) {
                //DEBUG
                _currColumn = currColumn;
                //DEBUG
                if ((currColumn.toLowerCase(Locale.ENGLISH).startsWith("id_" + targetClass.getSimpleName().toLowerCase(Locale.ENGLISH))) && (cursor.isNull(cursor.getColumnIndex(currColumn)))) {
                    // A null value in a column whose name starts with "id_" plus the lower-case
                    // class name, e.g. "id_worker" for Worker, makes the whole row map to null
                    // instead of an empty object.
                    return null;
                } else {

                    //DEBUG
                    methodType = classMapping.get(currColumn).getParameterTypes()[0].toString();
                    //DEBUG

                    if (methodType.toUpperCase().endsWith("BIGINTEGER")) {
                        // BigInteger is checked before Integer and Integer before int, since
                        // "class java.math.BigInteger" also ends with "INTEGER" and "class
                        // java.lang.Integer" also ends with "INT"; the order keeps each type in
                        // its own branch.
                        classMapping.get(currColumn).invoke(newClassInstance, (cursor.isNull(cursor.getColumnIndex(currColumn)) ? null : new BigInteger(cursor.getString(cursor.getColumnIndex(currColumn)))));
                    } else if (methodType.toUpperCase().endsWith("INTEGER")) {
                        classMapping.get(currColumn).invoke(newClassInstance, cursor.isNull(cursor.getColumnIndex(currColumn)) ? null : cursor.getInt(cursor.getColumnIndex(currColumn)));
                    } else if (methodType.toUpperCase().endsWith("INT")) {
                        // A primitive int setter cannot take null, so a null column gives 0 from
                        // getInt.
                        classMapping.get(currColumn).invoke(newClassInstance, cursor.getInt(cursor.getColumnIndex(currColumn)));
                    } else if (methodType.toUpperCase().endsWith("STRING")) {
                        classMapping.get(currColumn).invoke(newClassInstance, cursor.isNull(cursor.getColumnIndex(currColumn)) ? null : cursor.getString(cursor.getColumnIndex(currColumn)));
                    } else if (methodType.toUpperCase().endsWith("DATE")) {
                        // Dates are stored as text in "yyyy-MM-dd HH:mm:ss"; text in another
                        // layout throws ParseException, and the whole row maps to null.
                        classMapping.get(currColumn).invoke(newClassInstance, (cursor.isNull(cursor.getColumnIndex(currColumn)) ? null : (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).parse(cursor.getString(cursor.getColumnIndex(currColumn)))));
                    } else if (methodType.toUpperCase().endsWith("BIGDECIMAL")) {
                        // Decimals go through newBigDecimal, so a comma separator is accepted here
                        // as well.
                        classMapping.get(currColumn).invoke(newClassInstance, (cursor.isNull(cursor.getColumnIndex(currColumn)) ? null : newBigDecimal(cursor.getString(cursor.getColumnIndex(currColumn)))));
                    } else if (methodType.toUpperCase().equals("CLASS [B")) {
                        // "class [B" is how a byte[] parameter type prints; the blob or null is
                        // wrapped in an array so that invoke receives it as the single argument.
                        classMapping.get(currColumn).invoke(newClassInstance, new Object[]{cursor.isNull(cursor.getColumnIndex(currColumn)) ? null : cursor.getBlob(cursor.getColumnIndex(currColumn))});
                    } else {
                        // Setters of any other type, e.g. boolean, are left unset.
                        Log.i("Skipping", classMapping.get(currColumn).toString());
                    }
                }
            }
            return newClassInstance;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (Exception exNapaka) {
            exNapaka.printStackTrace();
            // Logs which column and setter type were being handled when the failure happened.
            Log.e("MAPPING", MessageFormat.format("Class fill from cursor was not successfull! (Object {0} Column {1} MethodType {2} ERROR: {3})", targetClass.getName(), _currColumn, methodType, exNapaka.toString()));
        }
        // Null covers both a failed instantiation and any failure while filling fields.
        return null;
    }
    //GET CLASS FROM CURSOR*****************************

    //GET CLASS FROM JSON********************************
    public static Object getClassFromJSON(String jsonString, Class<?> targetClass) {
        try {
            Gson gson = new Gson();
            // Any Gson parse failure gives null instead of an exception.
            return gson.fromJson(jsonString, targetClass);
        } catch (Exception exNapaka) {
            exNapaka.printStackTrace();
            Log.e("MAPPING", "Class fill from JSON was not successfull!");
        }
        return null;
    }
    //GET CLASS FROM JSON********************************

    //GET JSON FROM CLASS*******************************
    public static JSONObject getJSONFromClass(Object instance) {
        JSONObject retJson = new JSONObject();
        // instance must be non-null, since its class is read before the try.
        Class<?> sourceClass = instance.getClass();

        try {
            // Only getters declared on the class itself are used; inherited ones are not included.
            ArrayList<Method> allGetters = findGetters(sourceClass);

            for (Method currMethod : allGetters) {
                // The type names checked below look like "int", "boolean", "class
                // java.lang.String" or "class [B".
                String methodType = currMethod.getGenericReturnType().toString();

                if (methodType.toUpperCase().equals("INT") || methodType.toUpperCase().endsWith("INTEGER")
                        || methodType.toUpperCase().endsWith("STRING") || methodType.toUpperCase().endsWith("BIGDECIMAL")) {
                    // The key is the method name with the leading "get" removed, e.g. get_head_id
                    // gives "_head_id"; getters named "is_..." have no "get" and keep their full
                    // name.
                    retJson.put(trimStart(currMethod.getName(), "get"), currMethod.invoke(instance));
                } else if (methodType.toUpperCase().endsWith("DATE")) {
                    // Dates are written in the same "yyyy-MM-dd HH:mm:ss" layout that
                    // getClassFromCursor parses.
                    retJson.put(trimStart(currMethod.getName(), "get"), (currMethod.invoke(instance) == null) ? null : (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(currMethod.invoke(instance)));
                } else if (methodType.toUpperCase().equals("CLASS [B")) {
                    // Byte arrays become Base64 on one line because of NO_WRAP.
                    retJson.put(trimStart(currMethod.getName(), "get"), (currMethod.invoke(instance) == null) ? null :
                            Base64.encodeToString((byte[]) currMethod.invoke(instance), Base64.NO_WRAP));
                } else if (methodType.toUpperCase().equals("BOOLEAN")) {
                    // Only primitive boolean getters match; their values are written as "1" or
                    // "0", and Boolean wrappers are skipped.
                    retJson.put(trimStart(currMethod.getName(), "get"), ((boolean) currMethod.invoke(instance) ? "1" : "0"));
                } else {
                    Log.i("Skipping", currMethod.getName());
                }
            }
            return retJson;

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("MAPPING", MessageFormat.format("JSON fill from Class was not successfull! (Object {0})", sourceClass.getName()));
        }

        // Null when a getter fails or JSON rejects a value.
        return null;
    }
    //GET JSON FROM CLASS*******************************

    //CAPITALIZE STRING****************************
    public static String capitalizeFirstLetter(String original) {
        // Upper-cases only the first character, e.g. "abc" gives "Abc"; an empty string is
        // returned as is.
        return original.length() == 0 ? original : original.substring(0, 1).toUpperCase() + original.substring(1);
    }
    //CAPITALIZE STRING****************************

    //GET MAPPINGS*************************************
    public static HashMap<String, Method> getTableToClassMapping(Cursor cursor, Class<?> targetClass) {
        // Collects the cursor's column names once, before matching them against setters.
        ArrayList<String> headColumns = new ArrayList<String>();
        for (int n = 0; n < cursor.getColumnCount(); n++) {
            headColumns.add(cursor.getColumnName(n));
        }
        HashMap<String, Method> classFields = new HashMap<String, Method>();
        ArrayList<Method> allSetters = findSetters(targetClass);

        for (Method currMethod : allSetters) {
            // Setter names are upper-cased, so matching ignores case on both sides.
            classFields.put(currMethod.getName().toUpperCase(), currMethod);
        }

        HashMap<String, Method> columnToClass = new HashMap<String, Method>();
        for (String currColumn : headColumns) {
            for (String currField : classFields.keySet()) {
                // set_head_id_customer becomes "HEAD_ID_CUSTOMER" and matches a column
                // "head_id_customer"; columns with no matching setter are left out of the map.
                if (trimStart(currField, "SET_").equals(currColumn.toUpperCase())) {
                    columnToClass.put(currColumn, classFields.get(currField));
                }
            }
        }

        return columnToClass;
    }
    //GET MAPPINGS*************************************

    public static ArrayList<Method> findGetters(Class<?> clazz) {
        ArrayList<Method> list = new ArrayList<Method>();
        // getDeclaredMethods covers public, protected and private methods of this class only, and
        // the getter check keeps only the public ones.
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            if (isGetter(method)) list.add(method);
        }
        return list;
    }

    private static ArrayList<Method> findSetters(Class<?> clazz) {
        ArrayList<Method> list = new ArrayList<Method>();
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            if (isSetter(method)) list.add(method);
        }
        return list;
    }

    //GETTER CHECK************************
    public static boolean isGetter(Method method) {
        // A getter is public, takes no parameters, and is either "get_..." with a non-void return
        // type or "is_..." returning primitive boolean.
        if (!Modifier.isPublic(method.getModifiers()))
            return false;
        if (method.getParameterTypes().length != 0)
            return false;
        if (
                (method.getName().startsWith("get_") && !method.getReturnType().equals(void.class))
                        || (method.getName().startsWith("is_") && method.getReturnType().equals(boolean.class))
        )
            return true;
        else
            return false;
    }
    //GETTER CHECK************************

    //SETTER CHECK*********************************
    public static boolean isSetter(Method method) {
        // A setter is public, returns void, takes exactly one parameter and is named "set_...".
        if (!Modifier.isPublic(method.getModifiers()))
            return false;
        if (!method.getReturnType().equals(void.class))
            return false;
        if (method.getParameterTypes().length != 1)
            return false;
        if (method.getName().startsWith("set_"))
            return true;
        else
            return false;
    }
    //SETTER CHECK*********************************
    //MAPPING*********************************************************************************************************************************************

    //CRASHLYTICS********************************************************************************
    public static void crashlyticsLog(Exception e, String tag) {
        // The exception is reported to Crashlytics before it is written to the local log.
        Crashlytics.getInstance().core.logException(e);

        if (tag == null) {
            tag = "";
        }

        // The tag is kept to 23 characters, the length that older Android versions accept for log
        // tags; a null message falls back to the exception's string form.
        Log.e(((tag.length() > 23) ? tag.substring(0, 23) : tag), (e.getMessage() == null) ? String.valueOf(e) : e.getMessage());
    }

    public static String getExceptionMessage(Exception ex) {
        // A null exception gives an empty string, and a missing message gives the exception's
        // string form.
        if (ex == null) {
            return "";
        } else {
            return (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
        }
    }
    //CRASHLYTICS********************************************************************************

    //SETTINGS NAME LOOKUP*************************
    public static String getSettingNameFromObject(Object setting) {
        try {
            for (Field field : IFC.SETTING.class.getDeclaredFields()) {
                // Returns the name of the first declared field of IFC.SETTING whose value read
                // through setting equals setting.
                if (field.get(setting).equals(setting)) {
                    return field.getName();
                }
            }
        } catch (Exception ex) {
            crashlyticsLog(ex, "getSettingNameFromObject");
        }
        // Empty when no field matches or the lookup throws.
        return "";
    }
    //SETTINGS NAME LOOKUP*************************
}
