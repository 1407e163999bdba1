/*
 * Shows one sale position, with product name, unit price, amount, discount and line total, and
 * lets the user change the price, amount or discount through a numeric keyboard dialog. The
 * position and its head come from the fragment arguments or else from the host activity's intent.
 * onCreateView binds the views and routes both the row and the button of each field to one
 * handler. onActivityCreated opens the database helper and fills the views. Each confirmed edit
 * writes the position through DbComm.updateHeadPosition. On success it tells the host activity
 * through OnFragmentInteractionListener, then recalculates the prices and redraws.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.math.BigDecimal;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.Head_position;
import si.garleno.mobospos.PriceCalculation.PositionPriceCalculation;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.CustomKeyboard;

public class PositionDetailActivityFragment extends Fragment  {

    /**
     * The head goes into the arguments with the position, so the discount lock in onCreateView
     * applies to a fragment built here too.
     */
    public static PositionDetailActivityFragment newInstance(Head_position position, Head head) {
        PositionDetailActivityFragment fragment = new PositionDetailActivityFragment();
        Bundle args = new Bundle();
        args.putParcelable("HEAD_POSITION", position);
        args.putParcelable("HEAD", head);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onAttach and cleared in onDetach. It is null outside that window, so
     * callOnPositionChanged checks it before use.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onActivityCreated, after the views exist. The keyboard handlers that call
     * updateHeadPosition can only run once it is set.
     */
    DbComm db;

    @InjectView(R.id.position_detail_rl_amount)
    RelativeLayout rlAmount;

    @InjectView(R.id.position_detail_rl_price)
    RelativeLayout rlPrice;

    @InjectView(R.id.position_detail_rl_discount)
    RelativeLayout rlDiscount;

    @InjectView(R.id.position_detail_btn_price)
    ImageButton btnPrice;

    @InjectView(R.id.position_detail_btn_amount)
    ImageButton btnAmount;

    @InjectView(R.id.position_detail_btn_discount)
    ImageButton btnDiscount;

    @InjectView(R.id.position_detail_tv_product_name)
    TextView tvProductName;

    @InjectView(R.id.position_detail_tv_price)
    TextView tvPrice;

    @InjectView(R.id.position_detail_tv_price_unit)
    TextView tvPriceUnit;

    @InjectView(R.id.position_detail_tv_amount)
    TextView tvAmount;

    @InjectView(R.id.position_detail_tv_product_unit)
    TextView tvProductUnit;

    @InjectView(R.id.position_detail_tv_discount)
    TextView tvDiscount;

    @InjectView(R.id.position_detail_tv_sum)
    TextView tvSum;

    @InjectView(R.id.position_detail_tv_sum_unit)
    TextView tvSumUnit;

    /**
     * Stays null when neither the arguments nor the intent carry HEAD_POSITION.
     * refreshPositionDetails then finishes the activity instead of showing empty data.
     */
    Head_position position;
    /**
     * Only read in onCreateView, to decide whether discount editing is locked.
     */
    Head head;

    /**
     * The framework needs this public no-argument constructor to recreate the fragment. State must
     * therefore come through the arguments set in newInstance, not through constructor parameters.
     */
    public PositionDetailActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps position and head across configuration changes because
        // onCreate is not run again.
        setRetainInstance(true);

        // The intent is the fallback only when there is no arguments bundle at all. A bundle
        // without these keys leaves position and head null.
        Bundle extras = getArguments();

        if (extras != null) {
            position = extras.getParcelable("HEAD_POSITION");
            head = extras.getParcelable("HEAD");
        } else {
            extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                position = extras.getParcelable("HEAD_POSITION");
                head = extras.getParcelable("HEAD");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_position_detail, container, false);
        // Must run before any view field is touched below. Until injection every @InjectView field
        // is null.
        ButterKnife.inject(this, v);

        // compareTo is used instead of equals so that a head discount of 0.00 still counts as
        // zero, since equals would also compare scale. A head discount of 5 disables discount
        // editing, while a null or zero one leaves it enabled.
        if (head != null && head.get_head_discount() != null &&
                head.get_head_discount().compareTo(BigDecimal.ZERO) != 0) {
            rlDiscount.setEnabled(false);
            btnDiscount.setEnabled(false);
        }

        // The row and its button call the same handler, so a tap anywhere on the row opens the
        // same keyboard. The same holds for price and discount below.
        rlAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeAmountClicked();
            }
        });

        btnAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeAmountClicked();
            }
        });

        rlPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangePriceClicked();
            }
        });

        btnPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangePriceClicked();
            }
        });

        rlDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeDiscountClicked();
            }
        });

        btnDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeDiscountClicked();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The helper is made before the first refresh. Views are filled only here and after a
        // successful edit.
        db = new DbComm(getActivity());
        refreshPositionDetails();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Null numbers are shown as "0". toPlainString keeps the digits out of exponent form, so a
     * value of 1E+2 displays as "100". The line total is taken from the position's price object
     * and is "0" when that object or its total is missing. Both currency labels use the app's
     * default currency.
     */
    public void refreshPositionDetails() {
        if (position != null) {
            if (position.get_product() != null && position.get_product().get_product_name() != null)
                tvProductName.setText(position.get_product().get_product_name());
            else
                tvProductName.setText("");

            tvPrice.setText(position.get_head_position_price() == null ? BigDecimal.ZERO.toPlainString() : position.get_head_position_price().toPlainString());
            tvPriceUnit.setText(CommonFunctions.getDefaultCurrency(getActivity()));
            tvAmount.setText(position.get_head_position_amount() == null ? BigDecimal.ZERO.toPlainString() : position.get_head_position_amount().toPlainString());
            tvProductUnit.setText(position.get_custom_product_unit_name());
            tvDiscount.setText(position.get_head_position_discount() == null ? BigDecimal.ZERO.toPlainString() : position.get_head_position_discount().toPlainString());
            tvSum.setText(position.get_price_position() == null || position.get_price_position().get_price_total() == null ? BigDecimal.ZERO.toPlainString() : position.get_price_position().get_price_total().toPlainString());
            tvSumUnit.setText(CommonFunctions.getDefaultCurrency(getActivity()));
        } else
            getActivity().finish();
    }

    /**
     * Opens the keyboard prefilled with the current price. A null confirmation changes nothing,
     * and cancelling does nothing.
     */
    public void onChangePriceClicked() {

        CustomKeyboard customKeyboard = new CustomKeyboard(
                getString(R.string.amount_input_price_with_colon), getActivity(), true,
                new CustomKeyboard.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClickListener(BigDecimal amount) {
                        if (amount != null) {
                            // The field is changed before saving. If the update returns false, the
                            // old value is put back, the listener is not called and the view is
                            // not refreshed.
                            BigDecimal oldPrice = position.get_head_position_price();
                            position.set_head_position_price(amount);
                            boolean result = db.updateHeadPosition(position);
                            if (result) {
                                callOnPositionChanged();
                            } else {
                                position.set_head_position_price(oldPrice);
                            }
                        }
                    }
                },
                new CustomKeyboard.OnNegativeClickListener() {
                    @Override
                    public void onNegativeClickListener() {

                    }
                }
        );
        // The keyboard starts from the stored value, which may be null for a new position.
        customKeyboard.setStartAmount(position.get_head_position_price());
        customKeyboard.show();
    }

    /**
     * Follows the same change, save and roll-back sequence as price editing, applied to the amount
     * field.
     */
    public void onChangeAmountClicked() {
        CustomKeyboard customKeyboard = new CustomKeyboard(
                getString(R.string.amount_input_amount_with_colon), getActivity(), true,
                new CustomKeyboard.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClickListener(BigDecimal amount) {
                        if (amount != null) {
                            // The old amount is kept so the in-memory position still matches the
                            // stored row if the save returns false.
                            BigDecimal oldAmount = position.get_head_position_amount();
                            position.set_head_position_amount(amount);
                            boolean result = db.updateHeadPosition(position);
                            if (result) {
                                callOnPositionChanged();
                            } else {
                                position.set_head_position_amount(oldAmount);
                            }
                        }
                    }
                },
                new CustomKeyboard.OnNegativeClickListener() {
                    @Override
                    public void onNegativeClickListener() {

                    }
                }
        );
        // Prefills the keyboard with the current amount.
        customKeyboard.setStartAmount(position.get_head_position_amount());
        customKeyboard.show();
    }

    /**
     * Applies the same save and roll-back sequence to the line discount. The entered value is
     * treated as a percentage capped at 100.
     */
    public void onChangeDiscountClicked() {
        CustomKeyboard customKeyboard = new CustomKeyboard(
                getString(R.string.amount_input_discount_with_colon), getActivity(), true,
                new CustomKeyboard.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClickListener(BigDecimal amount) {
                        if (amount != null) {
                            // Anything over 100 is lowered before saving. For example, an entry of
                            // 150 is stored and shown as 100, while 100 itself passes unchanged.
                            BigDecimal maxDisc = new BigDecimal(100);
                            if (amount.compareTo(maxDisc) > 0)
                                amount = maxDisc;

                            // The old discount is restored if the save returns false, so a failed
                            // save leaves the displayed and stored discount unchanged.
                            BigDecimal oldDiscount = position.get_head_position_discount();
                            position.set_head_position_discount(amount);
                            boolean result = db.updateHeadPosition(position);
                            if (result) {
                                callOnPositionChanged();
                            } else {
                                position.set_head_position_discount(oldDiscount);
                            }
                        }
                    }
                },
                new CustomKeyboard.OnNegativeClickListener() {
                    @Override
                    public void onNegativeClickListener() {

                    }
                }
        );
        // Prefills the keyboard with the current discount.
        customKeyboard.setStartAmount(position.get_head_position_discount());
        customKeyboard.show();
    }

    /**
     * The listener is called first, with the position holding the newly entered value. Then the
     * field is replaced by the result of getPriceValuesForPosition, and the views are redrawn from
     * that result. The shown total therefore reflects the recalculation, not what the listener
     * received.
     */
    public void callOnPositionChanged() {
        if (mListener != null) {
            mListener.onPositionChanged(position);
        }

        position = PositionPriceCalculation.getPriceValuesForPosition(position);
        refreshPositionDetails();
    }

    /**
     * The host activity must implement this interface. onAttach throws ClassCastException
     * otherwise, so embedding the fragment elsewhere needs the same interface.
     */
    public interface OnFragmentInteractionListener {
        public void onPositionChanged(Head_position position);
    }

}
