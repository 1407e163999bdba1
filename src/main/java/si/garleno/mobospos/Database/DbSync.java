package si.garleno.mobospos.Database;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import si.garleno.mobospos.Domain.Customer;
import si.garleno.mobospos.Domain.MobosPosDatabase;
import si.garleno.mobospos.Domain.MobosPosSync;
import si.garleno.mobospos.Domain.Payment_method;
import si.garleno.mobospos.Domain.Print_template;
import si.garleno.mobospos.Domain.Product;
import si.garleno.mobospos.Domain.Product_barcode;
import si.garleno.mobospos.Domain.Product_category;
import si.garleno.mobospos.Domain.Product_unit;
import si.garleno.mobospos.Domain.WebServiceResponse;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.IFC;

/**
 * Applies server data to the local SQLite database in two ways: a full reload that clears the
 * tables and inserts everything in one transaction, or per-row changes from a sync list. Failures
 * are logged through CommonFunctions.crashlyticsLog and reported as false, "" or an error text
 * instead of being thrown.
 */
public class DbSync {
    // DbComm object definition
    DbComm _dbComm;
    Context _context;

    /**
     * Constructor for dbSync class.
     * <p/>
     * DbComm instance can be retrieved with get_dbComm() function
     *
     * @param context activity context to establish connection to database
     */
    public DbSync(Context context) {
        _dbComm = new DbComm(context);
        _context = context;
    }

    /**
     * Get DbComm instance created by constructor
     *
     * @return DbComm instance
     */
    public DbComm get_dbComm() {
        return _dbComm;
    }




    /**
     * Starts RequestMobosPosDatabaseChanges AsyncTask
     * <p/>
     * AsyncTask which gets database changes and applies them to local database.
     *
     * @param last_id_sync last local SyncId
     * @param androidID android id of the device
     */
    public void getMobosPosDatabaseChanges(int last_id_sync, String androidID) {
        // The arguments are in the order RequestMobosPosDatabaseChanges.doInBackground reads them:
        // context, last sync id, android id.
        new RequestMobosPosDatabaseChanges().execute(_context, last_id_sync, androidID);
    }

    /**
     * Sync request method which depends on wanted sync table and sync type
     *
     * @param mobosPosSyncRequest sync request with data
     * @return true if database update successful - otherwise false
     */
    public boolean syncRequest(MobosPosSync mobosPosSyncRequest) {
        // Table names match without case. A null request, a null table or an unknown table returns
        // false, so the caller does not store that entry's sync id.
        if (mobosPosSyncRequest != null && mobosPosSyncRequest.sync_table != null) {
            if (mobosPosSyncRequest.sync_table.equalsIgnoreCase("customer")) {
                return syncCustomer(mobosPosSyncRequest);
            } else if (mobosPosSyncRequest.sync_table.equalsIgnoreCase("payment_method")) {
                return syncPaymentMethod(mobosPosSyncRequest);
            } else if (mobosPosSyncRequest.sync_table.equalsIgnoreCase("product")) {
                return syncProduct(mobosPosSyncRequest);
            } else if (mobosPosSyncRequest.sync_table.equalsIgnoreCase("product_barcode")) {
                return syncProductBarcode(mobosPosSyncRequest);
            } else if (mobosPosSyncRequest.sync_table.equalsIgnoreCase("product_category")) {
                return syncProductCategory(mobosPosSyncRequest);
            } else if (mobosPosSyncRequest.sync_table.equalsIgnoreCase("product_unit")) {
                return syncProductUnit(mobosPosSyncRequest);
            } else if (mobosPosSyncRequest.sync_table.equalsIgnoreCase("worker")) {
                return syncWorker(mobosPosSyncRequest);
            } else if (mobosPosSyncRequest.sync_table.equalsIgnoreCase("print_template")) {
                return syncPrintTemplate(mobosPosSyncRequest);
            }
        }
        return false;
    }

