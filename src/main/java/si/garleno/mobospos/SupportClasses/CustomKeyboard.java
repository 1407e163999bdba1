/*
 * Shows an on-screen numeric keypad in a dialog and reports the entered amount as a BigDecimal
 * with two decimals. The constructor inflates the keypad layout, builds an inner AlertDialog
 * around it with OK and Cancel buttons, binds the widgets through ButterKnife and wires each digit
 * key to append its own label to the value field. The startInput flag, shared by all key handlers,
 * makes the first key press replace whatever was shown, such as an amount set by setStartAmount.
 * show displays the inner dialog, and its buttons call back through OnPositiveClickListener or
 * OnNegativeClickListener.
 */
package si.garleno.mobospos.SupportClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.math.BigDecimal;

import si.garleno.mobospos.R;

public class CustomKeyboard extends AlertDialog {

    @InjectView(R.id.alert_box_numeric_keyboard_value_1) Button btn_value_1;
    @InjectView(R.id.alert_box_numeric_keyboard_value_2) Button btn_value_2;
    @InjectView(R.id.alert_box_numeric_keyboard_value_3) Button btn_value_3;
    @InjectView(R.id.alert_box_numeric_keyboard_value_4) Button btn_value_4;
    @InjectView(R.id.alert_box_numeric_keyboard_value_5) Button btn_value_5;
    @InjectView(R.id.alert_box_numeric_keyboard_value_6) Button btn_value_6;
    @InjectView(R.id.alert_box_numeric_keyboard_value_7) Button btn_value_7;
    @InjectView(R.id.alert_box_numeric_keyboard_value_8) Button btn_value_8;
    @InjectView(R.id.alert_box_numeric_keyboard_value_9) Button btn_value_9;

    @InjectView(R.id.alert_box_numeric_keyboard_value_decimal_separator) Button btn_value_decimal_separator;

    @InjectView(R.id.alert_box_numeric_keyboard_value_0) Button btn_value_0;
    @InjectView(R.id.alert_box_numeric_keyboard_ib_clear) ImageButton ib_back;
    @InjectView(R.id.alert_box_numeric_keyboard_et_value) EditText et_value;

    /**
     * True until the first digit or separator press. While it is true, clearValue empties the
     * field, so the first press replaces a preset amount instead of appending to it.
     */
    private boolean startInput = true;

    /**
     * The dialog that is actually shown: it is built from keyBuilder in the constructor and
     * displayed by show(), rather than this instance.
     */
    private AlertDialog dialog;

    private OnPositiveClickListener mListenerPositiveClick;
    private OnNegativeClickListener mListenerNegativeClick;

    public CustomKeyboard(String title, Context context, boolean cancelable, OnPositiveClickListener clickListenerPositive, OnNegativeClickListener clickListenerNegative) {
        super(context, cancelable, null);
        this.mListenerPositiveClick = clickListenerPositive;
        this.mListenerNegativeClick = clickListenerNegative;

        // Create customized dialog
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because of the cast, context must be an Activity; any other Context type fails here with
        // a ClassCastException.
        View dialoglayout = inflater.inflate(R.layout.alert_box_numeric_keyboard, (ViewGroup) ((Activity)context).findViewById(R.id.alert_box_numeric_keyboard_root));

        AlertDialog.Builder keyBuilder = new AlertDialog.Builder(context);
        keyBuilder.setCancelable(cancelable);
        keyBuilder.setView(dialoglayout);
        keyBuilder.setTitle(title);

        keyBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int tipka) {
                // Check if any amount is entered
                if (et_value.getText().toString().length() != 0) {
                    // Anyone listening on positive click
                    if (mListenerPositiveClick != null) {
                        // Rounds down to two decimals, so "7" gives 7.00 and "5." gives 5.00. The
                        // field text must parse as a BigDecimal.
                        mListenerPositiveClick.onPositiveClickListener(new BigDecimal(et_value.getText().toString()).setScale(2, BigDecimal.ROUND_DOWN));
                    }
                } else {
                    // Anyone listening on negative click
                    if (mListenerNegativeClick != null) {
                        // An OK press on an empty field is reported the same way as Cancel.
                        mListenerNegativeClick.onNegativeClickListener();
                    }
                }
            }
        });

        keyBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Anyone who is listening for negative click
                if (mListenerNegativeClick != null) {
                    mListenerNegativeClick.onNegativeClickListener();
                }
            }
        });

        dialog = keyBuilder.create();

        // Inject components from view
        ButterKnife.inject(this, dialoglayout);

        // Listeners
        ib_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sends a delete key-down to the field, so it removes the character before the
                // cursor or the selected text, like a hardware backspace.
                et_value.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });

        // setFilters replaces any filters already on et_value with this single one, which then
        // vets later changes to the text, including the appends below.
        et_value.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(18,2) });

        // Every digit key follows the same order: clearValue runs while startInput is still true,
        // then the flag is dropped, then the key's label is appended. Example: with "12" preset,
        // pressing 3 gives "3" and then pressing 4 gives "34". If the first two calls were
        // swapped, the press would append to the preset and give "123".
        btn_value_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_1.getText());
            }
        });

        btn_value_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_2.getText());
            }
        });

        btn_value_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_3.getText());
            }
        });

        btn_value_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_4.getText());
            }
        });

        btn_value_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_5.getText());
            }
        });

        btn_value_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_6.getText());
            }
        });

        btn_value_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_7.getText());
            }
        });

        btn_value_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_8.getText());
            }
        });

        btn_value_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_9.getText());
            }
        });

        btn_value_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearValue();
                setStartInputToFalse();
                et_value.append(btn_value_0.getText());
            }
        });

        btn_value_decimal_separator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prepend number 0 before adding separator
                if (startInput || et_value.getText().length() == 0) {
                    // On a first press or in an empty field the field is cleared and the zero
                    // button's text is added first, so the separator never starts the value: "."
                    // becomes "0.".
                    clearValue();
                    setStartInputToFalse();
                    et_value.append(btn_value_0.getText());
                }

                et_value.append(btn_value_decimal_separator.getText());
            }
        });
    }

    /**
     * Show dialog with a keyboard
     */
    @Override
    public void show() {
        // Shows the inner dialog from the constructor instead of calling super.show(), so this
        // instance's own window is not displayed.
        dialog.show();
        // Keeps the system soft keyboard hidden whenever the window takes focus, leaving input to
        // the keypad buttons.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * A one-way switch: nothing in this class sets startInput back to true, so only the first
     * press on an instance clears the field.
     */
    public void setStartInputToFalse() {
        if (startInput) {
            startInput = false;
        }
    }

    public void clearValue() {
        if (startInput) {
            et_value.setText("");
        }
    }

    /**
     * Ignored for a null amount or before the widgets are bound. toPlainString avoids exponent
     * form, so 1E+3 is shown as "1000". The text is selected, and if no key has been pressed yet
     * startInput is still true, so the next digit replaces it.
     */
    public void setStartAmount(BigDecimal startAmount) {
        if (startAmount != null && et_value != null && et_value.getText() != null) {
            et_value.setText(startAmount.toPlainString());
            et_value.selectAll();
        }
    }

    /**
     * Listener to be used when positive button is pressed
     */
    public interface OnPositiveClickListener {
        /**
         * amount has scale 2, rounded down from the field's text.
         */
        void onPositiveClickListener(BigDecimal amount);
    }

    /**
     * Listener to be used when negative button is pressed
     */
    public interface OnNegativeClickListener {
        /**
         * Called for Cancel, and also for OK when the field is empty.
         */
        void onNegativeClickListener();
    }
}
