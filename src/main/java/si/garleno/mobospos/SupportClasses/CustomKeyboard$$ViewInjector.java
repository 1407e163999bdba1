/*
 * Binds the views of the numeric keyboard layout to the widget fields of a CustomKeyboard, and
 * clears them again. inject looks up each view by resource id inside source, casts it to the
 * field's type and stores it on the target. reset sets the same thirteen fields back to null.
 * CustomKeyboard's constructor needs inject to have run before it attaches any click listener,
 * because every field is null until then.
 */
package si.garleno.mobospos.SupportClasses;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import si.garleno.mobospos.R;

public class CustomKeyboard$$ViewInjector<T extends CustomKeyboard> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up with findRequiredView. A layout without one of these ids fails here
   * with an error that names the field, rather than leaving a null field to fail later in a
   * listener. The quoted string is only that error text.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The ImageButton with the clear id is stored in ib_back, which CustomKeyboard uses to delete
    // a character.
    view = finder.findRequiredView(source, R.id.alert_box_numeric_keyboard_ib_clear, "field 'ib_back'");
    target.ib_back = finder.castView(view, R.id.alert_box_numeric_keyboard_ib_clear, "field 'ib_back'");
    view = finder.findRequiredView(source, R.id.alert_box_numeric_keyboard_et_value, "field 'et_value'");
    target.et_value = finder.castView(view, R.id.alert_box_numeric_keyboard_et_value, "field 'et_value'");
    view = finder.findRequiredView(source, R.id.alert_box_numeric_keyboard_value_1, "field 'btn_value_1'");
    target.btn_value_1 = finder.castView(view, R.id.alert_box_numeric_keyboard_value_1, "field 'btn_value_1'");
    view = finder.findRequiredView(source, R.id.alert_box_numeric_keyboard_value_2, "field 'btn_value_2'");
    target.btn_value_2 = finder.castView(view, R.id.alert_box_numeric_keyboard_value_2, "field 'btn_value_2'");
    view = finder.findRequiredView(source, R.id.alert_box_numeric_keyboard_value_3, "field 'btn_value_3'");
    target.btn_value_3 = finder.castView(view, R.id.alert_box_numeric_keyboard_value_3, "field 'btn_value_3'");
    view = finder.findRequiredView(source, R.id.alert_box_numeric_keyboard_value_4, "field 'btn_value_4'");
    target.btn_value_4 = finder.castView(view, R.id.alert_box_numeric_keyboard_value_4, "field 'btn_value_4'");
    view = finder.findRequiredView(source, R.id.alert_box_numeric_keyboard_value_5, "field 'btn_value_5'");
    target.btn_value_5 = finder.castView(view, R.id.alert_box_numeric_keyboard_value_5, "field 'btn_value_5'");
    view = finder.findRequiredView(source, R.id.alert_box_numeric_keyboard_value_6, "field 'btn_value_6'");
    target.btn_value_6 = finder.castView(view, R.id.alert_box_numeric_keyboard_value_6, "field 'btn_value_6'");
    view = finder.findRequiredView(source, R.id.alert_box_numeric_keyboard_value_7, "field 'btn_value_7'");
    target.btn_value_7 = finder.castView(view, R.id.alert_box_numeric_keyboard_value_7, "field 'btn_value_7'");
    view = finder.findRequiredView(source, R.id.alert_box_numeric_keyboard_value_8, "field 'btn_value_8'");
    target.btn_value_8 = finder.castView(view, R.id.alert_box_numeric_keyboard_value_8, "field 'btn_value_8'");
    view = finder.findRequiredView(source, R.id.alert_box_numeric_keyboard_value_9, "field 'btn_value_9'");
    target.btn_value_9 = finder.castView(view, R.id.alert_box_numeric_keyboard_value_9, "field 'btn_value_9'");
    view = finder.findRequiredView(source, R.id.alert_box_numeric_keyboard_value_0, "field 'btn_value_0'");
    target.btn_value_0 = finder.castView(view, R.id.alert_box_numeric_keyboard_value_0, "field 'btn_value_0'");
    view = finder.findRequiredView(source, R.id.alert_box_numeric_keyboard_value_decimal_separator, "field 'btn_value_decimal_separator'");
    target.btn_value_decimal_separator = finder.castView(view, R.id.alert_box_numeric_keyboard_value_decimal_separator, "field 'btn_value_decimal_separator'");
  }

  /**
   * Drops every reference taken by inject, so the target no longer holds the layout's widgets. Any
   * later use of these fields by the target would meet null.
   */
  @Override public void reset(T target) {
    target.ib_back = null;
    target.et_value = null;
    target.btn_value_1 = null;
    target.btn_value_2 = null;
    target.btn_value_3 = null;
    target.btn_value_4 = null;
    target.btn_value_5 = null;
    target.btn_value_6 = null;
    target.btn_value_7 = null;
    target.btn_value_8 = null;
    target.btn_value_9 = null;
    target.btn_value_0 = null;
    target.btn_value_decimal_separator = null;
  }
}