    /**
     * Sets new LastSyncId value into preferences
     *
     * @param lastSyncId new last_sync_id value
     */
    public void writeLastSyncId(int lastSyncId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);

        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("last_sync_id", lastSyncId);
        // apply() changes the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    /**
     * Accepts null and already closed cursors, so finally blocks can call it on every path.
     */
    void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Puts the delimiter only between items, e.g. ["a = ?", "b = ?"] with " AND " gives "a = ? AND
     * b = ?". One item comes back unchanged, and an empty list gives "".
     */
    static String join(List<String> items, String delimiter) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> iter = items.iterator();
        while (iter.hasNext()) {
            sb.append(iter.next());
            if (!iter.hasNext()) {
                break;
            }
            sb.append(delimiter);
        }
        return sb.toString();
    }


    /**
     * Detects which kind a action - sync_type must be done and executes it
     * @param mobosPosSyncRequest request MobosPos_Sync class
     * @return true if database update successful - otherwise false
     */
    public boolean syncCustomer(MobosPosSync mobosPosSyncRequest) {
        Customer customer = (Customer) CommonFunctions.getClassFromJSON(mobosPosSyncRequest.sync_json_values, Customer.class);
        if (customer != null) {
            // sync_type 1 inserts, 2 updates and 3 deletes. Any other value, or JSON that does not
            // parse to a Customer, returns false.
            switch (mobosPosSyncRequest.sync_type) {
                case IFC.DATABASE_SYNC.INSERT:
                    return insertCustomer(customer);
                case IFC.DATABASE_SYNC.UPDATE:
                    return updateCustomer(customer);
                case IFC.DATABASE_SYNC.DELETE:
                    return deleteCustomer(customer);
            }
        }
        return false;
    }

    /**
     * Inserts Customer data into database
     * @param customer Customer class
     * @return true if database update successful - otherwise false
     */
    public boolean insertCustomer(Customer customer) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            // The server's id_customer is written as part of the values, not left for SQLite to
            // choose.
            ContentValues contentValues = getCustomerContentValues(customer);

            /* check/accept insertion into db */
            long rowId = db.insertOrThrow("customer", null, contentValues);

            /* check insertion into db */
            if (rowId == -1) {
                throw new Exception("Customer not inserted");
            }

            // The row id SQLite returns is copied back into the object. The cast to int wraps for
            // ids above Integer.MAX_VALUE.
            customer.set_id_customer((int) rowId);

            updateSuccess = true;
        } catch (Exception e) {
            // insertOrThrow reports a failure, such as a constraint violation, by throwing. It is
            // logged here and the method returns false.
            CommonFunctions.crashlyticsLog(e, "insertCustomer");
        }

        return updateSuccess;
    }

    /**
     * Updates Customer data into database
     * @param customer Customer class
     * @return true if database update successful - otherwise false
     */
    public boolean updateCustomer(Customer customer) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getReadableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues contentValues = getCustomerContentValues(customer);
            if (contentValues == null) {
                throw new Exception("ContentValues are null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_customer = ?");
            // The LinkedHashMap keeps insertion order, so its values line up with the "?"
            // placeholders in whereClauseList. Reusing a key would overwrite it and drop a
            // parameter.
            whereParamsMap.put("id_customer", String.valueOf(customer.get_id_customer()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.update("customer", contentValues, where_clause, where_params_array);
            // Exactly one row must change. Zero means the record is not present locally, and the
            // method then returns false.
            if (num_rows != 1) {
                throw new Exception("Customer not updated");
            }

            updateSuccess = true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateCustomer");
        }

        return updateSuccess;
    }

    /**
     * Deletes Customer data from database
     * @param customer Customer class
     * @return true if database update successful - otherwise false
     */
    public boolean deleteCustomer(Customer customer) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_customer = ?");
            whereParamsMap.put("id_customer", String.valueOf(customer.get_id_customer()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.delete("customer", where_clause, where_params_array);
            // Any row count, including 0 for a row already gone, counts as success, so a repeated
            // delete still lets the sync id be stored.
            return num_rows >= 0;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "deleteCustomer");
        }

        return updateSuccess;
    }

    /**
     * Gets ContentValues for Customer (database ready object)
     * @param customer Customer class
     * @return ContentValues - database values
     */
    private ContentValues getCustomerContentValues(Customer customer) {
        // The keys must match the customer table's column names. Every field is put, nulls
        // included, so an update overwrites all columns with the incoming values.
        ContentValues contentValues = new ContentValues();
        
        contentValues.put("id_customer", customer.get_id_customer());
        contentValues.put("customer_name", customer.get_customer_name());
        contentValues.put("customer_tax_number", customer.get_customer_tax_number());
        contentValues.put("customer_address", customer.get_customer_address());
        contentValues.put("customer_phone_number", customer.get_customer_phone_number());
        contentValues.put("customer_email", customer.get_customer_email());
        contentValues.put("customer_city", customer.get_customer_city());
        contentValues.put("customer_post_number", customer.get_customer_post_number());
        contentValues.put("customer_country", customer.get_customer_country());
        

        return contentValues;
    }


    /**
     * Detects which kind a action - sync_type must be done and executes it
     * @param mobosPosSyncRequest request MobosPos_Sync class
     * @return true if database update successful - otherwise false
     */
    public boolean syncPaymentMethod(MobosPosSync mobosPosSyncRequest) {
        Payment_method payment_method = (Payment_method) CommonFunctions.getClassFromJSON(mobosPosSyncRequest.sync_json_values, Payment_method.class);
        if (payment_method != null) {
            // Same sync_type mapping as syncCustomer: 1 insert, 2 update, 3 delete, anything else
            // false.
            switch (mobosPosSyncRequest.sync_type) {
                case IFC.DATABASE_SYNC.INSERT:
                    return insertPaymentMethod(payment_method);
                case IFC.DATABASE_SYNC.UPDATE:
                    return updatePaymentMethod(payment_method);
                case IFC.DATABASE_SYNC.DELETE:
                    return deletePaymentMethod(payment_method);
            }
        }
        return false;
    }

    /**
     * Inserts Payment_method data into database
     * @param payment_method Payment_method class
     * @return true if database update successful - otherwise false
     */
    public boolean insertPaymentMethod(Payment_method payment_method) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues contentValues = getPaymentMethodContentValues(payment_method);

            /* check/accept insertion into db */
            long rowId = db.insertOrThrow("payment_method", null, contentValues);

            /* check insertion into db */
            if (rowId == -1) {
                throw new Exception("Payment_method not inserted");
            }

            payment_method.set_id_payment_method((int) rowId);

            updateSuccess = true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertPaymentMethod");
        }

        return updateSuccess;
    }

    /**
     * Updates Payment_method data into database
     * @param payment_method Payment_method class
     * @return true if database update successful - otherwise false
     */
    public boolean updatePaymentMethod(Payment_method payment_method) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getReadableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues contentValues = getPaymentMethodContentValues(payment_method);
            if (contentValues == null) {
                throw new Exception("ContentValues are null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_payment_method = ?");
            whereParamsMap.put("id_payment_method", String.valueOf(payment_method.get_id_payment_method()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.update("payment_method", contentValues, where_clause, where_params_array);
            if (num_rows != 1) {
                throw new Exception("Payment_method not updated");
            }

            updateSuccess = true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updatePaymentMethod");
        }

        return updateSuccess;
    }

    /**
     * Deletes Payment_method data from database
     * @param payment_method Payment_method class
     * @return true if database update successful - otherwise false
     */
    public boolean deletePaymentMethod(Payment_method payment_method) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_payment_method = ?");
            whereParamsMap.put("id_payment_method", String.valueOf(payment_method.get_id_payment_method()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.delete("payment_method", where_clause, where_params_array);
            return num_rows >= 0;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "deletePaymentMethod");
        }

        return updateSuccess;
    }

    /**
     * Gets ContentValues for Payment_method (database ready object)
     * @param payment_method Payment_method class
     * @return ContentValues - database values
     */
    private ContentValues getPaymentMethodContentValues(Payment_method payment_method) {
        // Every field is put, nulls included, so an update overwrites all columns.
        ContentValues contentValues = new ContentValues();
        
        contentValues.put("id_payment_method", payment_method.get_id_payment_method());
        contentValues.put("payment_method_name", payment_method.get_payment_method_name());
        

        return contentValues;
    }


    /**
     * Detects which kind a action - sync_type must be done and executes it
     * @param mobosPosSyncRequest request MobosPos_Sync class
     * @return true if database update successful - otherwise false
     */
    public boolean syncProduct(MobosPosSync mobosPosSyncRequest) {
        Product product = (Product) CommonFunctions.getClassFromJSON(mobosPosSyncRequest.sync_json_values, Product.class);
        if (product != null) {
            // Same sync_type mapping as syncCustomer: 1 insert, 2 update, 3 delete, anything else
            // false.
            switch (mobosPosSyncRequest.sync_type) {
                case IFC.DATABASE_SYNC.INSERT:
                    return insertProduct(product);
                case IFC.DATABASE_SYNC.UPDATE:
                    return updateProduct(product);
                case IFC.DATABASE_SYNC.DELETE:
                    return deleteProduct(product);
            }
        }
        return false;
    }

    /**
     * Returns true only when no head with head_id_head_status 1 has a position for this product. A
     * query error returns false.
     */
    public boolean isProductChangeAllowed(Product product) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getReadableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            String query = "SELECT COUNT(*) ";
            query += " FROM head ";
            query += " LEFT JOIN head_position ON id_head = head_position_id_head ";
            query += " LEFT JOIN product ON head_position_id_product = id_product ";

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("head_id_head_status = ?");
            whereParamsMap.put("head_id_head_status", String.valueOf(IFC.HEAD_STATUS.ACTIVE));
            whereClauseList.add("id_product = ?");
            whereParamsMap.put("id_product", String.valueOf(product.get_id_product()));

            query += " WHERE " + join(whereClauseList, " AND ");
            //endregion

            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            cursor = db.rawQuery(query, where_params_array);

            // COUNT(*) always yields exactly one row.
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    return cursor.getInt(0) == 0; // allowed only if no head with status 1 contains this product
                }
            }

            return false; // default return
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "isProductChangeAllowed");
        } finally {
            closeCursor(cursor);
        }

        return false;
    }

    /**
     * Inserts Product data into database
     * @param product Product class
     * @return true if database update successful - otherwise false
     */
    public boolean insertProduct(Product product) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues contentValues = getProductContentValues(product);

            /* check/accept insertion into db */
            long rowId = db.insertOrThrow("product", null, contentValues);

            /* check insertion into db */
            if (rowId == -1) {
                throw new Exception("Product not inserted");
            }

            product.set_id_product((int) rowId);

            updateSuccess = true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertProduct");
        }

        return updateSuccess;
    }

    /**
     * Updates Product data into database
     * @param product Product class
     * @return true if database update successful - otherwise false
     */
    public boolean updateProduct(Product product) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getReadableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues contentValues = getProductContentValues(product);
            if (contentValues == null) {
                throw new Exception("ContentValues are null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_product = ?");
            whereParamsMap.put("id_product", String.valueOf(product.get_id_product()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.update("product", contentValues, where_clause, where_params_array);
            if (num_rows != 1) {
                throw new Exception("Product not updated");
            }

            updateSuccess = true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateProduct");
        }

        return updateSuccess;
    }

    /**
     * Deletes Product data from database
     * @param product Product class
     * @return true if database update successful - otherwise false
     */
    public boolean deleteProduct(Product product) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_product = ?");
            whereParamsMap.put("id_product", String.valueOf(product.get_id_product()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.delete("product", where_clause, where_params_array);
            return num_rows >= 0;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "deleteProduct");
        }

        return updateSuccess;
    }

    /**
     * Gets ContentValues for Product (database ready object)
     * @param product Product class
     * @return ContentValues - database values
     */
    private ContentValues getProductContentValues(Product product) {
        ContentValues contentValues = new ContentValues();
        
        contentValues.put("id_product", product.get_id_product());
        contentValues.put("product_code", product.get_product_code());
        contentValues.put("product_name", product.get_product_name());
        // toPlainString avoids exponent notation, e.g. new BigDecimal("1E+3") is stored as "1000".
        // A null price stays NULL.
        contentValues.put("product_price", product.get_product_price() == null ? null : product.get_product_price().toPlainString());
        contentValues.put("product_discount", product.get_product_discount() == null ? null : product.get_product_discount().toPlainString());
        contentValues.put("product_tax", product.get_product_tax() != null ? product.get_product_tax().toPlainString() : null);
        contentValues.put("product_id_product_unit", product.get_product_id_product_unit());
        contentValues.put("product_id_product_category", product.get_product_id_product_category());
        contentValues.put("product_description", product.get_product_description());
        

        return contentValues;
    }


    /**
     * Detects which kind a action - sync_type must be done and executes it
     * @param mobosPosSyncRequest request MobosPos_Sync class
     * @return true if database update successful - otherwise false
     */
    public boolean syncProductBarcode(MobosPosSync mobosPosSyncRequest) {
        Product_barcode product_barcode = (Product_barcode) CommonFunctions.getClassFromJSON(mobosPosSyncRequest.sync_json_values, Product_barcode.class);
        if (product_barcode != null) {
            // Same sync_type mapping as syncCustomer: 1 insert, 2 update, 3 delete, anything else
            // false.
            switch (mobosPosSyncRequest.sync_type) {
                case IFC.DATABASE_SYNC.INSERT:
                    return insertProductBarcode(product_barcode);
                case IFC.DATABASE_SYNC.UPDATE:
                    return updateProductBarcode(product_barcode);
                case IFC.DATABASE_SYNC.DELETE:
                    return deleteProductBarcode(product_barcode);
            }
        }
        return false;
    }

    /**
     * Inserts Product_barcode data into database
     * @param product_barcode Product_barcode class
     * @return true if database update successful - otherwise false
     */
    public boolean insertProductBarcode(Product_barcode product_barcode) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues contentValues = getProductBarcodeContentValues(product_barcode);

            /* check/accept insertion into db */
            long rowId = db.insertOrThrow("product_barcode", null, contentValues);

            /* check insertion into db */
            if (rowId == -1) {
                throw new Exception("Product_barcode not inserted");
            }

            product_barcode.set_id_product_barcode((int) rowId);

            updateSuccess = true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertProductBarcode");
        }

        return updateSuccess;
    }

    /**
     * Updates Product_barcode data into database
     * @param product_barcode Product_barcode class
     * @return true if database update successful - otherwise false
     */
    public boolean updateProductBarcode(Product_barcode product_barcode) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getReadableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues contentValues = getProductBarcodeContentValues(product_barcode);
            if (contentValues == null) {
                throw new Exception("ContentValues are null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_product_barcode = ?");
            whereParamsMap.put("id_product_barcode", String.valueOf(product_barcode.get_id_product_barcode()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.update("product_barcode", contentValues, where_clause, where_params_array);
            if (num_rows != 1) {
                throw new Exception("Product_barcode not updated");
            }

            updateSuccess = true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateProductBarcode");
        }

        return updateSuccess;
    }

    /**
     * Deletes Product_barcode data from database
     * @param product_barcode Product_barcode class
     * @return true if database update successful - otherwise false
     */
    public boolean deleteProductBarcode(Product_barcode product_barcode) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_product_barcode = ?");
            whereParamsMap.put("id_product_barcode", String.valueOf(product_barcode.get_id_product_barcode()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.delete("product_barcode", where_clause, where_params_array);
            return num_rows >= 0;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "deleteProductBarcode");
        }

        return updateSuccess;
    }

    /**
     * Gets ContentValues for Product_barcode (database ready object)
     * @param product_barcode Product_barcode class
     * @return ContentValues - database values
     */
    private ContentValues getProductBarcodeContentValues(Product_barcode product_barcode) {
        ContentValues contentValues = new ContentValues();
        
        contentValues.put("id_product_barcode", product_barcode.get_id_product_barcode());
        contentValues.put("product_barcode_id_product", product_barcode.get_product_barcode_id_product());
        contentValues.put("product_barcode", product_barcode.get_product_barcode());
        

        return contentValues;
    }


    /**
     * Detects which kind a action - sync_type must be done and executes it
     * @param mobosPosSyncRequest request MobosPos_Sync class
     * @return true if database update successful - otherwise false
     */
    public boolean syncProductCategory(MobosPosSync mobosPosSyncRequest) {
        Product_category product_category = (Product_category) CommonFunctions.getClassFromJSON(mobosPosSyncRequest.sync_json_values, Product_category.class);
        if (product_category != null) {
            // Same sync_type mapping as syncCustomer: 1 insert, 2 update, 3 delete, anything else
            // false.
            switch (mobosPosSyncRequest.sync_type) {
                case IFC.DATABASE_SYNC.INSERT:
                    return insertProductCategory(product_category);
                case IFC.DATABASE_SYNC.UPDATE:
                    return updateProductCategory(product_category);
                case IFC.DATABASE_SYNC.DELETE:
                    return deleteProductCategory(product_category);
            }
        }
        return false;
    }

    /**
     * Inserts Product_category data into database
     * @param product_category Product_category class
     * @return true if database update successful - otherwise false
     */
    public boolean insertProductCategory(Product_category product_category) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues contentValues = getProductCategoryContentValues(product_category);

            /* check/accept insertion into db */
            long rowId = db.insertOrThrow("product_category", null, contentValues);

            /* check insertion into db */
            if (rowId == -1) {
                throw new Exception("Product_category not inserted");
            }

            product_category.set_id_product_category((int) rowId);

            updateSuccess = true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertProductCategory");
        }

        return updateSuccess;
    }

    /**
     * Updates Product_category data into database
     * @param product_category Product_category class
     * @return true if database update successful - otherwise false
     */
    public boolean updateProductCategory(Product_category product_category) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getReadableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues contentValues = getProductCategoryContentValues(product_category);
            if (contentValues == null) {
                throw new Exception("ContentValues are null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_product_category = ?");
            whereParamsMap.put("id_product_category", String.valueOf(product_category.get_id_product_category()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.update("product_category", contentValues, where_clause, where_params_array);
            if (num_rows != 1) {
                throw new Exception("Product_category not updated");
            }

            updateSuccess = true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateProductCategory");
        }

        return updateSuccess;
    }

    /**
     * Deletes Product_category data from database
     * @param product_category Product_category class
     * @return true if database update successful - otherwise false
     */
    public boolean deleteProductCategory(Product_category product_category) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_product_category = ?");
            whereParamsMap.put("id_product_category", String.valueOf(product_category.get_id_product_category()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.delete("product_category", where_clause, where_params_array);
            return num_rows >= 0;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "deleteProductCategory");
        }

        return updateSuccess;
    }

    /**
     * Gets ContentValues for Product_category (database ready object)
     * @param product_category Product_category class
     * @return ContentValues - database values
     */
    private ContentValues getProductCategoryContentValues(Product_category product_category) {
        ContentValues contentValues = new ContentValues();
        
        contentValues.put("id_product_category", product_category.get_id_product_category());
        contentValues.put("product_category_name", product_category.get_product_category_name());
        

        return contentValues;
    }


    /**
     * Detects which kind a action - sync_type must be done and executes it
     * @param mobosPosSyncRequest request MobosPos_Sync class
     * @return true if database update successful - otherwise false
     */
    public boolean syncProductUnit(MobosPosSync mobosPosSyncRequest) {
        Product_unit product_unit = (Product_unit) CommonFunctions.getClassFromJSON(mobosPosSyncRequest.sync_json_values, Product_unit.class);
        if (product_unit != null) {
            // Same sync_type mapping as syncCustomer: 1 insert, 2 update, 3 delete, anything else
            // false.
            switch (mobosPosSyncRequest.sync_type) {
                case IFC.DATABASE_SYNC.INSERT:
                    return insertProductUnit(product_unit);
                case IFC.DATABASE_SYNC.UPDATE:
                    return updateProductUnit(product_unit);
                case IFC.DATABASE_SYNC.DELETE:
                    return deleteProductUnit(product_unit);
            }
        }
        return false;
    }

    /**
     * Inserts Product_unit data into database
     * @param product_unit Product_unit class
     * @return true if database update successful - otherwise false
     */
    public boolean insertProductUnit(Product_unit product_unit) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues contentValues = getProductUnitContentValues(product_unit);

            /* check/accept insertion into db */
            long rowId = db.insertOrThrow("product_unit", null, contentValues);

            /* check insertion into db */
            if (rowId == -1) {
                throw new Exception("Product_unit not inserted");
            }

            product_unit.set_id_product_unit((int) rowId);

            updateSuccess = true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertProductUnit");
        }

        return updateSuccess;
    }

    /**
     * Updates Product_unit data into database
     * @param product_unit Product_unit class
     * @return true if database update successful - otherwise false
     */
    public boolean updateProductUnit(Product_unit product_unit) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getReadableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues contentValues = getProductUnitContentValues(product_unit);
            if (contentValues == null) {
                throw new Exception("ContentValues are null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_product_unit = ?");
            whereParamsMap.put("id_product_unit", String.valueOf(product_unit.get_id_product_unit()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.update("product_unit", contentValues, where_clause, where_params_array);
            if (num_rows != 1) {
                throw new Exception("Product_unit not updated");
            }

            updateSuccess = true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateProductUnit");
        }

        return updateSuccess;
    }

    /**
     * Deletes Product_unit data from database
     * @param product_unit Product_unit class
     * @return true if database update successful - otherwise false
     */
    public boolean deleteProductUnit(Product_unit product_unit) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_product_unit = ?");
            whereParamsMap.put("id_product_unit", String.valueOf(product_unit.get_id_product_unit()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.delete("product_unit", where_clause, where_params_array);
            return num_rows >= 0;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "deleteProductUnit");
        }

        return updateSuccess;
    }

    /**
     * Gets ContentValues for Product_unit (database ready object)
     * @param product_unit Product_unit class
     * @return ContentValues - database values
     */
    private ContentValues getProductUnitContentValues(Product_unit product_unit) {
        ContentValues contentValues = new ContentValues();
        
        contentValues.put("id_product_unit", product_unit.get_id_product_unit());
        contentValues.put("product_unit_name", product_unit.get_product_unit_name());
        

        return contentValues;
    }


    /**
     * Detects which kind a action - sync_type must be done and executes it
     * @param mobosPosSyncRequest request MobosPos_Sync class
     * @return true if database update successful - otherwise false
     */
    public boolean syncWorker(MobosPosSync mobosPosSyncRequest) {
        Worker worker = (Worker) CommonFunctions.getClassFromJSON(mobosPosSyncRequest.sync_json_values, Worker.class);
        if (worker != null) {
            // Same sync_type mapping as syncCustomer: 1 insert, 2 update, 3 delete, anything else
            // false.
            switch (mobosPosSyncRequest.sync_type) {
                case IFC.DATABASE_SYNC.INSERT:
                    return insertWorker(worker);
                case IFC.DATABASE_SYNC.UPDATE:
                    return updateWorker(worker);
                case IFC.DATABASE_SYNC.DELETE:
                    return deleteWorker(worker);
            }
        }
        return false;
    }

    /**
     * Inserts Worker data into database
     * @param worker Worker class
     * @return true if database update successful - otherwise false
     */
    public boolean insertWorker(Worker worker) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues contentValues = getWorkerContentValues(worker);

            /* check/accept insertion into db */
            long rowId = db.insertOrThrow("worker", null, contentValues);

            /* check insertion into db */
            if (rowId == -1) {
                throw new Exception("Worker not inserted");
            }

            worker.set_id_worker((int) rowId);

            updateSuccess = true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertWorker");
        }

        return updateSuccess;
    }

    /**
     * Updates Worker data into database
     * @param worker Worker class
     * @return true if database update successful - otherwise false
     */
    public boolean updateWorker(Worker worker) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getReadableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues contentValues = getWorkerContentValues(worker);
            if (contentValues == null) {
                throw new Exception("ContentValues are null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_worker = ?");
            whereParamsMap.put("id_worker", String.valueOf(worker.get_id_worker()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.update("worker", contentValues, where_clause, where_params_array);
            if (num_rows != 1) {
                throw new Exception("Worker not updated");
            }

            updateSuccess = true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updateWorker");
        }

        return updateSuccess;
    }

    /**
     * Deletes Worker data from database
     * @param worker Worker class
     * @return true if database update successful - otherwise false
     */
    public boolean deleteWorker(Worker worker) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_worker = ?");
            whereParamsMap.put("id_worker", String.valueOf(worker.get_id_worker()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.delete("worker", where_clause, where_params_array);
            return num_rows >= 0;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "deleteWorker");
        }

        return updateSuccess;
    }

    /**
     * Gets ContentValues for Worker (database ready object)
     * @param worker Worker class
     * @return ContentValues - database values
     */
    private ContentValues getWorkerContentValues(Worker worker) {
        // Every field is put, nulls included, so an update overwrites all columns.
        ContentValues contentValues = new ContentValues();
        
        contentValues.put("id_worker", worker.get_id_worker());
        contentValues.put("worker_name", worker.get_worker_name());
        contentValues.put("worker_password", worker.get_worker_password());
        contentValues.put("worker_tax_number", worker.get_worker_tax_number());
        

        return contentValues;
    }


    /**
     * Detects which kind a action - sync_type must be done and executes it
     * @param mobosPosSyncRequest request MobosPos_Sync class
     * @return true if database update successful - otherwise false
     */
    public boolean syncPrintTemplate(MobosPosSync mobosPosSyncRequest) {
        Print_template print_template = (Print_template) CommonFunctions.getClassFromJSON(mobosPosSyncRequest.sync_json_values, Print_template.class);
        if (print_template != null) {
            // Same sync_type mapping as syncCustomer: 1 insert, 2 update, 3 delete, anything else
            // false.
            switch (mobosPosSyncRequest.sync_type) {
                case IFC.DATABASE_SYNC.INSERT:
                    return insertPrintTemplate(print_template);
                case IFC.DATABASE_SYNC.UPDATE:
                    return updatePrintTemplate(print_template);
                case IFC.DATABASE_SYNC.DELETE:
                    return deletePrintTemplate(print_template);
            }
        }
        return false;
    }

    /**
     * Inserts Print_template data into database
     * @param print_template Print_template class
     * @return true if database update successful - otherwise false
     */
    public boolean insertPrintTemplate(Print_template print_template) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues contentValues = getPrintTemplateContentValues(print_template);

            /* check/accept insertion into db */
            long rowId = db.insertOrThrow("print_template", null, contentValues);

            /* check insertion into db */
            if (rowId == -1) {
                throw new Exception("Print_template not inserted");
            }

            print_template.set_id_print_template((int) rowId);

            updateSuccess = true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "insertPrintTemplate");
        }

        return updateSuccess;
    }

    /**
     * Updates Print_template data into database
     * @param print_template Print_template class
     * @return true if database update successful - otherwise false
     */
    public boolean updatePrintTemplate(Print_template print_template) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getReadableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            ContentValues contentValues = getPrintTemplateContentValues(print_template);
            if (contentValues == null) {
                throw new Exception("ContentValues are null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_print_template = ?");
            whereParamsMap.put("id_print_template", String.valueOf(print_template.get_id_print_template()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.update("print_template", contentValues, where_clause, where_params_array);
            if (num_rows != 1) {
                throw new Exception("Print_template not updated");
            }

            updateSuccess = true;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "updatePrintTemplate");
        }

        return updateSuccess;
    }

    /**
     * Deletes Print_template data from database
     * @param print_template Print_template class
     * @return true if database update successful - otherwise false
     */
    public boolean deletePrintTemplate(Print_template print_template) {
        boolean updateSuccess = false;
        try {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            if (db == null) {
                throw new Exception("db is null");
            }

            //region Where clause
            List<String> whereClauseList = new LinkedList<String>();
            Map<String, String> whereParamsMap = new LinkedHashMap<String, String>();

            whereClauseList.add("id_print_template = ?");
            whereParamsMap.put("id_print_template", String.valueOf(print_template.get_id_print_template()));
            //endregion

            String where_clause = DbSync.join(whereClauseList, " AND ");
            String[] where_params_array = whereParamsMap.values().toArray(new String[whereParamsMap.size()]);

            long num_rows = db.delete("print_template", where_clause, where_params_array);
            return num_rows >= 0;
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "deletePrintTemplate");
        }

        return updateSuccess;
    }

    /**
     * Gets ContentValues for Print_template (database ready object)
     * @param print_template Print_template class
     * @return ContentValues - database values
     */
    private ContentValues getPrintTemplateContentValues(Print_template print_template) {
        ContentValues contentValues = new ContentValues();
        
        contentValues.put("id_print_template", print_template.get_id_print_template());
        contentValues.put("print_template_data", print_template.get_print_template_data());
        contentValues.put("print_template_name", print_template.get_print_template_name());
        contentValues.put("print_template_printer_type", print_template.get_print_template_printer_type());
        

        return contentValues;
    }
    
    
    /**
     * Async task for initial loading database - full database update
     * @param androidID android id of the device
     */
    public void requestDatabaseFull(String androidID) {
        // AsyncTask.execute must be called on the main thread.
        RequestMobosPosDatabaseFull requestMobosPosDatabaseFull = new RequestMobosPosDatabaseFull();
        requestMobosPosDatabaseFull.execute(androidID);
    }

    /**
     * Async task for initial loading database - full database update
     */
    class RequestMobosPosDatabaseFull extends AsyncTask<String, Void, String> {
        private ProgressDialog _pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            _pDialog = new ProgressDialog(_context);
            // _context must be able to show a dialog, typically an Activity.
            _pDialog.setMessage(_context.getString(R.string.dbsync_database_full_pd_message));
            _pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be dismissed by back or an outside touch, so the user cannot work
            // with the tables while they are wiped and refilled.
            _pDialog.setCancelable(false);
            _pDialog.setCanceledOnTouchOutside(false);
            _pDialog.show();
        }

        @Override
        protected void onCancelled() {
            // onPostExecute does not run after cancellation, so the dialog is also dismissed here.
            super.onCancelled();

            if (_pDialog != null) {
                _pDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                WebService webService = new WebService(_context);
                // params[0] is the android id passed in by requestDatabaseFull.
                WebServiceResponse response = webService.requestMobosPosDatabaseFull(params[0]);
                if (!response.is_error()) {
                    MobosPosDatabase mobosPos_database = (MobosPosDatabase) CommonFunctions.getClassFromJSON(response.get_response_string(), MobosPosDatabase.class);

                    // The string follows dbFullUpdate's rule: null means success.
                    return dbFullUpdate(mobosPos_database);
                } else {
                    return response.get_error_message();
                }
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "dbFullUpdate doInBack");
            }

            // "" tells onPostExecute the error is unknown.
            return "";
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            try {
                if (_pDialog != null) {
                    _pDialog.dismiss();
                }

                //region START - sending broadcast
                Intent intent = new Intent();
                intent.setAction("si.GARLENO.db_update_full");
                // A null message means success, and the broadcast then carries no ERROR_MESSAGE
                // extra; receivers must read its absence as success. "" gives the generic failure
                // text, and any other text is formatted into the message with a reason.
                if (errorMessage != null) {
                    if (errorMessage.isEmpty() == true) {
                        intent.putExtra("ERROR_MESSAGE", _context.getString(R.string.dbsync_database_update_full_not_successful));
                    } else {
                        intent.putExtra("ERROR_MESSAGE", String.format(_context.getString(R.string.dbsync_database_update_full_not_successful_with_reason), errorMessage));
                    }
                }

                // Sent on every outcome, so listeners always learn that the reload has ended.
                _context.sendBroadcast(intent);
                //endregion
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "dbFullUpdate onPExec");
            }
        }
    }
    /**
     * Full update function
     * @param mobosPos_database data for fully update database
     * @return null if successful, otherwise error message - if empty string then unknown error
     */
    public String dbFullUpdate(MobosPosDatabase mobosPos_database) {
        // Returns null on success, or a failed row's error message. Returns "" for a null
        // argument, a null database, a failed wipe or any caught exception.
        if (mobosPos_database != null) {
            SQLiteDatabase db = DbComm.DatabaseHelper.getInstance(_context).getWritableDatabase();
            try {
                if (db == null) {
                    throw new Exception("db is null");
                }

                // The wipe and every insert run in one transaction. Any path that returns or
                // throws before setTransactionSuccessful lets the endTransaction in finally roll
                // everything back, so the tables keep their old contents.
                db.beginTransaction();

                // Every table not named in getUpdateFullIgnoreTables is cleared before loading. If
                // the clearing fails, the method falls through to "" and the transaction rolls
                // back.
                if (deleteDataFromAllTables(db)) {
                    long startTime = System.nanoTime();

                    // Each getter on MobosPosDatabase whose generic return type text starts with
                    // java.util.List is taken as one table's rows. Other getters, such as the last
                    // sync id, are not inserted here.
                    ArrayList<Method> database_getters = CommonFunctions.findGetters(mobosPos_database.getClass());
                    for (Method currMethod : database_getters) {
                        String currMethod_string = currMethod.getGenericReturnType().toString();
                        if (currMethod_string == null) {
                            currMethod_string = "";
                        }

                        if (currMethod_string.toUpperCase().startsWith("JAVA.UTIL.LIST")) {
                            // A null list means the server sent nothing for that table. Having
                            // just been wiped, the table stays empty.
                            if (currMethod.invoke(mobosPos_database) == null) {
                                continue;
                            }

                            // The cast needs the list to really be an ArrayList. Any other List
                            // type throws ClassCastException, which is caught below, returns ""
                            // and rolls back.
                            String errorMessage = genericInsert(
                                    (ArrayList) currMethod.invoke(mobosPos_database),
                                    db);
                            if (errorMessage != null) {
                                // Returning here skips setTransactionSuccessful, so the wipe and
                                // all earlier inserts are rolled back. genericInsert gives a
                                // non-null result when a row fails to insert (a null list is
                                // already skipped above).
                                return errorMessage;
                            }
                        }
                    }

                    // The last sync id is kept in SharedPreferences, outside the SQLite
                    // transaction. It is written just before the commit is marked, not after
                    // endTransaction.
                    writeLastSyncId(mobosPos_database.get_last_sync_id());
                    db.setTransactionSuccessful();

                    long endTime = System.nanoTime();
                    // The nanoTime difference divided by 1,000,000 gives milliseconds, e.g.
                    // 2,500,000,000 ns gives 2500.
                    long duration = (endTime - startTime) / 1000000;
                    Log.i("dbFullUpdate", "Trajanje: " + duration);
                    return null;
                }
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "dbFullUpdate");
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }

        return "";
    }

    /**
     * Return array of table names to ignore in database transaction
     * @return list of strings with table name to ignore
     */
    public List<String> getUpdateFullIgnoreTables() {
        // Tables named in this list survive a full reload. The list is empty, so
        // deleteDataFromAllTables clears every table that sqlite_master lists.
        return new ArrayList<String>();
    }

    /**
     * Delete all data contents in all database tables
     * @param db - database connection
     * @return return true if operation is successful
     */
    public boolean deleteDataFromAllTables(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            if (db == null) {
                throw new Exception("db is null");
            }

            List<String> ignoreTables = getUpdateFullIgnoreTables();
            List<String> tableList = new ArrayList<String>();
            // sqlite_master lists every table in the file, including SQLite's and Android's own
            // bookkeeping tables. Only the ignore list keeps any of them from being cleared.
            String queryTables = " SELECT name FROM sqlite_master WHERE type = 'table' ";
            cursor = db.rawQuery(queryTables, null);
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    tableList.add(cursor.getString(0));
                }
            }

            for (String currTableName : tableList) {
                if (ignoreTables.contains(currTableName)) {
                    continue;
                }

                // A null where clause removes all rows but keeps the table and its schema.
                db.delete(currTableName, null, null);
            }

            // Reached only when every listed table was cleared. Any exception returns false, and
            // dbFullUpdate then rolls back.
            return true;
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "deleteDataFromAllTables");
        } finally {
            closeCursor(cursor);
        }

        return false;
    }

    /**
     * Inserts each object of the list into the table named after its class
     * @param objArray list of database class objects
     * @param db active database connection object
     * @return null if every object was inserted, otherwise error message (empty string for a null list)
     */
    public String genericInsert(ArrayList objArray, SQLiteDatabase db) {
        // Returns null when every object of a non-null list was inserted. A failed object gives
        // its error message, and a null list gives "".
        String errorMessage = null;

        if (objArray != null) {
            for (Object currObj : objArray) {
                Class<?> currObjClass = currObj.getClass();
                ArrayList<Method> obj_getters = CommonFunctions.findGetters(currObjClass);

                Cursor cursor = null;
                SQLiteStatement stmt = null;
                try {
                    if (db == null) {
                        throw new Exception("db is null");
                    }

                    String table_name = currObjClass.getSimpleName();
                    table_name = table_name.toLowerCase(Locale.ENGLISH); // lowercase for case sensitive table name

                    //region Get COLUMN names from database for specific class object - tables
                    List<String> column_names = new ArrayList<String>();
                    String query = String.format(" PRAGMA table_info(%1$s)", table_name);
                    cursor = db.rawQuery(query, null);

                    // check if query successful, read data
                    while (cursor.moveToNext()) {
                        if (!cursor.isNull(cursor.getColumnIndex("name"))) {
                            column_names.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase(Locale.ENGLISH));  // lowercase for case sensitive table names
                        }
                    }

                    // Check if have COLUMNS
                    if (column_names.size() == 0) {
                        throw new Exception(String.format("Table %1$s does not exists or it has no columns!", table_name));
                    }
                    //endregion

                    // Write SQL commands and column list with '?' instead real values
                    String query_insert = " INSERT INTO " + table_name + "(";
                    String query_values = " VALUES (";
                    List<String> query_insert_columnlist = new LinkedList<String>();
                    List<String> query_value_questionmark = new LinkedList<String>();
                    for (Method currMethod : obj_getters) {  // get all getters in object ( foreach param in JSON object )
                        // A getter maps to a column by dropping its "get_" prefix and comparing
                        // without case, e.g. get_product_code matches product_code. Getters with
                        // no matching column are left out of the insert.
                        if (column_names.contains(CommonFunctions.trimStart(currMethod.getName(), "get_").toLowerCase(Locale.ENGLISH))) {  // if there is a column name according to getter
                            // The getter's own spelling is used as the column name. SQLite column
                            // names ignore case, so this still matches the lower-cased list.
                            query_insert_columnlist.add(CommonFunctions.trimStart(currMethod.getName(), "get_"));
                            query_value_questionmark.add("?");
                        }
                    }

                    if (query_insert_columnlist.size() == 0) {
                        throw new Exception(String.format("No link column - getter was found for table %1$s", table_name));
                    }
                    query_insert += join(query_insert_columnlist, ",") + ")";
                    query_values += join(query_value_questionmark, ",") + ")";

                    // Compile statement
                    stmt = db.compileStatement(query_insert + query_values);
                    stmt.clearBindings();

                    // Insert each column value in statement (params)
                    int param_counter = 1;
                    // This loop must walk obj_getters in the same order and with the same column
                    // test as the loop that built the column list. Otherwise values bind to the
                    // wrong placeholders. param_counter starts at 1 because SQLiteStatement
                    // indexes are 1-based.
                    for (Method currMethod : obj_getters) { // get all getters in object ( foreach param in JSON object )
                        if (column_names.contains(CommonFunctions.trimStart(currMethod.getName(), "get_").toLowerCase(Locale.ENGLISH))) {  // if there is a column name according to getter
                            // The bind method is chosen by the end of the getter's generic return
                            // type text. "int" and "class java.lang.Integer" become longs, "class
                            // java.lang.String" text, "class [B" a blob, and "boolean" or "class
                            // java.lang.Boolean" 1 or 0. Every other type, long included, is bound
                            // as NULL.
                            String currMethod_returnType_string = currMethod.getGenericReturnType().toString();
                            if (currMethod.invoke(currObj) == null) {
                                stmt.bindNull(param_counter);
                            } else if (currMethod_returnType_string.toUpperCase().endsWith("INT")) {
                                // Primitive int getters come back boxed from invoke, so the same
                                // Integer cast serves both.
                                stmt.bindLong(param_counter, (Integer) currMethod.invoke(currObj));
                            } else if (currMethod_returnType_string.toUpperCase().endsWith("INTEGER")) {
                                stmt.bindLong(param_counter, (Integer) currMethod.invoke(currObj));
                            } else if (currMethod_returnType_string.toUpperCase().endsWith("STRING")) {
                                stmt.bindString(param_counter, (String) currMethod.invoke(currObj));
                            } else if (currMethod_returnType_string.toUpperCase().endsWith("BIGDECIMAL")) {
                                // BigDecimal is bound as its double value here, while the per-row
                                // sync path stores prices as plain strings. The two paths
                                // therefore write different storage forms into the same columns.
                                stmt.bindDouble(param_counter, ((BigDecimal) currMethod.invoke(currObj)).doubleValue());
                            } else if (currMethod_returnType_string.toUpperCase().endsWith("DATE")) {
                                // Dates are written as "yyyy-MM-dd HH:mm:ss" text. Locale.US keeps
                                // the digits ASCII on any device locale.
                                stmt.bindString(param_counter, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(currMethod.invoke(currObj)));
                            } else if (currMethod_returnType_string.toUpperCase().endsWith("CLASS [B")) {
                                // "class [B" is how Type.toString renders byte[].
                                stmt.bindBlob(param_counter, (byte[]) currMethod.invoke(currObj));
                            } else if (currMethod_returnType_string.toUpperCase().endsWith("BOOLEAN")) {
                                stmt.bindLong(param_counter, ((Boolean) currMethod.invoke(currObj) ? 1L : 0L));
                            } else {
                                // An unrecognised type binds NULL rather than failing the row.
                                stmt.bindNull(param_counter);
                            }

                            param_counter++;  // next param number!!!
                        }
                    }

                    stmt.executeInsert();
                } catch (Exception ex) {
                    // A failure for one object is logged and its message returned, so the full
                    // reload rolls back instead of committing without that row.
                    errorMessage = CommonFunctions.getExceptionMessage(ex);
                    CommonFunctions.crashlyticsLog(ex, "genericInsert");
                    Log.e("MAPPING", MessageFormat.format("JSON fill from Class was not successfull! (Object {0})", currObjClass.getName()));
                } finally {
                    closeCursor(cursor);
                    if (stmt != null) {
                        stmt.close();
                    }
                }
            }
        } else {
            errorMessage = "";
        }

        return errorMessage;
    }


    /**
     * Request MobosPosDatabaseChanges AsyncTask
     *
     * AsyncTask which gets database changes and applies them to local database.
     */
    class RequestMobosPosDatabaseChanges extends AsyncTask<Object, Void, List<MobosPosSync>> {
        Context _context;

        @Override
        protected List<MobosPosSync> doInBackground(Object... params) {
            List<MobosPosSync> mobosPosSyncRequests = null;
            try {
                // Any bad parameter type, a non-numeric id or a failed request throws, is logged,
                // and leaves the result null.
                Context context = (Context) params[0];

                WebService webService = new WebService(context);
                _context = context;  // context to use in onPostExecute

                // region START - Sync Updates
                String db_response_string = webService.requestMobosPosDatabaseChanges(Integer.parseInt(params[1].toString()), params[2].toString());

                // Mapping Data to Class (Mapping from string)
                Gson gson = new Gson();
                Type dbSyncType = new TypeToken<List<MobosPosSync>>() {
                }.getType();

                // The reply must be a JSON array of MobosPosSync. On any exception the method
                // returns null, and onPostExecute then applies nothing.
                mobosPosSyncRequests = gson.fromJson(db_response_string, dbSyncType);
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "db changes");
            }

            return mobosPosSyncRequests;
        }

        /**
         * Action completed handler.
         * <p/>
         * If the first sync object has id_sync -1, logs its error message.
         * Otherwise applies each sync object and stores its id_sync as last sync id if successful.
         *
         * @param mobosPosSyncRequests sync objects list
         */
        @Override
        protected void onPostExecute(List<MobosPosSync> mobosPosSyncRequests) {
            try {
                // A first element with id_sync -1 is an error envelope whose message is in
                // sync_json_values. The whole batch is then dropped.
                if (mobosPosSyncRequests != null && mobosPosSyncRequests.size() != 0 && mobosPosSyncRequests.get(0).id_sync == -1) {
                    throw new Exception("Error getting database sync. Error message: " + mobosPosSyncRequests.get(0).sync_json_values);
                }

                if (mobosPosSyncRequests != null) {
                    // SYNC start
                    for (MobosPosSync sync : mobosPosSyncRequests) {
                        // onPostExecute runs on the main thread, so every change is written to the
                        // database there. Entries are applied in list order, and a failed entry
                        // stops the loop, so the stored id never moves past it and the next sync
                        // requests it again.
                        if (syncRequest(sync)) {
                            writeLastSyncId(sync.id_sync); // update last_sync_id
                        } else {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "onPostExecute");
            }
        }
    }
}
