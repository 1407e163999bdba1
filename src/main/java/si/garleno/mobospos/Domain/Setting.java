/*
 * Stores one setting as a string key with three optional value slots: integer, decimal and string.
 * Nothing here ties a key to a particular slot or stops several slots from being filled, so
 * callers choose which getter to read. Unset slots stay null. Unlike the other domain types, it is
 * not Parcelable.
 */
package si.garleno.mobospos.Domain;

import java.math.BigDecimal;

public class Setting {

    private String _id_setting;
    private Integer _setting_integer_value;
    private BigDecimal _setting_decimal_value;
    private String _setting_string_value;

    public String get_id_setting() {
        return _id_setting;
    }

    public void set_id_setting(String _id_setting) {
        this._id_setting = _id_setting;
    }

    public Integer get_setting_integer_value() {
        return _setting_integer_value;
    }

    public void set_setting_integer_value(Integer _setting_integer_value) {
        this._setting_integer_value = _setting_integer_value;
    }

    public BigDecimal get_setting_decimal_value() {
        return _setting_decimal_value;
    }

    public void set_setting_decimal_value(BigDecimal _setting_decimal_value) {
        this._setting_decimal_value = _setting_decimal_value;
    }

    public String get_setting_string_value() {
        return _setting_string_value;
    }

    public void set_setting_string_value(String _setting_string_value) {
        this._setting_string_value = _setting_string_value;
    }
}
