/*
 * Reads and writes the app's SQLite data for documents, cash registers, logs, settings and print
 * templates through the one DatabaseHelper connection. Reads go through rawQuery, and
 * CommonFunctions maps the columns to domain objects by reflection. Writes build ContentValues
 * with BigDecimals as plain strings and dates as IFC.DATE_MASK_SQL_STRING text. Changes that touch
 * several rows, such as closing a document, creating a storno, deleting a head or closing a
 * register, run in one transaction. A sale head starts ACTIVE, gets its number and becomes CLOSED
 * in closeDocument, is later returned for sending while still CLOSED, and counts toward register
 * totals when CLOSED or SENT.
 */
package si.garleno.mobospos.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Cash_register_log;
import si.garleno.mobospos.Domain.Customer;
import si.garleno.mobospos.Domain.Document;
import si.garleno.mobospos.Domain.Document_log;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.Head_fiscal_si;
import si.garleno.mobospos.Domain.Head_payment;
import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.Domain.Head_storno;
import si.garleno.mobospos.Domain.Payment_method;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.Domain.PrinterInfo;
import si.garleno.mobospos.Domain.Product;
import si.garleno.mobospos.Domain.Product_category;
import si.garleno.mobospos.Domain.Product_unit;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.FiscalSI.FiscalSchemaSI;
import si.garleno.mobospos.FiscalSI.UtilFiscalSI;
import si.garleno.mobospos.PriceCalculation.PositionPriceCalculation;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.IFC;

/**
 * Local database access for the app's screens: documents (heads, positions, payments, storno,
 * fiscal rows), cash registers, logs, settings and print templates. Failures are logged through
 * CommonFunctions.crashlyticsLog and reported as false, null or -1, as DbSync does.
 */
public class DbComm {
    /**
     * Template names are matched case-insensitively by getPrintTemplate and are also the names the
     * demo content gives its templates.
     */
    static final String TEMPLATE_SALE = "SALE";
    static final String TEMPLATE_TEST_SALE = "TEST_SALE";
    static final String TEMPLATE_CASH_REGISTER = "CASH_REGISTER";
    /**
     * Holds two placeholders, which closedOrSentArgs fills after the query's first argument.
     */
    private static final String HEAD_CLOSED_OR_SENT = " head_id_head_status IN (?, ?) ";
    /**
     * Upper bound on the number of distinct products that getGroupedProductsRecent returns.
     */
    private static final int RECENT_PRODUCTS_LIMIT = 20;

    /**
     * Used for the database helper, which itself keeps only the application context, and for
     * shared preferences, string resources and the device id.
     */
    Context _context;

    public DbComm(Context context) {
        _context = context;
    }

    //region helpers
    private SQLiteDatabase getDb() {
        // Each call returns the singleton's connection; getWritableDatabase hands back the already
        // open database after the first call.
        return DatabaseHelper.getInstance(_context).getWritableDatabase();
    }

    static String dateToString(Date date) {
        // Locale.US keeps the digits and any month names the same whatever the device's locale, so
        // stored dates read back the same on every device.
        return (date == null) ? null : new SimpleDateFormat(IFC.DATE_MASK_SQL_STRING, Locale.US).format(date);
    }

    private static String dec(BigDecimal value) {
        // toPlainString never uses exponent notation, so new BigDecimal("1E+2") is stored as "100"
        // rather than "1E+2".
        return (value == null) ? null : value.toPlainString();
    }

    private static BigDecimal zeroIfNull(BigDecimal value) {
        return (value == null) ? BigDecimal.ZERO : value;
    }

    private static String[] closedOrSentArgs(String first) {
        // The argument order must match the query: first the caller's value, then CLOSED and SENT
        // for the two placeholders of HEAD_CLOSED_OR_SENT. For register 7 this gives {"7", CLOSED,
        // SENT}.
        return new String[]{first, String.valueOf(IFC.HEAD_STATUS.CLOSED), String.valueOf(IFC.HEAD_STATUS.SENT)};
    }

