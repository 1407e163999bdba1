/*
 * Bundles the master-data lists (customers, payment methods, products, barcodes, categories,
 * units, workers, print templates, settings) with a sync id and an error message into one holder.
 * It is not Parcelable and does no work of its own. Every field stays null or 0 until a setter
 * fills it, and the getters hand back the stored list object itself, so changes made to a returned
 * list are visible through this holder.
 */
package si.garleno.mobospos.Domain;

import java.util.List;

public class MobosPosDatabase {
    private List<Customer> _customer_list;
    private List<Payment_method> _payment_method_list;
    private List<Product> _product_list;
    private List<Product_barcode> _product_barcode_list;
    private List<Product_category> _product_category_list;
    private List<Product_unit> _product_unit_list;
    private List<Worker> _worker_list;
    private List<Print_template> _print_template_list;
    private List<Setting> _setting_list;
    /**
     * Primitive int, so a holder whose sync id was never set reports 0.
     */
    private int _last_sync_id;
    /**
     * Unlike the other fields, this one uses standard camelCase accessors, getErrorMessage and
     * setErrorMessage, rather than the underscore style.
     */
    private String errorMessage;

    public List<Customer> get_customer_list() {
        return _customer_list;
    }

    public void set_customer_list(List<Customer> _customer_list) {
        this._customer_list = _customer_list;
    }

    public List<Payment_method> get_payment_method_list() {
        return _payment_method_list;
    }

    public void set_payment_method_list(List<Payment_method> _payment_method_list) {
        this._payment_method_list = _payment_method_list;
    }

    public List<Product> get_product_list() {
        return _product_list;
    }

    public void set_product_list(List<Product> _product_list) {
        this._product_list = _product_list;
    }

    public List<Product_barcode> get_product_barcode_list() {
        return _product_barcode_list;
    }

    public void set_product_barcode_list(List<Product_barcode> _product_barcode_list) {
        this._product_barcode_list = _product_barcode_list;
    }

    public List<Product_category> get_product_category_list() {
        return _product_category_list;
    }

    public void set_product_category_list(List<Product_category> _product_category_list) {
        this._product_category_list = _product_category_list;
    }

    public List<Product_unit> get_product_unit_list() {
        return _product_unit_list;
    }

    public void set_product_unit_list(List<Product_unit> _product_unit_list) {
        this._product_unit_list = _product_unit_list;
    }

    public List<Worker> get_worker_list() {
        return _worker_list;
    }

    public void set_worker_list(List<Worker> _worker_list) {
        this._worker_list = _worker_list;
    }

    public List<Print_template> get_print_template_list() {
        return _print_template_list;
    }

    public void set_print_template_list(List<Print_template> _print_template_list) {
        this._print_template_list = _print_template_list;
    }

    public int get_last_sync_id() {
        return _last_sync_id;
    }

    public void set_last_sync_id(int _last_sync_id) {
        this._last_sync_id = _last_sync_id;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public List<Setting> get_setting_list() {
        return _setting_list;
    }

    public void set_setting_list(List<Setting> _setting_list) {
        this._setting_list = _setting_list;
    }
}