    private void closeCursor(Cursor cursor) {
        // Every query method closes its cursor in finally through this, even when rawQuery failed
        // and the cursor is still null.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** Maps every row of the query to targetClass through CommonFunctions.getClassFromCursor. */
    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> getList(String query, String[] args, Class<T> targetClass, String tag) {
        // On an exception the rows mapped so far are returned, so a failure can give a partial
        // list and not only an empty one.
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(query, args);
            // The column-to-setter mapping is worked out once from the cursor's columns and reused
            // for every row.
            HashMap<String, java.lang.reflect.Method> mapping = CommonFunctions.getTableToClassMapping(cursor, targetClass);
            while (cursor.moveToNext()) {
                T item = (T) CommonFunctions.getClassFromCursor(cursor, targetClass, mapping);
                // A row that getClassFromCursor cannot turn into an object is dropped, not added
                // as null.
                if (item != null) {
                    list.add(item);
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, tag);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    private <T> T getFirst(String query, String[] args, Class<T> targetClass, String tag) {
        // Maps every row and keeps the first, so queries that need only one row add LIMIT 1
        // themselves.
        List<T> list = getList(query, args, targetClass, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    /** First column of the first row as int, or defaultValue for no row or NULL. */
    private int getInt(String query, String[] args, int defaultValue, String tag) {
        // Three outcomes: the value, defaultValue when there is no row or the value is NULL, and
        // -1 when the query throws. COUNT(*) always gives a row, so its default never applies,
        // while MAX over no rows gives NULL and so the default.
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(query, args);
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, tag);
            return -1;
        } finally {
            closeCursor(cursor);
        }
        return defaultValue;
    }

    private String getSettingString(String idSetting) {
        // Same pattern as getInt, but an error also gives null, so a failing query and a missing
        // setting look the same to the caller.
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("SELECT setting_string_value FROM setting WHERE id_setting = ?", new String[]{idSetting});
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getSettingString");
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    private int getSettingInteger(String idSetting, int defaultValue) {
        // A missing row or a NULL integer gives defaultValue, and a failed query gives -1.
        return getInt("SELECT setting_integer_value FROM setting WHERE id_setting = ?", new String[]{idSetting}, defaultValue, "getSettingInteger");
    }
    //endregion

    //region schema and settings
    public void createNewDbIfTablesDoNotExist() {
        try {
            // Every statement uses IF NOT EXISTS or INSERT OR IGNORE, so calling this on a
            // database that is already set up changes nothing.
            DatabaseHelper.getInstance(_context).createNewDb(getDb());
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "createNewDbIfTablesDoNotExist");
        }
    }

    public void generateDefaultSettings() {
        try {
            // Errors are only logged. A failure partway leaves the settings written so far, as no
            // transaction is used here.
            writeDefaultSettings(getDb());
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "generateDefaultSettings");
        }
    }

    /**
     * One row per annotated IFC.SETTING field, named by the field. RETAIN_VALUE keeps an existing
     * row, OVERWRITE replaces it.
     */
    static void writeDefaultSettings(SQLiteDatabase db) throws IllegalAccessException {
        // Fields without the retention annotation are skipped. Each annotated field writes its own
        // row, so the order of getDeclaredFields does not matter.
        for (Field field : IFC.SETTING.class.getDeclaredFields()) {
            IFC.CustomRetentionAnnotation retention = field.getAnnotation(IFC.CustomRetentionAnnotation.class);
            if (retention == null) {
                continue;
            }
            // get(null) reads the field as a static value.
            Object value = field.get(null);
            ContentValues contentValues = new ContentValues();
            contentValues.put("id_setting", field.getName());
            // The type of the value picks the column: Integer goes to the integer column,
            // BigDecimal to the decimal text column, and anything else goes through String.valueOf
            // to the string column.
            if (value instanceof Integer) {
                contentValues.put("setting_integer_value", (Integer) value);
            } else if (value instanceof BigDecimal) {
                contentValues.put("setting_decimal_value", ((BigDecimal) value).toPlainString());
            } else {
                contentValues.put("setting_string_value", String.valueOf(value));
            }
            // id_setting is the primary key. OVERWRITE replaces the stored row with the default,
            // and RETAIN_VALUE skips the insert when a row with that name already exists.
            db.insertWithOnConflict("setting", null, contentValues,
                    retention.value() == IFC.SETTINGS_UPGRADE_RETENTION.OVERWRITE ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public String getCompanyName() {
        // The seller values come from the setting table; each returns null when the row is missing
        // or the query fails.
        return getSettingString(DBConst.PosSettings.SELLER.COMPANY_NAME);
    }

    public String getCompanyAddress() {
        return getSettingString(DBConst.PosSettings.SELLER.COMPANY_ADDRESS);
    }

    public String getCompanyPost() {
        return getSettingString(DBConst.PosSettings.SELLER.COMPANY_POST);
    }

    public String getCompanyCity() {
        return getSettingString(DBConst.PosSettings.SELLER.COMPANY_CITY);
    }

    /** The server's invoice header rows, or the local default header when those are empty. */
    public String getCustomUpperSalePrintText() {
        // An empty or missing server value falls back to PRINTING_HEADER_TEXT, for example when
        // the company has no invoice rows configured.
        String text = getSettingString(DBConst.PosSettings.SELLER.COMPANY_INVOICE_UP_ROWS);
        return (text == null || text.isEmpty()) ? getSettingString("PRINTING_HEADER_TEXT") : text;
    }

    public String getCustomBottomSalePrintText() {
        // Same fallback as the header, with PRINTING_FOOTER_TEXT.
        String text = getSettingString(DBConst.PosSettings.SELLER.COMPANY_INVOICE_BO_ROWS);
        return (text == null || text.isEmpty()) ? getSettingString("PRINTING_FOOTER_TEXT") : text;
    }
    //endregion

    //region workers, customers, payment methods
    public List<Worker> getWorkersForTerminal() {
        // All workers, ordered by name; there is no per-terminal filter in the query.
        return getList("SELECT * FROM worker ORDER BY worker_name", null, Worker.class, "getWorkersForTerminal");
    }

    public Worker getWorkerById(Integer idWorker) {
        // A null id returns null without querying.
        if (idWorker == null) {
            return null;
        }
        return getFirst("SELECT * FROM worker WHERE id_worker = ?", new String[]{String.valueOf(idWorker)}, Worker.class, "getWorkerById");
    }

    public List<Customer> getCustomers() {
        return getList("SELECT * FROM customer ORDER BY customer_name", null, Customer.class, "getCustomers");
    }

    public Customer getCustomerById(Integer idCustomer) {
        if (idCustomer == null) {
            return null;
        }
        return getFirst("SELECT * FROM customer WHERE id_customer = ?", new String[]{String.valueOf(idCustomer)}, Customer.class, "getCustomerById");
    }

    /** Inserts a new local customer; SQLite assigns the id, which is set on the object. */
    public boolean insertCustomer(Customer customer) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("customer_name", customer.get_customer_name());
            contentValues.put("customer_tax_number", customer.get_customer_tax_number());
            contentValues.put("customer_address", customer.get_customer_address());
            contentValues.put("customer_phone_number", customer.get_customer_phone_number());
            contentValues.put("customer_email", customer.get_customer_email());
            contentValues.put("customer_city", customer.get_customer_city());
            contentValues.put("customer_post_number", customer.get_customer_post_number());
            contentValues.put("customer_country", customer.get_customer_country());

            // insertOrThrow throws instead of returning -1, so any failure reaches the catch and
            // gives false. The rowid is narrowed to int before it is stored.
            long rowId = getDb().insertOrThrow("customer", null, contentValues);
            customer.set_id_customer((int) rowId);
            return true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertCustomer");
        }
        return false;
    }

    public List<Payment_method> getPaymentMethods() {
        // Ordered by id.
        return getList("SELECT * FROM payment_method ORDER BY id_payment_method", null, Payment_method.class, "getPaymentMethods");
    }
    //endregion

    //region products
    public HashMap<Product_category, List<Product>> getGroupedProducts() {
        // An empty WHERE clause gives all products.
        return getGroupedProducts("", null);
    }

    /** Only the products of the most recently created positions. */
    public HashMap<Product_category, List<Product>> getGroupedProductsRecent() {
        // The subquery keeps each product once with the time of its latest position and takes the
        // RECENT_PRODUCTS_LIMIT most recent. The outer query still orders the result by product
        // name, not by recency.
        return getGroupedProducts(" WHERE id_product IN (SELECT head_position_id_product FROM head_position "
                + " GROUP BY head_position_id_product ORDER BY MAX(head_position_creation_dt) DESC LIMIT " + RECENT_PRODUCTS_LIMIT + ") ", null);
    }

    /**
     * Products with unit and category objects, grouped under one shared category instance per id.
     * Products without a known category go under the "no category" entry.
     */
    private HashMap<Product_category, List<Product>> getGroupedProducts(String whereClause, String[] args) {
        HashMap<Product_category, List<Product>> groupedProducts = new HashMap<Product_category, List<Product>>();
        // Keyed by category id so that all products of one category share one Product_category
        // object. That object is also the key in groupedProducts, so lookups there find the same
        // instance.
        Map<Integer, Product_category> categories = new HashMap<Integer, Product_category>();
        Cursor cursor = null;
        try {
            // LEFT JOINs keep products that have no unit or category. Each row holds the columns
            // of all three tables, and each class's mapping picks its own columns.
            String query = "SELECT product.*, product_unit.*, product_category.* FROM product "
                    + " LEFT JOIN product_unit ON product_id_product_unit = id_product_unit "
                    + " LEFT JOIN product_category ON product_id_product_category = id_product_category "
                    + whereClause + " ORDER BY product_name";
            cursor = getDb().rawQuery(query, args);
            HashMap<String, java.lang.reflect.Method> productMap = CommonFunctions.getTableToClassMapping(cursor, Product.class);
            HashMap<String, java.lang.reflect.Method> unitMap = CommonFunctions.getTableToClassMapping(cursor, Product_unit.class);
            HashMap<String, java.lang.reflect.Method> categoryMap = CommonFunctions.getTableToClassMapping(cursor, Product_category.class);
            while (cursor.moveToNext()) {
                Product product = (Product) CommonFunctions.getClassFromCursor(cursor, Product.class, productMap);
                if (product == null) {
                    continue;
                }
                // The unit is taken from the same row; it may be null when the join found nothing.
                product.set_product_unit((Product_unit) CommonFunctions.getClassFromCursor(cursor, Product_unit.class, unitMap));

                Product_category category = (Product_category) CommonFunctions.getClassFromCursor(cursor, Product_category.class, categoryMap);
                // Products whose category is not found share the ID_NO_CATEGORY entry.
                int idCategory = (category == null) ? IFC.PRODUCT_CATEGORY.ID_NO_CATEGORY : category.get_id_product_category();
                if (!categories.containsKey(idCategory)) {
                    // The first product of each category decides the shared instance. The
                    // placeholder category gets its name from a string resource.
                    if (category == null) {
                        category = new Product_category();
                        category.set_id_product_category(IFC.PRODUCT_CATEGORY.ID_NO_CATEGORY);
                        category.set_product_category_name(_context.getString(R.string.no_product_category_name));
                    } else if (category.get_product_category_name() == null) {
                        // A category without a name gets an empty one, so display code never
                        // receives null for it.
                        category.set_product_category_name("");
                    }
                    categories.put(idCategory, category);
                    groupedProducts.put(category, new ArrayList<Product>());
                }
                // Fetched again so that later products get the instance stored first, not the new
                // object read from their own row.
                category = categories.get(idCategory);
                product.set_product_category(category);
                groupedProducts.get(category).add(product);
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getGroupedProducts");
        } finally {
            closeCursor(cursor);
        }
        return groupedProducts;
    }
    //endregion

    //region heads
    private ContentValues getHeadContentValues(Head head) {
        // Insert and update share these values so that both write the same columns. id_head is
        // left out, so an insert lets SQLite assign it and an update never changes it.
        ContentValues contentValues = new ContentValues();
        contentValues.put("head_number", head.get_head_number());
        contentValues.put("head_id_head_type", head.get_head_id_head_type());
        contentValues.put("head_id_head_status", head.get_head_id_head_status());
        contentValues.put("head_id_customer", head.get_head_id_customer());
        contentValues.put("head_id_worker", head.get_head_id_worker());
        contentValues.put("head_id_cash_register", head.get_head_id_cash_register());
        contentValues.put("head_discount", dec(head.get_head_discount()));
        contentValues.put("head_price_total", dec(head.get_head_price_total()));
        contentValues.put("head_note", head.get_head_note());
        contentValues.put("head_creation_dt", dateToString(head.get_head_creation_dt()));
        contentValues.put("head_change_dt", dateToString(head.get_head_change_dt()));
        contentValues.put("head_last_print_dt", dateToString(head.get_head_last_print_dt()));
        contentValues.put("head_print_counter", head.get_head_print_counter());
        contentValues.put("head_longitude", head.get_head_longitude());
        contentValues.put("head_latitude", head.get_head_latitude());
        return contentValues;
    }

    private void insertHead(SQLiteDatabase db, Head head) {
        long rowId = db.insertOrThrow("head", null, getHeadContentValues(head));
        // The new id is written back so the caller can attach positions and payments to the head.
        head.set_id_head((int) rowId);
    }

    private boolean updateHeadRow(SQLiteDatabase db, Head head) {
        // True only when exactly the row with this id changed; an unknown id gives false.
        return db.update("head", getHeadContentValues(head), "id_head = ?", new String[]{String.valueOf(head.get_id_head())}) == 1;
    }

    public Head getLastSaleOpenedHead() {
        // The newest ACTIVE sale head of any register, by id.
        return getFirst("SELECT * FROM head WHERE head_id_head_type = ? AND head_id_head_status = ? ORDER BY id_head DESC LIMIT 1",
                new String[]{String.valueOf(IFC.HEAD_TYPE.SALE), String.valueOf(IFC.HEAD_STATUS.ACTIVE)}, Head.class, "getLastSaleOpenedHead");
    }

    public Head createAndInsertNewSaleHead(Worker worker, Cash_register cashRegister) {
        try {
            Head head = new Head();
            Date now = Calendar.getInstance().getTime();
            head.set_head_id_head_type(IFC.HEAD_TYPE.SALE);
            head.set_head_id_head_status(IFC.HEAD_STATUS.ACTIVE);
            // Without a worker or register the id stored is 0, not NULL.
            head.set_head_id_worker(worker == null ? 0 : worker.get_id_worker());
            head.set_head_id_cash_register(cashRegister == null ? 0 : cashRegister.get_id_cash_register());
            head.set_head_creation_dt(now);
            head.set_head_change_dt(now);
            insertHead(getDb(), head);
            return head;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "createAndInsertNewSaleHead");
        }
        return null;
    }

    public Head getPreviousHead(Head head) {
        // Browses the ACTIVE sale heads of the same register: the nearest smaller id here and the
        // nearest larger id in getNextHead. null means there is no such head.
        return getFirst("SELECT * FROM head WHERE head_id_head_type = ? AND head_id_head_status = ? AND head_id_cash_register = ? AND id_head < ? ORDER BY id_head DESC LIMIT 1",
                openHeadArgs(head), Head.class, "getPreviousHead");
    }

    public Head getNextHead(Head head) {
        return getFirst("SELECT * FROM head WHERE head_id_head_type = ? AND head_id_head_status = ? AND head_id_cash_register = ? AND id_head > ? ORDER BY id_head LIMIT 1",
                openHeadArgs(head), Head.class, "getNextHead");
    }

    private String[] openHeadArgs(Head head) {
        // The order matches the placeholders of both queries: type, status, register, then this
        // head's id.
        return new String[]{String.valueOf(IFC.HEAD_TYPE.SALE), String.valueOf(IFC.HEAD_STATUS.ACTIVE),
                String.valueOf(head.get_head_id_cash_register()), String.valueOf(head.get_id_head())};
    }

    /** 1-based position of the head among the open heads (of the register, when given). */
    public int getCurrentOpenedHeadNumber(Head head, Cash_register cashRegister) {
        // A null head gives 0 without querying.
        if (head == null) {
            return 0;
        }
        if (cashRegister == null) {
            // Counts the ACTIVE heads up to and including this id. With ACTIVE heads 3, 5 and 9,
            // head 5 gives 2.
            return getInt("SELECT COUNT(*) FROM head WHERE head_id_head_status = ? AND id_head <= ?",
                    new String[]{String.valueOf(IFC.HEAD_STATUS.ACTIVE), String.valueOf(head.get_id_head())}, 0, "getCurrentOpenedHeadNumber");
        }
        // With a register, only that register's ACTIVE heads are counted, so the same head can get
        // a smaller number than in the branch above.
        return getInt("SELECT COUNT(*) FROM head WHERE head_id_head_status = ? AND head_id_cash_register = ? AND id_head <= ?",
                new String[]{String.valueOf(IFC.HEAD_STATUS.ACTIVE), String.valueOf(cashRegister.get_id_cash_register()), String.valueOf(head.get_id_head())}, 0, "getCurrentOpenedHeadNumber");
    }

    public int getAllOpenedHeadCount(Cash_register cashRegister) {
        if (cashRegister == null) {
            // The counts cover ACTIVE heads of every type, not only sales.
            return getInt("SELECT COUNT(*) FROM head WHERE head_id_head_status = ?",
                    new String[]{String.valueOf(IFC.HEAD_STATUS.ACTIVE)}, 0, "getAllOpenedHeadCount");
        }
        return getInt("SELECT COUNT(*) FROM head WHERE head_id_head_status = ? AND head_id_cash_register = ?",
                new String[]{String.valueOf(IFC.HEAD_STATUS.ACTIVE), String.valueOf(cashRegister.get_id_cash_register())}, 0, "getAllOpenedHeadCount");
    }

    public int getAllUnsentHeadCount() {
        // CLOSED heads are the ones not yet sent; a sent head has status SENT and drops out of
        // this count.
        return getInt("SELECT COUNT(*) FROM head WHERE head_id_head_status = ?",
                new String[]{String.valueOf(IFC.HEAD_STATUS.CLOSED)}, 0, "getAllUnsentHeadCount");
    }

    /** Deletes the open heads that have no positions, with their payments. */
    public void cleanEmptyBills() {
        SQLiteDatabase db = null;
        try {
            db = getDb();
            // The subquery finds the ACTIVE heads that have no position rows.
            String emptyHeads = "SELECT id_head FROM head WHERE head_id_head_status = ? AND NOT EXISTS "
                    + " (SELECT 1 FROM head_position WHERE head_position_id_head = id_head)";
            String[] args = new String[]{String.valueOf(IFC.HEAD_STATUS.ACTIVE)};
            db.beginTransaction();
            // Payments go first because the subquery finds them through their head rows; deleting
            // the heads first would leave those payments behind. The transaction keeps both
            // deletes together.
            db.delete("head_payment", "head_payment_id_head IN (" + emptyHeads + ")", args);
            db.delete("head", "id_head IN (" + emptyHeads + ")", args);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "cleanEmptyBills");
        } finally {
            // inTransaction is checked because getDb or the subquery setup may throw before
            // beginTransaction ran.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    public boolean updateHead(Head head) {
        try {
            // The change time is set on the object first, so the row written below carries it.
            head.set_head_change_dt(Calendar.getInstance().getTime());
            return updateHeadRow(getDb(), head);
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateHead");
        }
        return false;
    }

    public boolean updateHeadStatus(Head head, int status) {
        try {
            Date now = Calendar.getInstance().getTime();
            ContentValues contentValues = new ContentValues();
            contentValues.put("head_id_head_status", status);
            contentValues.put("head_change_dt", dateToString(now));
            // The object gets the new status and time only after exactly one row has changed.
            if (getDb().update("head", contentValues, "id_head = ?", new String[]{String.valueOf(head.get_id_head())}) == 1) {
                head.set_head_id_head_status(status);
                head.set_head_change_dt(now);
                return true;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateHeadStatus");
        }
        return false;
    }

    public boolean updateHeadGpsLocation(Head head, Location location) {
        try {
            // Coordinates are stored as text from String.valueOf of the doubles. The object is
            // updated even when the row update fails.
            head.set_head_longitude(String.valueOf(location.getLongitude()));
            head.set_head_latitude(String.valueOf(location.getLatitude()));
            ContentValues contentValues = new ContentValues();
            contentValues.put("head_longitude", head.get_head_longitude());
            contentValues.put("head_latitude", head.get_head_latitude());
            return getDb().update("head", contentValues, "id_head = ?", new String[]{String.valueOf(head.get_id_head())}) == 1;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateHeadGpsLocation");
        }
        return false;
    }

    /** Raises the print counter and stamps the print time, on the row and on the passed head. */
    public boolean updateHeadPrintCount(Head head) {
        try {
            Date now = Calendar.getInstance().getTime();
            // A null counter counts as 0, so null becomes 1 and 1 becomes 2.
            head.set_head_print_counter((head.get_head_print_counter() == null ? 0 : head.get_head_print_counter()) + 1);
            head.set_head_last_print_dt(now);
            // The change time is filled only when missing; printing does not otherwise count as a
            // change.
            if (head.get_head_change_dt() == null) {
                head.set_head_change_dt(now);
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("head_print_counter", head.get_head_print_counter());
            contentValues.put("head_last_print_dt", dateToString(now));
            contentValues.put("head_change_dt", dateToString(head.get_head_change_dt()));
            return getDb().update("head", contentValues, "id_head = ?", new String[]{String.valueOf(head.get_id_head())}) == 1;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateHeadPrintCount");
        }
        return false;
    }

    /** Moves every position's discount by the change of the head discount (old head discount still on head). */
    public boolean updateHeadPositionsDiscount(Head head, BigDecimal newDiscount) {
        SQLiteDatabase db = null;
        try {
            // The difference is applied, not the new value. With an old head discount of 5 and a
            // new one of 8, change is 3 and setPositionDiscount gets 3 for every position. The
            // head's own discount is not written here.
            BigDecimal change = zeroIfNull(newDiscount).subtract(zeroIfNull(head.get_head_discount()));
            db = getDb();
            db.beginTransaction();
            // getHeadPositions reads through the same connection, so it runs inside this
            // transaction.
            for (Head_position position : getHeadPositions(head)) {
                CommonFunctions.setPositionDiscount(position, change);
                if (!updateHeadPositionRow(db, position)) {
                    // Throwing makes the finally block end the transaction without success, which
                    // rolls back every position already changed.
                    throw new Exception("Head position not updated");
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateHeadPositionsDiscount");
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return false;
    }

    public boolean deleteHead(Head head) {
        SQLiteDatabase db = null;
        try {
            String[] args = new String[]{String.valueOf(head.get_id_head())};
            db = getDb();
            db.beginTransaction();
            // Positions, payments and fiscal rows are removed with their head in one transaction.
            // True only when the head row itself existed.
            db.delete("head_position", "head_position_id_head = ?", args);
            db.delete("head_payment", "head_payment_id_head = ?", args);
            db.delete("head_fiscal_si", "head_fiscal_si_id_head = ?", args);
            int deleted = db.delete("head", "id_head = ?", args);
            db.setTransactionSuccessful();
            return deleted == 1;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "deleteHead");
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return false;
    }

    /**
     * Next document number: last used + DOCUMENT_NUMBERING_STEP. Without fiscalisation it is
     * committed by the caller at once; with it, updateDocumentNumber commits after FURS accepts.
     */
    private int getNextDocumentNumber() {
        // The last number comes from shared preferences, not from the head table. With last 41 and
        // no DOCUMENT_NUMBERING_STEP row, the step is 1 and the result is 42.
        return CommonFunctions.getLastUsedDocumentNumberFromSharedPreferences(_context) + getSettingInteger("DOCUMENT_NUMBERING_STEP", 1);
    }

    private void commitDocumentNumber(Head head, int number) {
        // With fiscalisation the number only goes into the head's fiscal identifier, together with
        // the business premise and the device number, and the preference keeps its old value.
        // Without it, the preference moves to this number at once.
        if (CommonFunctions.isFiscalSloEnabled(_context)) {
            FiscalSchemaSI.IdentifierType identifier = new FiscalSchemaSI.IdentifierType();
            identifier.BusinessPremiseID = UtilFiscalSI.getBusinessPremiseId(_context);
            identifier.ElectronicDeviceID = String.valueOf(CommonFunctions.getDeviceConsecutiveNumber(_context));
            identifier.InvoiceNumber = String.valueOf(number);
            head.set_fiscal_si_identifier(identifier);
        } else {
            CommonFunctions.setLastUsedDocumentNumberInSharedPreferences(_context, number);
        }
    }

    private void insertHeadPayment(SQLiteDatabase db, Head_payment payment) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("head_payment_id_head", payment.get_head_payment_id_head());
        contentValues.put("head_payment_id_payment_method", payment.get_head_payment_id_payment_method());
        contentValues.put("head_payment_amount_received", dec(payment.get_head_payment_amount_received()));
        contentValues.put("head_payment_amount_paid", dec(payment.get_head_payment_amount_paid()));
        long rowId = db.insertOrThrow("head_payment", null, contentValues);
        // The new id is set on the passed payment so the caller's objects match the rows.
        payment.set_id_head_payment((int) rowId);
    }

    /**
     * Stores the payments, gives the head its number and closes it, all in one transaction.
     * Returns the number, or null on failure.
     */
    public String closeDocument(Head head, List<Head_payment> payments) {
        // null payments returns null without touching the head. An empty list closes the head with
        // no payment rows.
        if (payments == null) {
            return null;
        }
        SQLiteDatabase db = null;
        try {
            db = getDb();
            // The number is computed before the transaction, and nothing is reserved until
            // commitDocumentNumber runs.
            int number = getNextDocumentNumber();
            db.beginTransaction();
            for (Head_payment payment : payments) {
                // Every payment is bound to this head, overwriting any head id it had.
                payment.set_head_payment_id_head(head.get_id_head());
                insertHeadPayment(db, payment);
            }
            head.set_head_number(String.valueOf(number));
            head.set_head_id_head_status(IFC.HEAD_STATUS.CLOSED);
            head.set_head_change_dt(Calendar.getInstance().getTime());
            // A head row that was not updated throws, which rolls back the payments inserted
            // above.
            if (!updateHeadRow(db, head)) {
                throw new Exception("Head not closed");
            }
            db.setTransactionSuccessful();
            // The transaction is committed here so that the preference or fiscal identifier is set
            // only after the rows are stored. The finally block then finds no open transaction.
            db.endTransaction();
            commitDocumentNumber(head, number);
            return head.get_head_number();
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "closeDocument");
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        // After a failure the in-memory head is set back to ACTIVE without a number, to match the
        // rolled-back row. Its change time keeps the new value.
        head.set_head_number(null);
        head.set_head_id_head_status(IFC.HEAD_STATUS.ACTIVE);
        return null;
    }

    /** Undoes the number closeDocument gave the head (after a fiscal error). */
    public boolean undoHeadPaymentInfo(Head head) {
        try {
            // Only the number, the fiscal identifier and the change time are cleared. The status
            // and the stored payments are left as they are.
            head.set_head_number(null);
            head.set_fiscal_si_identifier(null);
            head.set_head_change_dt(Calendar.getInstance().getTime());
            ContentValues contentValues = new ContentValues();
            contentValues.putNull("head_number");
            contentValues.put("head_change_dt", dateToString(head.get_head_change_dt()));
            return getDb().update("head", contentValues, "id_head = ?", new String[]{String.valueOf(head.get_id_head())}) == 1;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "undoHeadPaymentInfo");
        }
        return false;
    }

    public boolean updateDocumentNumber(int lastUsedDocumentNumber) {
        try {
            // Writes the last used number that later numbering starts from; the caller passes the
            // number to record.
            CommonFunctions.setLastUsedDocumentNumberInSharedPreferences(_context, lastUsedDocumentNumber);
            return true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateDocumentNumber");
        }
        return false;
    }

    public List<Head> getHeadListForCashRegister(Cash_register cashRegister) {
        // A null register gives an empty list without querying.
        if (cashRegister == null) {
            return new ArrayList<Head>();
        }
        return getList("SELECT * FROM head WHERE head_id_cash_register = ? ORDER BY id_head",
                new String[]{String.valueOf(cashRegister.get_id_cash_register())}, Head.class, "getHeadListForCashRegister");
    }

    /** Closed and sent heads of the register, newest first. */
    public List<Head> getClosedOrSentHeadListForCashRegister(Cash_register cashRegister) {
        if (cashRegister == null) {
            return new ArrayList<Head>();
        }
        // Newest first, by id.
        return getList("SELECT * FROM head WHERE head_id_cash_register = ? AND " + HEAD_CLOSED_OR_SENT + " ORDER BY id_head DESC",
                closedOrSentArgs(String.valueOf(cashRegister.get_id_cash_register())), Head.class, "getClosedOrSentHeadListForCashRegister");
    }

    public LinkedList<Head> getHeadListToSend() {
        // CLOSED heads in id order, so the oldest document comes first.
        return new LinkedList<Head>(getList("SELECT * FROM head WHERE head_id_head_status = ? ORDER BY id_head",
                new String[]{String.valueOf(IFC.HEAD_STATUS.CLOSED)}, Head.class, "getHeadListToSend"));
    }
    //endregion

    //region positions
    /** Positions of the head in number order, each with its product (and the product's unit). */
    public List<Head_position> getHeadPositions(Head head) {
        ArrayList<Head_position> positions = new ArrayList<Head_position>();
        Cursor cursor = null;
        try {
            // The LEFT JOINs keep positions whose product or unit row is missing.
            String query = "SELECT head_position.*, product.*, product_unit.* FROM head_position "
                    + " LEFT JOIN product ON head_position_id_product = id_product "
                    + " LEFT JOIN product_unit ON product_id_product_unit = id_product_unit "
                    + " WHERE head_position_id_head = ? ORDER BY head_position_number";
            cursor = getDb().rawQuery(query, new String[]{String.valueOf(head.get_id_head())});
            HashMap<String, java.lang.reflect.Method> positionMap = CommonFunctions.getTableToClassMapping(cursor, Head_position.class);
            HashMap<String, java.lang.reflect.Method> productMap = CommonFunctions.getTableToClassMapping(cursor, Product.class);
            HashMap<String, java.lang.reflect.Method> unitMap = CommonFunctions.getTableToClassMapping(cursor, Product_unit.class);
            while (cursor.moveToNext()) {
                Head_position position = (Head_position) CommonFunctions.getClassFromCursor(cursor, Head_position.class, positionMap);
                if (position == null) {
                    continue;
                }
                Product product = (Product) CommonFunctions.getClassFromCursor(cursor, Product.class, productMap);
                if (product == null) {
                    // The product was deleted by a sync; keep the position usable with its id only.
                    product = new Product();
                    // The placeholder product takes the position's product id when it has one, so
                    // code that reads the product id still works.
                    if (position.get_head_position_id_product() != null) {
                        product.set_id_product(position.get_head_position_id_product());
                    }
                } else {
                    product.set_product_unit((Product_unit) CommonFunctions.getClassFromCursor(cursor, Product_unit.class, unitMap));
                }
                position.set_product(product);
                positions.add(position);
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getHeadPositions");
        } finally {
            closeCursor(cursor);
        }
        return positions;
    }

    public Integer getNextHeadPositionNumber(Head head) {
        // One above the highest position number of the head: with numbers 1, 2 and 3 it gives 4.
        // With no positions MAX is NULL, the default 0 applies and the result is 1.
        return getInt("SELECT MAX(head_position_number) FROM head_position WHERE head_position_id_head = ?",
                new String[]{String.valueOf(head.get_id_head())}, 0, "getNextHeadPositionNumber") + 1;
    }

    private ContentValues getHeadPositionContentValues(Head_position position) {
        // id_head_position is left out, so inserts get a new id and updates never change it.
        ContentValues contentValues = new ContentValues();
        contentValues.put("head_position_id_head", position.get_head_position_id_head());
        contentValues.put("head_position_number", position.get_head_position_number());
        contentValues.put("head_position_id_product", position.get_head_position_id_product());
        contentValues.put("head_position_amount", dec(position.get_head_position_amount()));
        contentValues.put("head_position_price", dec(position.get_head_position_price()));
        contentValues.put("head_position_discount", dec(position.get_head_position_discount()));
        contentValues.put("head_position_creation_dt", dateToString(position.get_head_position_creation_dt()));
        contentValues.put("head_position_change_dt", dateToString(position.get_head_position_change_dt()));
        contentValues.put("head_position_note", position.get_head_position_note());
        return contentValues;
    }

    private void insertHeadPosition(SQLiteDatabase db, Head_position position) {
        long rowId = db.insertOrThrow("head_position", null, getHeadPositionContentValues(position));
        // Insert and update throw on failure; the public wrappers below turn that into false.
        position.set_id_head_position((int) rowId);
    }

    private boolean updateHeadPositionRow(SQLiteDatabase db, Head_position position) {
        // The change time is stamped on the object before writing, so row and object agree.
        position.set_head_position_change_dt(Calendar.getInstance().getTime());
        return db.update("head_position", getHeadPositionContentValues(position), "id_head_position = ?",
                new String[]{String.valueOf(position.get_id_head_position())}) == 1;
    }

    public boolean insertHeadPosition(Head_position position) {
        try {
            insertHeadPosition(getDb(), position);
            return true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertHeadPosition");
        }
        return false;
    }

    public boolean updateHeadPosition(Head_position position) {
        try {
            return updateHeadPositionRow(getDb(), position);
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateHeadPosition");
        }
        return false;
    }

    public boolean deleteHeadPosition(Head_position position) {
        try {
            return getDb().delete("head_position", "id_head_position = ?", new String[]{String.valueOf(position.get_id_head_position())}) == 1;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "deleteHeadPosition");
        }
        return false;
    }

    public boolean deleteHeadPositions(Head head) {
        try {
            // True even when the head had no positions to delete; only an exception gives false.
            getDb().delete("head_position", "head_position_id_head = ?", new String[]{String.valueOf(head.get_id_head())});
            return true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "deleteHeadPositions");
        }
        return false;
    }
    //endregion

    //region payments
    /** Returned amount has no column: it is what was received above the paid amount. */
    private static void setAmountReturned(Head_payment payment) {
        // No column stores it, so it is recomputed on every read. Received 20.00 and paid 17.35
        // give 2.65; received 10.00 and paid 12.00 give -2.00, which is raised to 0. Storno
        // payments have negated amounts, so received -20.00 and paid -17.35 give -2.65, which also
        // becomes 0.
        BigDecimal returned = zeroIfNull(payment.get_head_payment_amount_received()).subtract(zeroIfNull(payment.get_head_payment_amount_paid()));
        payment.set_head_payment_amount_returned(returned.signum() > 0 ? returned : BigDecimal.ZERO);
    }

    public List<Head_payment> getHeadPayments(Head head) {
        ArrayList<Head_payment> payments = new ArrayList<Head_payment>();
        Cursor cursor = null;
        try {
            // The LEFT JOIN keeps payments whose method row is missing; their method object may
            // then be null.
            cursor = getDb().rawQuery("SELECT head_payment.*, payment_method.* FROM head_payment "
                            + " LEFT JOIN payment_method ON head_payment_id_payment_method = id_payment_method "
                            + " WHERE head_payment_id_head = ? ORDER BY id_head_payment",
                    new String[]{String.valueOf(head.get_id_head())});
            HashMap<String, java.lang.reflect.Method> paymentMap = CommonFunctions.getTableToClassMapping(cursor, Head_payment.class);
            HashMap<String, java.lang.reflect.Method> methodMap = CommonFunctions.getTableToClassMapping(cursor, Payment_method.class);
            while (cursor.moveToNext()) {
                Head_payment payment = (Head_payment) CommonFunctions.getClassFromCursor(cursor, Head_payment.class, paymentMap);
                if (payment != null) {
                    payment.setPaymentMethod((Payment_method) CommonFunctions.getClassFromCursor(cursor, Payment_method.class, methodMap));
                    setAmountReturned(payment);
                    payments.add(payment);
                }
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getHeadPayments");
        } finally {
            closeCursor(cursor);
        }
        return payments;
    }

    public boolean deleteHeadPayments(Head head) {
        try {
            // True even when there was nothing to delete.
            getDb().delete("head_payment", "head_payment_id_head = ?", new String[]{String.valueOf(head.get_id_head())});
            return true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "deleteHeadPayments");
        }
        return false;
    }

    /** One entry per payment method with the sums over the register's closed and sent heads. */
    public List<Head_payment> getHeadPaymentsSumForCashRegister(Cash_register cashRegister) {
        // The LinkedHashMap keeps the methods in first-seen order, which is ascending method id
        // from the query's ORDER BY.
        Map<Integer, Head_payment> sums = new LinkedHashMap<Integer, Head_payment>();
        Cursor cursor = null;
        try {
            // Only payments of CLOSED or SENT heads of this register are summed, so the ACTIVE
            // heads still being worked on are left out.
            cursor = getDb().rawQuery("SELECT head_payment_id_payment_method, payment_method_name, head_payment_amount_received, head_payment_amount_paid "
                            + " FROM head_payment JOIN head ON head_payment_id_head = id_head "
                            + " LEFT JOIN payment_method ON head_payment_id_payment_method = id_payment_method "
                            + " WHERE head_id_cash_register = ? AND " + HEAD_CLOSED_OR_SENT + " ORDER BY head_payment_id_payment_method",
                    closedOrSentArgs(String.valueOf(cashRegister.get_id_cash_register())));
            while (cursor.moveToNext()) {
                int idMethod = cursor.getInt(0);
                Head_payment sum = sums.get(idMethod);
                // The first row of each method creates its sum entry with zero amounts and a
                // method object holding only the id and name.
                if (sum == null) {
                    sum = new Head_payment();
                    sum.set_head_payment_id_payment_method(idMethod);
                    Payment_method method = new Payment_method();
                    method.set_id_payment_method(idMethod);
                    method.set_payment_method_name(cursor.isNull(1) ? null : cursor.getString(1));
                    sum.setPaymentMethod(method);
                    sum.set_head_payment_amount_received(BigDecimal.ZERO);
                    sum.set_head_payment_amount_paid(BigDecimal.ZERO);
                    sums.put(idMethod, sum);
                }
                // Amounts are stored as text and turned back into BigDecimal; NULL adds zero. Two
                // cash payments of 10.00 and 5.50 paid give a cash sum of 15.50.
                BigDecimal received = CommonFunctions.newBigDecimal(cursor.isNull(2) ? null : cursor.getString(2));
                BigDecimal paid = CommonFunctions.newBigDecimal(cursor.isNull(3) ? null : cursor.getString(3));
                sum.set_head_payment_amount_received(sum.get_head_payment_amount_received().add(zeroIfNull(received)));
                sum.set_head_payment_amount_paid(sum.get_head_payment_amount_paid().add(zeroIfNull(paid)));
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getHeadPaymentsSumForCashRegister");
        } finally {
            closeCursor(cursor);
        }
        return new ArrayList<Head_payment>(sums.values());
    }
    //endregion

    //region storno
    /** A closed or sent document that is neither a storno nor already reversed. */
    public boolean isCreateStornoAllowed(Head head) {
        // Only CLOSED or SENT heads qualify; null or ACTIVE heads are refused without querying.
        if (head == null || (head.get_head_id_head_status() != IFC.HEAD_STATUS.CLOSED && head.get_head_id_head_status() != IFC.HEAD_STATUS.SENT)) {
            return false;
        }
        String id = String.valueOf(head.get_id_head());
        // A link row with this id as the storno document means the head is itself a storno, and
        // one with it as the original means it was already reversed. An error makes getInt return
        // -1, which is not 0, so a failed query also refuses.
        return getInt("SELECT COUNT(*) FROM head_storno WHERE head_storno_id_head_storno_document = ? OR head_storno_id_head_original_document = ?",
                new String[]{id, id}, -1, "isCreateStornoAllowed") == 0;
    }

    /**
     * Creates a closed reversal of the original: negated positions and payments, a new number and
     * a head_storno link, in one transaction. Returns null when nothing was created.
     */
    public Document createStorno(Document original, Worker worker, Cash_register cashRegister, String reason) {
        if (original == null || original.get_head() == null) {
            return null;
        }
        SQLiteDatabase db = null;
        try {
            Date now = Calendar.getInstance().getTime();
            Head head = new Head();
            // Same type as the original, closed from the start, with the original's customer and
            // head discount but the given worker and register.
            head.set_head_id_head_type(original.get_head().get_head_id_head_type());
            head.set_head_id_head_status(IFC.HEAD_STATUS.CLOSED);
            head.set_head_id_worker(worker == null ? 0 : worker.get_id_worker());
            head.set_head_id_cash_register(cashRegister == null ? 0 : cashRegister.get_id_cash_register());
            head.set_head_id_customer(original.get_head().get_head_id_customer());
            head.set_head_discount(original.get_head().get_head_discount());
            head.set_head_creation_dt(now);
            head.set_head_change_dt(now);

            List<Head_position> positions = new ArrayList<Head_position>();
            if (original.get_positionList() != null) {
                for (Head_position originalPosition : original.get_positionList()) {
                    Head_position position = new Head_position();
                    // Positions are renumbered from 1 in the original's order.
                    position.set_head_position_number(positions.size() + 1);
                    position.set_head_position_id_product(originalPosition.get_head_position_id_product());
                    // Only the amount is negated; price and discount are copied. Two pieces at
                    // 1.20 become -2 at 1.20, so the position and the head total come out
                    // negative.
                    position.set_head_position_amount(originalPosition.get_head_position_amount() == null ? null : originalPosition.get_head_position_amount().negate());
                    position.set_head_position_price(originalPosition.get_head_position_price());
                    position.set_head_position_discount(originalPosition.get_head_position_discount());
                    position.set_head_position_note(originalPosition.get_head_position_note());
                    position.set_head_position_creation_dt(now);
                    position.set_head_position_change_dt(now);
                    position.set_product(originalPosition.get_product());
                    positions.add(position);
                }
            }
            // The price calculation fills the head's price object from the new positions; the
            // stored total is read from that object.
            PositionPriceCalculation.getPositionPricesForDocument(positions, head);
            head.set_head_price_total(head.get_price_head().get_price_total());

            List<Head_payment> payments = new ArrayList<Head_payment>();
            if (original.get_paymentList() != null) {
                for (Head_payment originalPayment : original.get_paymentList()) {
                    Head_payment payment = new Head_payment();
                    payment.set_head_payment_id_payment_method(originalPayment.get_head_payment_id_payment_method());
                    payment.setPaymentMethod(originalPayment.getPaymentMethod());
                    // Both amounts are negated with null counted as 0. The returned amount is then
                    // recomputed and comes out 0 for these negative amounts.
                    payment.set_head_payment_amount_received(zeroIfNull(originalPayment.get_head_payment_amount_received()).negate());
                    payment.set_head_payment_amount_paid(zeroIfNull(originalPayment.get_head_payment_amount_paid()).negate());
                    setAmountReturned(payment);
                    payments.add(payment);
                }
            }

            db = getDb();
            // The number is taken before the transaction and set on the head, so the row is
            // inserted already numbered.
            int number = getNextDocumentNumber();
            head.set_head_number(String.valueOf(number));
            db.beginTransaction();
            insertHead(db, head);
            for (Head_position position : positions) {
                // The head id exists only after insertHead, so positions and payments are bound to
                // it here.
                position.set_head_position_id_head(head.get_id_head());
                insertHeadPosition(db, position);
            }
            for (Head_payment payment : payments) {
                payment.set_head_payment_id_head(head.get_id_head());
                insertHeadPayment(db, payment);
            }
            ContentValues stornoValues = new ContentValues();
            stornoValues.put("head_storno_id_head_original_document", original.get_head().get_id_head());
            stornoValues.put("head_storno_id_head_storno_document", head.get_id_head());
            stornoValues.put("head_storno_reason", reason);
            // The link row is what makes isCreateStornoAllowed refuse both the original and this
            // storno later.
            db.insertOrThrow("head_storno", null, stornoValues);
            db.setTransactionSuccessful();
            // Committed before commitDocumentNumber, so a failure when inserting leaves the number
            // unused.
            db.endTransaction();
            commitDocumentNumber(head, number);

            Document storno = new Document();
            storno.set_head(head);
            storno.set_worker(worker);
            storno.set_positionList(positions);
            storno.set_paymentList(payments);
            // The returned document reuses the original's customer object and the products of its
            // positions.
            storno.set_customer(original.get_customer());
            return storno;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "createStorno");
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return null;
    }

    public Head_storno getHeadStornoByStorno(int idStornoHead) {
        // The link row in which this head is the storno document, or null.
        return getFirst("SELECT * FROM head_storno WHERE head_storno_id_head_storno_document = ?",
                new String[]{String.valueOf(idStornoHead)}, Head_storno.class, "getHeadStornoByStorno");
    }

    public boolean deleteHeadStorno(Head_storno headStorno) {
        if (headStorno == null) {
            return false;
        }
        try {
            // Removes only the link row; both documents stay.
            return getDb().delete("head_storno", "id_head_storno = ?", new String[]{String.valueOf(headStorno.get_id_head_storno())}) == 1;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "deleteHeadStorno");
        }
        return false;
    }
    //endregion

    //region fiscal
    public Head_fiscal_si getHeadFiscalSi(Head head) {
        Cursor cursor = null;
        try {
            // Only the newest fiscal row of the head is returned, by id.
            cursor = getDb().rawQuery("SELECT * FROM head_fiscal_si WHERE head_fiscal_si_id_head = ? ORDER BY id_head_fiscal_si DESC LIMIT 1",
                    new String[]{String.valueOf(head.get_id_head())});
            if (cursor.moveToFirst()) {
                Head_fiscal_si fiscal = (Head_fiscal_si) CommonFunctions.getClassFromCursor(cursor, Head_fiscal_si.class,
                        CommonFunctions.getTableToClassMapping(cursor, Head_fiscal_si.class));
                // The subsequent-submit flag is stored as an INTEGER, so it is set here from the
                // column: NULL stays null, 0 is false and any other value is true.
                int index = cursor.getColumnIndex("head_fiscal_si_subsequent_submit");
                if (fiscal != null) {
                    fiscal.set_head_fiscal_si_subsequent_submit(cursor.isNull(index) ? null : cursor.getInt(index) != 0);
                }
                return fiscal;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getHeadFiscalSi");
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    private ContentValues getHeadFiscalSiContentValues(Head_fiscal_si fiscal) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("head_fiscal_si_id_head", fiscal.get_head_fiscal_si_id_head());
        contentValues.put("head_fiscal_si_issue_dt", dateToString(fiscal.get_head_fiscal_si_issue_dt()));
        contentValues.put("head_fiscal_si_business_premise", fiscal.get_head_fiscal_si_business_premise());
        contentValues.put("head_fiscal_si_electronic_device", fiscal.get_head_fiscal_si_electronic_device());
        contentValues.put("head_fiscal_si_invoice_number", fiscal.get_head_fiscal_si_invoice_number());
        contentValues.put("head_fiscal_si_zoi", fiscal.get_head_fiscal_si_zoi());
        contentValues.put("head_fiscal_si_eor", fiscal.get_head_fiscal_si_eor());
        Boolean subsequent = fiscal.get_head_fiscal_si_subsequent_submit();
        // Stored as 1, 0 or NULL, matching how getHeadFiscalSi reads it back.
        contentValues.put("head_fiscal_si_subsequent_submit", subsequent == null ? null : (subsequent ? 1 : 0));
        contentValues.put("head_fiscal_si_id_head_fiscal_si_reference_invoice", fiscal.get_head_fiscal_si_id_head_fiscal_si_reference_invoice());
        return contentValues;
    }

    public boolean insertHeadFiscalSi(Head_fiscal_si fiscal) {
        try {
            long rowId = getDb().insertOrThrow("head_fiscal_si", null, getHeadFiscalSiContentValues(fiscal));
            // Setting the id lets a later updateHeadFiscalSi update exactly this row.
            fiscal.set_id_head_fiscal_si((int) rowId);
            return true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertHeadFiscalSi");
        }
        return false;
    }

    /** Updates by id, or by head id for an object that was never inserted through this class. */
    public boolean updateHeadFiscalSi(Head_fiscal_si fiscal) {
        try {
            // An id of 0 means the object never got an id from an insert. Then every row of the
            // head is updated, so success is any count above 0.
            if (fiscal.get_id_head_fiscal_si() != 0) {
                return getDb().update("head_fiscal_si", getHeadFiscalSiContentValues(fiscal), "id_head_fiscal_si = ?",
                        new String[]{String.valueOf(fiscal.get_id_head_fiscal_si())}) == 1;
            }
            return getDb().update("head_fiscal_si", getHeadFiscalSiContentValues(fiscal), "head_fiscal_si_id_head = ?",
                    new String[]{String.valueOf(fiscal.get_head_fiscal_si_id_head())}) > 0;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateHeadFiscalSi");
        }
        return false;
    }
    //endregion

    //region cash registers
    public boolean isAnyCashRegisterOpened() {
        // A register is open while its closing time is NULL, whatever its status column says.
        return getInt("SELECT COUNT(*) FROM cash_register WHERE cash_register_closing_dt IS NULL", null, 0, "isAnyCashRegisterOpened") > 0;
    }

    public Cash_register getLastCashRegister() {
        // Only the newest register by id; its payment sums are filled in, which
        // getCashRegisterById does not do.
        Cash_register cashRegister = getFirst("SELECT * FROM cash_register ORDER BY id_cash_register DESC LIMIT 1", null, Cash_register.class, "getLastCashRegister");
        if (cashRegister != null) {
            cashRegister.set_cash_register_payments_list(getHeadPaymentsSumForCashRegister(cashRegister));
        }
        return cashRegister;
    }

    public Cash_register getCashRegisterById(int idCashRegister) {
        return getFirst("SELECT * FROM cash_register WHERE id_cash_register = ?", new String[]{String.valueOf(idCashRegister)}, Cash_register.class, "getCashRegisterById");
    }

    /** All registers, oldest first, so that a register's index gives its place n/N. */
    public List<Cash_register> getCashRegisters() {
        // Oldest first by id.
        return getList("SELECT * FROM cash_register ORDER BY id_cash_register", null, Cash_register.class, "getCashRegisters");
    }

    /** Start balance plus the totals of the register's closed and sent documents. */
    public BigDecimal getCashRegisterSum(Cash_register cashRegister) {
        // Start balance plus every CLOSED or SENT document total. A start of 100.00 with totals
        // 12.50 and a storno of -3.00 gives 109.50.
        BigDecimal sum = zeroIfNull(cashRegister.get_cash_register_start_cash_balance());
        for (Head head : getClosedOrSentHeadListForCashRegister(cashRegister)) {
            sum = sum.add(zeroIfNull(head.get_head_price_total()));
        }
        return sum;
    }

    public String generateNextCashRegisterNumber() {
        // The preference is advanced at once, unlike document numbers. With last 4 and step 1 this
        // returns "5" and stores 5.
        int next = CommonFunctions.getLastUsedCashRegisterNumber(_context) + getSettingInteger("CASH_REGISTER_NUMBERING_STEP", 1);
        CommonFunctions.setLastUsedCashRegisterNumber(_context, next);
        return String.valueOf(next);
    }

    private ContentValues getCashRegisterContentValues(Cash_register cashRegister) {
        // Shared by insert and close; id_cash_register is left out, so inserts get a new id.
        ContentValues contentValues = new ContentValues();
        contentValues.put("cash_register_number", cashRegister.get_cash_register_number());
        contentValues.put("cash_register_creation_dt", dateToString(cashRegister.get_cash_register_creation_dt()));
        contentValues.put("cash_register_closing_dt", dateToString(cashRegister.get_cash_register_closing_dt()));
        contentValues.put("cash_register_start_cash_balance", dec(cashRegister.get_cash_register_start_cash_balance()));
        contentValues.put("cash_register_end_cash_balance", dec(cashRegister.get_cash_register_end_cash_balance()));
        contentValues.put("cash_register_id_worker_register_opened_by", cashRegister.get_cash_register_id_worker_register_opened_by());
        contentValues.put("cash_register_id_worker_register_closed_by", cashRegister.get_cash_register_id_worker_register_closed_by());
        contentValues.put("cash_register_status", cashRegister.get_cash_register_status());
        return contentValues;
    }

    public boolean insertCashRegister(Cash_register cashRegister) {
        try {
            long rowId = getDb().insertOrThrow("cash_register", null, getCashRegisterContentValues(cashRegister));
            // The generated id is set on the object before it is used as the register of new
            // heads.
            cashRegister.set_id_cash_register((int) rowId);
            return true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertCashRegister");
        }
        return false;
    }

    /**
     * Closes the register with its end balance and payment sums, and writes its log row, in one
     * transaction. The passed object carries the closed state afterwards.
     */
    public boolean closeCashRegister(Cash_register cashRegister, Worker worker) {
        SQLiteDatabase db = null;
        try {
            // The object takes the closed values before the transaction and keeps them even when
            // the write fails and false is returned.
            cashRegister.set_cash_register_closing_dt(Calendar.getInstance().getTime());
            cashRegister.set_cash_register_id_worker_register_closed_by(worker == null ? null : worker.get_id_worker());
            cashRegister.set_cash_register_status(IFC.CASH_REGISTER_STATUS.CLOSED);
            // The end balance and the payment sums are computed from the documents before the
            // register row is changed.
            cashRegister.set_cash_register_end_cash_balance(getCashRegisterSum(cashRegister));
            cashRegister.set_cash_register_payments_list(getHeadPaymentsSumForCashRegister(cashRegister));
            // The opening worker's name is looked up so the log row keeps it as text.
            Worker openedBy = getWorkerById(cashRegister.get_cash_register_id_worker_register_opened_by());

            db = getDb();
            db.beginTransaction();
            // A row count other than 1 throws, so no log row is written for a register that was
            // not updated.
            if (db.update("cash_register", getCashRegisterContentValues(cashRegister), "id_cash_register = ?",
                    new String[]{String.valueOf(cashRegister.get_id_cash_register())}) != 1) {
                throw new Exception("Cash register not closed");
            }
            ContentValues log = new ContentValues();
            log.put("cash_register_log_id_cash_register", cashRegister.get_id_cash_register());
            log.put("cash_register_log_id_device", CommonFunctions.getAndroidId(_context));
            log.put("cash_register_log_number", cashRegister.get_cash_register_number());
            log.put("cash_register_log_creation_dt", dateToString(cashRegister.get_cash_register_creation_dt()));
            log.put("cash_register_log_closing_dt", dateToString(cashRegister.get_cash_register_closing_dt()));
            log.put("cash_register_log_start_cash_balance", dec(cashRegister.get_cash_register_start_cash_balance()));
            log.put("cash_register_log_end_cash_balance", dec(cashRegister.get_cash_register_end_cash_balance()));
            log.put("cash_register_log_id_worker_register_opened_by", cashRegister.get_cash_register_id_worker_register_opened_by());
            log.put("cash_register_log_id_worker_register_closed_by", cashRegister.get_cash_register_id_worker_register_closed_by());
            log.put("cash_register_log_worker_name_register_opened_by", openedBy == null ? null : openedBy.get_worker_name());
            log.put("cash_register_log_worker_name_register_closed_by", worker == null ? null : worker.get_worker_name());
            // The log starts with status CLOSED.
            log.put("cash_register_log_status", IFC.CASH_REGISTER_STATUS.CLOSED);
            // The whole register object, payment sums included, is stored as UTF-8 JSON bytes.
            log.put("cash_register_log_data", new Gson().toJson(cashRegister).getBytes("UTF-8"));
            db.insertOrThrow("cash_register_log", null, log);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "closeCashRegister");
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return false;
    }

    public boolean updateCashRegisterStatus(Cash_register cashRegister, int status) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("cash_register_status", status);
            // The object's status changes only after exactly one row has changed.
            if (getDb().update("cash_register", contentValues, "id_cash_register = ?", new String[]{String.valueOf(cashRegister.get_id_cash_register())}) == 1) {
                cashRegister.set_cash_register_status(status);
                return true;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateCashRegisterStatus");
        }
        return false;
    }

    public LinkedList<Cash_register> getCashRegisterListToSend() {
        // CLOSED registers are the ones still to send, oldest first.
        return new LinkedList<Cash_register>(getList("SELECT * FROM cash_register WHERE cash_register_status = ? ORDER BY id_cash_register",
                new String[]{String.valueOf(IFC.CASH_REGISTER_STATUS.CLOSED)}, Cash_register.class, "getCashRegisterListToSend"));
    }

    public Cash_register_log getCashRegisterLog(Cash_register cashRegister) {
        // Newest log row of the register, by id.
        return getFirst("SELECT * FROM cash_register_log WHERE cash_register_log_id_cash_register = ? ORDER BY id_cash_register_log DESC LIMIT 1",
                new String[]{String.valueOf(cashRegister.get_id_cash_register())}, Cash_register_log.class, "getCashRegisterLog");
    }

    public int getCashRegisterLogStatus(Cash_register_log cashRegisterLog) {
        // -1 for a missing row, a NULL status or a failed query.
        return getInt("SELECT cash_register_log_status FROM cash_register_log WHERE id_cash_register_log = ?",
                new String[]{String.valueOf(cashRegisterLog.get_id_cash_register_log())}, -1, "getCashRegisterLogStatus");
    }

    public boolean updateCashRegisterLogStatus(Cash_register_log cashRegisterLog, int status) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("cash_register_log_status", status);
            // Same pattern as updateCashRegisterStatus, on the log row.
            if (getDb().update("cash_register_log", contentValues, "id_cash_register_log = ?", new String[]{String.valueOf(cashRegisterLog.get_id_cash_register_log())}) == 1) {
                cashRegisterLog.set_cash_register_log_status(status);
                return true;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateCashRegisterLogStatus");
        }
        return false;
    }
    //endregion

    //region document logs and printed data
    public Document_log getDocumentLog(Head head) {
        // Newest log of the head, by id.
        return getFirst("SELECT * FROM document_log WHERE document_log_id_head = ? ORDER BY id_document_log DESC LIMIT 1",
                new String[]{String.valueOf(head.get_id_head())}, Document_log.class, "getDocumentLog");
    }

    /** Stores the document as it is now (Gson JSON) as its history. */
    public boolean createAndInsertDocumentLog(Document document) {
        try {
            ContentValues contentValues = new ContentValues();
            // Every call adds a new row, so a head can collect several logs over time.
            contentValues.put("document_log_id_head", document.get_head().get_id_head());
            contentValues.put("document_log_id_device", CommonFunctions.getAndroidId(_context));
            contentValues.put("document_log_head_number", document.get_head().get_head_number());
            contentValues.put("document_log_creation_dt", dateToString(Calendar.getInstance().getTime()));
            // The whole document is stored as UTF-8 JSON bytes.
            contentValues.put("document_log_data", new Gson().toJson(document).getBytes("UTF-8"));
            getDb().insertOrThrow("document_log", null, contentValues);
            return true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "createAndInsertDocumentLog");
        }
        return false;
    }

    public boolean storePrintedDocument(PrintParams printParams) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("document_log_print_data", new Gson().toJson(printParams).getBytes("UTF-8"));
            // Updates the print data of every log row of the head, so success is any count above
            // 0. A head without a log row gives false.
            return getDb().update("document_log", contentValues, "document_log_id_head = ?",
                    new String[]{String.valueOf(printParams.get_document().get_head().get_id_head())}) > 0;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "storePrintedDocument");
        }
        return false;
    }

    public boolean storePrintedCashRegister(PrintParams printParams) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("cash_register_log_print_data", new Gson().toJson(printParams).getBytes("UTF-8"));
            // The same for every log row of the register.
            return getDb().update("cash_register_log", contentValues, "cash_register_log_id_cash_register = ?",
                    new String[]{String.valueOf(printParams.get_cashRegisterInfo().get_cash_register().get_id_cash_register())}) > 0;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "storePrintedCashRegister");
        }
        return false;
    }
    //endregion

    //region print templates
    public String getSalePrintTemplate(PrinterInfo printerInfo) {
        return getPrintTemplate(TEMPLATE_SALE, printerInfo);
    }

    public String getTestSalePrintTemplate(PrinterInfo printerInfo) {
        return getPrintTemplate(TEMPLATE_TEST_SALE, printerInfo);
    }

    public String getCashRegisterPrintTemplate(PrinterInfo printerInfo) {
        return getPrintTemplate(TEMPLATE_CASH_REGISTER, printerInfo);
    }

    /** The template of that kind for the printer model, else any template of that kind. */
    private String getPrintTemplate(String templateName, PrinterInfo printerInfo) {
        Cursor cursor = null;
        try {
            // The comparison is 1 for a row of the printer's type and 0 otherwise, so sorting it
            // DESC puts a matching template first and then the lowest id. Names and types compare
            // case-insensitively; without a match for the type, the lowest-id template of that
            // name is used.
            cursor = getDb().rawQuery("SELECT print_template_data FROM print_template WHERE print_template_name = ? COLLATE NOCASE "
                            + " ORDER BY (print_template_printer_type = ? COLLATE NOCASE) DESC, id_print_template LIMIT 1",
                    new String[]{templateName, String.valueOf(printerInfo.get_printerModel())});
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                // Decoded as UTF-8, the encoding the demo content uses to store templates.
                return new String(cursor.getBlob(0), "UTF-8");
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "getPrintTemplate");
        } finally {
            closeCursor(cursor);
        }
        return null;
    }
    //endregion

    /**
     * Singleton SQLiteOpenHelper on the application context; all DbComm and DbSync calls share
     * its one connection.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "mobospos.db";
        private static final int DATABASE_VERSION = 1;
        /**
         * Created on first use by getInstance and kept for the life of the process.
         */
        private static DatabaseHelper sInstance;

        /**
         * Every table that CREATE_TABLES creates; dropAllTables drops them in this order.
         */
        static final String[] TABLES = {"worker", "customer", "payment_method", "product_unit", "product_category", "product",
                "product_barcode", "print_template", "setting", "head_type", "head_status", "cash_register", "cash_register_log",
                "head", "head_position", "head_payment", "head_fiscal_si", "head_storno", "document_log"};

        /**
         * IF NOT EXISTS and INSERT OR IGNORE let the whole list run again on an existing database.
         * The last two statements fill the type and status lookup rows.
         */
        private static final String[] CREATE_TABLES = {
                "CREATE TABLE IF NOT EXISTS worker (id_worker INTEGER PRIMARY KEY, worker_name TEXT, worker_password TEXT, worker_tax_number TEXT)",
                "CREATE TABLE IF NOT EXISTS customer (id_customer INTEGER PRIMARY KEY, customer_name TEXT, customer_tax_number TEXT, customer_address TEXT, customer_phone_number TEXT, customer_email TEXT, customer_city TEXT, customer_post_number TEXT, customer_country TEXT)",
                "CREATE TABLE IF NOT EXISTS payment_method (id_payment_method INTEGER PRIMARY KEY, payment_method_name TEXT)",
                "CREATE TABLE IF NOT EXISTS product_unit (id_product_unit INTEGER PRIMARY KEY, product_unit_name TEXT)",
                "CREATE TABLE IF NOT EXISTS product_category (id_product_category INTEGER PRIMARY KEY, product_category_name TEXT)",
                "CREATE TABLE IF NOT EXISTS product (id_product INTEGER PRIMARY KEY, product_code TEXT, product_name TEXT, product_price TEXT, product_discount TEXT, product_tax TEXT, product_id_product_unit INTEGER, product_id_product_category INTEGER, product_description TEXT)",
                "CREATE TABLE IF NOT EXISTS product_barcode (id_product_barcode INTEGER PRIMARY KEY, product_barcode_id_product INTEGER, product_barcode TEXT)",
                "CREATE TABLE IF NOT EXISTS print_template (id_print_template INTEGER PRIMARY KEY, print_template_name TEXT, print_template_printer_type TEXT, print_template_data BLOB)",
                "CREATE TABLE IF NOT EXISTS setting (id_setting TEXT PRIMARY KEY, setting_integer_value INTEGER, setting_decimal_value TEXT, setting_string_value TEXT)",
                "CREATE TABLE IF NOT EXISTS head_type (id_head_type INTEGER PRIMARY KEY, head_type_name TEXT)",
                "CREATE TABLE IF NOT EXISTS head_status (id_head_status INTEGER PRIMARY KEY, head_status_name TEXT)",
                "CREATE TABLE IF NOT EXISTS cash_register (id_cash_register INTEGER PRIMARY KEY AUTOINCREMENT, cash_register_number TEXT, cash_register_creation_dt TEXT, cash_register_closing_dt TEXT, cash_register_start_cash_balance TEXT, cash_register_end_cash_balance TEXT, cash_register_id_worker_register_opened_by INTEGER, cash_register_id_worker_register_closed_by INTEGER, cash_register_status INTEGER)",
                "CREATE TABLE IF NOT EXISTS cash_register_log (id_cash_register_log INTEGER PRIMARY KEY AUTOINCREMENT, cash_register_log_id_cash_register INTEGER, cash_register_log_id_device TEXT, cash_register_log_number TEXT, cash_register_log_creation_dt TEXT, cash_register_log_closing_dt TEXT, cash_register_log_start_cash_balance TEXT, cash_register_log_end_cash_balance TEXT, cash_register_log_id_worker_register_opened_by INTEGER, cash_register_log_id_worker_register_closed_by INTEGER, cash_register_log_worker_name_register_opened_by TEXT, cash_register_log_worker_name_register_closed_by TEXT, cash_register_log_status INTEGER, cash_register_log_data BLOB, cash_register_log_print_data BLOB)",
                "CREATE TABLE IF NOT EXISTS head (id_head INTEGER PRIMARY KEY AUTOINCREMENT, head_number TEXT, head_id_head_type INTEGER, head_id_head_status INTEGER, head_id_customer INTEGER, head_id_worker INTEGER, head_id_cash_register INTEGER, head_discount TEXT, head_price_total TEXT, head_note TEXT, head_creation_dt TEXT, head_change_dt TEXT, head_last_print_dt TEXT, head_print_counter INTEGER, head_longitude TEXT, head_latitude TEXT)",
                "CREATE TABLE IF NOT EXISTS head_position (id_head_position INTEGER PRIMARY KEY AUTOINCREMENT, head_position_id_head INTEGER, head_position_number INTEGER, head_position_id_product INTEGER, head_position_amount TEXT, head_position_price TEXT, head_position_discount TEXT, head_position_creation_dt TEXT, head_position_change_dt TEXT, head_position_note TEXT)",
                "CREATE TABLE IF NOT EXISTS head_payment (id_head_payment INTEGER PRIMARY KEY AUTOINCREMENT, head_payment_id_head INTEGER, head_payment_id_payment_method INTEGER, head_payment_amount_received TEXT, head_payment_amount_paid TEXT)",
                "CREATE TABLE IF NOT EXISTS head_fiscal_si (id_head_fiscal_si INTEGER PRIMARY KEY AUTOINCREMENT, head_fiscal_si_id_head INTEGER, head_fiscal_si_issue_dt TEXT, head_fiscal_si_business_premise TEXT, head_fiscal_si_electronic_device TEXT, head_fiscal_si_invoice_number TEXT, head_fiscal_si_zoi TEXT, head_fiscal_si_eor TEXT, head_fiscal_si_subsequent_submit INTEGER, head_fiscal_si_id_head_fiscal_si_reference_invoice INTEGER)",
                "CREATE TABLE IF NOT EXISTS head_storno (id_head_storno INTEGER PRIMARY KEY AUTOINCREMENT, head_storno_id_head_original_document INTEGER, head_storno_id_head_storno_document INTEGER, head_storno_reason TEXT)",
                "CREATE TABLE IF NOT EXISTS document_log (id_document_log INTEGER PRIMARY KEY AUTOINCREMENT, document_log_id_head INTEGER, document_log_id_device TEXT, document_log_head_number TEXT, document_log_creation_dt TEXT, document_log_received_dt TEXT, document_log_data BLOB, document_log_print_data BLOB)",
                "INSERT OR IGNORE INTO head_type VALUES (1, 'SALE')",
                "INSERT OR IGNORE INTO head_status VALUES (1, 'ACTIVE'), (2, 'CLOSED'), (3, 'SENT')"
        };

        /**
         * The templates use $name$ placeholders, $if(...)$ conditions and multi-list iterations
         * such as {n,a,u,p|...}. The HTML comments are markers within the markup.
         */
        private static final String TEMPLATE_HTML_START = "<html><head><META http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body><!-- printerInit -->"
                + "<b>$company_name$</b><br>$company_address$<br>$company_post_and_city$<br>";
        /**
         * Shared by the sale and test templates; each iteration lists a position's name, then its
         * amount, unit and price.
         */
        private static final String TEMPLATE_POSITIONS = "<!-- line --><br>"
                + "$iProductNameFull,iPositionAmount,iProductUnit,iPositionPrice:{n,a,u,p|$n$<br>  $a$ $u$ = $p$<br>}$"
                + "<!-- line --><br><b>SKUPAJ: $head_price_total$ $currency$</b><br>";
        private static final String TEMPLATE_HTML_END = "$content_point_of_sale_custom_footer_text$<br><!-- tearoff --></body></html>";

        /**
         * The sale template adds tax lines, payments and the fiscal codes, each shown only when
         * its value is present.
         */
        static final String SALE_TEMPLATE = TEMPLATE_HTML_START
                + "$if(company_tax_number)$ID za DDV: $company_tax_number$<br>$endif$"
                + "$content_point_of_sale_custom_header_text$<br><!-- line --><br>"
                + "<b>RA\u010cUN $content_head_number$</b><br>"
                + "$if(headFiscalSiInvoiceNumber)$$headFiscalSiInvoiceNumber$ $headFiscalSiNumberExtraString$<br>$endif$"
                + "Datum: $point_of_sale_date_time_test$<br>Blagajnik: $worker_name$<br>"
                + "$if(customer_name)$$customer$ $customer_name$, $customer_address$, $customer_city$<br>$endif$"
                + "$column_position_name$ / $column_position_amount$ = $column_price_total$<br>"
                + TEMPLATE_POSITIONS
                + "$price_head_tax,price_head_tax_base,price_head_tax_total:{t,b,v|DDV $t$ %: osnova $b$, DDV $v$<br>}$"
                + "$head_payment_method_name,head_payment_amount_received,head_payment_amount_returned:{m,r,v|$m$: $r$ $currency$, vra\u010dilo $v$<br>}$"
                + "$if(headFiscalSiZOI)$$headFiscalSiZOI$<br>$headFiscalSiEOR$<br>$endif$"
                + TEMPLATE_HTML_END;

        static final String TEST_SALE_TEMPLATE = TEMPLATE_HTML_START
                + "<!-- line --><br><b>TESTNI IZPIS</b><br>Datum: $point_of_sale_date_time$<br>"
                + TEMPLATE_POSITIONS
                + TEMPLATE_HTML_END;

        /**
         * The register template lists each payment method with its paid sum, then the cash and end
         * balances.
         */
        static final String CASH_REGISTER_TEMPLATE = TEMPLATE_HTML_START
                + "<!-- line --><br><b>BLAGAJNA $cash_register_number$</b><br>"
                + "Odprta: $cash_register_creation_dt$ $worker_register_opened_by_name$<br>"
                + "Zaprta: $cash_register_closing_dt$ $worker_register_closed_by_name$<br>"
                + "Za\u010detno stanje: $cash_register_start_cash_balance$<br><!-- line --><br>"
                + "$cash_register_payment_method_name,cash_register_head_payment_paid:{m,p|$m$: $p$<br>}$"
                + "<!-- line --><br>Gotovina v blagajni: $cash_register_current_cash_balance$<br>"
                + "<b>Kon\u010dno stanje: $cash_register_end_cash_balance$</b><br><!-- tearoff --></body></html>";

        private DatabaseHelper(Context context) {
            // Private so that instances come only from getInstance.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public static synchronized DatabaseHelper getInstance(Context context) {
            if (sInstance == null) {
                // The application context keeps the singleton from holding on to an activity.
                sInstance = new DatabaseHelper(context.getApplicationContext());
            }
            return sInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs when the database file is first created.
            createNewDb(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops every table before recreating them, so all local documents,
            // registers and settings are lost.
            dropAllTables(db);
            createNewDb(db);
        }

        /** Creates the missing tables and the lookup rows; existing data stays. */
        public void createNewDb(SQLiteDatabase db) {
            // Runs the statements in list order, tables first and then the lookup rows.
            for (String statement : CREATE_TABLES) {
                db.execSQL(statement);
            }
        }

        public void dropAllTables(SQLiteDatabase db) {
            // DROP TABLE IF EXISTS skips tables that are missing.
            for (String table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
        }

        /** The demo company: workers, payment methods, products, customers, settings and templates. */
        public void createDemoDBContent(SQLiteDatabase db) {
            // One transaction: a failure anywhere leaves none of the demo rows. insertOrThrow
            // fails on an id that already exists, so this expects an empty database.
            try {
                db.beginTransaction();
                insertRow(db, "worker", "id_worker", 1, "worker_name", "Demo");
                // Password "1234" as CommonFunctions.getMd5 gives it.
                insertRow(db, "worker", "id_worker", 2, "worker_name", "Blagajnik", "worker_password", "817DBB620833CA83C7E023DD08E9D302");

                // The cash method uses IFC.PAYMENT_METHOD.CASH as its id.
                insertRow(db, "payment_method", "id_payment_method", IFC.PAYMENT_METHOD.CASH, "payment_method_name", "Gotovina");
                insertRow(db, "payment_method", "id_payment_method", 2, "payment_method_name", "Kartica");

                insertRow(db, "product_unit", "id_product_unit", 1, "product_unit_name", "kos");
                insertRow(db, "product_unit", "id_product_unit", 2, "product_unit_name", "kg");
                insertRow(db, "product_category", "id_product_category", 1, "product_category_name", "Pija\u010de");
                insertRow(db, "product_category", "id_product_category", 2, "product_category_name", "Hrana");

                // Each row holds the id, code, name, price, tax, unit id, category id and barcode.
                // The barcode row reuses the product id as its own id.
                Object[][] products = {
                        {1, "001", "Kava", "1.20", IFC.TAXES.TYPE_B, 1, 1, "3830000000011"},
                        {2, "002", "\u010caj", "1.50", IFC.TAXES.TYPE_B, 1, 1, "3830000000028"},
                        {3, "003", "Mineralna voda", "1.80", IFC.TAXES.TYPE_C, 1, 1, "3830000000035"},
                        {4, "004", "Sendvi\u010d", "3.50", IFC.TAXES.TYPE_B, 1, 2, "3830000000042"},
                        {5, "005", "Roglji\u010d", "0.90", IFC.TAXES.TYPE_B, 1, 2, "3830000000059"},
                        {6, "006", "Sir", "12.00", IFC.TAXES.TYPE_B, 2, 2, "3830000000066"}};
                for (Object[] p : products) {
                    insertRow(db, "product", "id_product", p[0], "product_code", p[1], "product_name", p[2], "product_price", p[3],
                            "product_discount", "0.00", "product_tax", p[4], "product_id_product_unit", p[5], "product_id_product_category", p[6]);
                    insertRow(db, "product_barcode", "id_product_barcode", p[0], "product_barcode_id_product", p[0], "product_barcode", p[7]);
                }

                insertRow(db, "customer", "id_customer", 1, "customer_name", "Podjetje d.o.o.", "customer_tax_number", "SI12345679",
                        "customer_address", "Slovenska cesta 1", "customer_city", "Ljubljana", "customer_post_number", "1000", "customer_country", "SI");
                insertRow(db, "customer", "id_customer", 2, "customer_name", "Janez Novak", "customer_address", "Glavni trg 5",
                        "customer_city", "Maribor", "customer_post_number", "2000", "customer_country", "SI");

                String[][] company = {
                        {DBConst.PosSettings.SELLER.COMPANY_NAME, "Demo d.o.o."},
                        {DBConst.PosSettings.SELLER.COMPANY_ADDRESS, "Demo ulica 1"},
                        {DBConst.PosSettings.SELLER.COMPANY_POST, "1000"},
                        {DBConst.PosSettings.SELLER.COMPANY_CITY, "Ljubljana"},
                        {DBConst.PosSettings.SELLER.COMPANY_COUNTRY, "SI"},
                        {DBConst.PosSettings.SELLER.COMPANY_TAX_NUMBER, "SI12345679"}};
                // The seller settings are inserted first; writeDefaultSettings then adds the
                // annotated defaults in the same transaction.
                for (String[] setting : company) {
                    insertRow(db, "setting", "id_setting", setting[0], "setting_string_value", setting[1]);
                }
                writeDefaultSettings(db);

                String[][] templates = {{TEMPLATE_SALE, SALE_TEMPLATE}, {TEMPLATE_TEST_SALE, TEST_SALE_TEMPLATE}, {TEMPLATE_CASH_REGISTER, CASH_REGISTER_TEMPLATE}};
                for (int i = 0; i < templates.length; i++) {
                    // Templates get ids 1 to 3 and one printer type, and are stored as UTF-8
                    // bytes.
                    insertRow(db, "print_template", "id_print_template", i + 1, "print_template_name", templates[i][0],
                            "print_template_printer_type", "LQ 300", "print_template_data", templates[i][1].getBytes("UTF-8"));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "createDemoDBContent");
            } finally {
                // inTransaction is checked because beginTransaction itself may have thrown.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }

        /** Inserts one row from column/value pairs. */
        private static void insertRow(SQLiteDatabase db, String table, Object... columnsAndValues) {
            ContentValues contentValues = new ContentValues();
            // Arguments come as column/value pairs, so their count must be even, or the read of i
            // + 1 goes past the end.
            for (int i = 0; i < columnsAndValues.length; i += 2) {
                String column = (String) columnsAndValues[i];
                Object value = columnsAndValues[i + 1];
                // Integer and byte[] values keep their type; any other value is cast to String.
                if (value instanceof Integer) {
                    contentValues.put(column, (Integer) value);
                } else if (value instanceof byte[]) {
                    contentValues.put(column, (byte[]) value);
                } else {
                    contentValues.put(column, (String) value);
                }
            }
            db.insertOrThrow(table, null, contentValues);
        }
    }
}
