/*
 * Shows the main menu buttons for sale, cash register and products and passes each choice to the
 * host activity along with the logged-in worker. The worker is read once in onCreate from the
 * activity's WORKER extra. The DbComm handle from onActivityCreated is used only by the sale
 * button, which needs an open cash register and offers to open one when none is open. onAttach and
 * onDetach bind and clear the listener.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.math.BigDecimal;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.SupportClasses.CommonFunctions;
import si.garleno.mobospos.SupportClasses.CustomKeyboard;
import si.garleno.mobospos.SupportClasses.IFC;

public class MainMenuActivityFragment extends Fragment {
    DbComm db;
    /**
     * Retained with the instance, so it survives configuration changes without the intent being
     * read again.
     */
    Worker worker;
    /**
     * Last cash register read from the database, refreshed on each sale click before it is passed
     * on.
     */
    Cash_register cashRegister;

    @InjectView(R.id.fragment_main_menu_btn_sale)           Button btn_main_menu_sale;
    @InjectView(R.id.fragment_main_menu_btn_cash_register)  Button btn_main_menu_cash_register;
    @InjectView(R.id.fragment_main_menu_btn_products)       Button btn_main_menu_products;
    private OnFragmentInteractionListener mListener;

    public static MainMenuActivityFragment newInstance() {
        return new MainMenuActivityFragment();
    }

    public MainMenuActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // getActivity is available here because onAttach has already run. With no extras, worker
        // stays null and is passed on as null.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            worker = bundle.getParcelable("WORKER");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_main_menu, container, false);
        ButterKnife.inject(this, v);

        btn_main_menu_sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShoppingCartClick();
            }
        });
        btn_main_menu_cash_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCashRegisterClick();
            }
        });
        btn_main_menu_products.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductsClick();
            }
        });

        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            db = new DbComm(getActivity());
        } catch (ClassCastException e) {
            CommonFunctions.crashlyticsLog(e, "onActivityCreated");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void onShoppingCartClick() {
        // cash register must be opened
        if (db.isAnyCashRegisterOpened()) {
            // isAnyCashRegisterOpened is followed by a check on the last register itself; if that
            // register is not open, the click does nothing.
            cashRegister = db.getLastCashRegister();
            if (CommonFunctions.isCashRegisterOpened(cashRegister)) {
                mListener.onShoppingCartClicked(worker, cashRegister);
            }
        } else {
            // With no open register the user is asked for a value. The positive button opens a
            // register for this worker with that value, reads the last register again, and goes on
            // to the sale only if it is now open.
            CommonFunctions.showAlertNoCashRegisterOpened(getActivity(),
                                                          getString(R.string.no_cash_register_opened_message), new CustomKeyboard.OnPositiveClickListener() {
                        @Override
                        public void onPositiveClickListener(BigDecimal value) {
                            CommonFunctions.openCashRegister(worker, value, db);
                            cashRegister = db.getLastCashRegister();
                            if (CommonFunctions.isCashRegisterOpened(cashRegister)) {
                                mListener.onShoppingCartClicked(worker, cashRegister);
                            }
                        }
                    });
        }
    }
    private void onCashRegisterClick() {
        // Unlike the sale path, these two clicks check the listener for null, so a click after
        // detach is ignored.
        if (mListener != null) {
            mListener.onCashRegisterClicked(worker);
        }
    }
    private void onProductsClick() {
        if (mListener != null) {
            mListener.onProductsClicked();
        }
    }

    /**
     * Implemented by the host activity; the worker argument is the one read from the intent in
     * onCreate.
     */
    public interface OnFragmentInteractionListener {
        void onShoppingCartClicked(Worker worker, Cash_register cashRegister);
        void onCashRegisterClicked(Worker worker);
        void onProductsClicked();
    }

    /**
     * Adapter for four fixed icons. getCount is the length of mThumbIds, getItem returns null and
     * getItemId returns 0, so only getView carries data.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private Integer[] mThumbIds = { R.drawable.ic_shopping_cart_50, R.drawable.ic_cash_register_50,
                R.drawable.ic_product_50, R.drawable.ic_statistics_50 };

        public ImageAdapter(Context c) {
            mContext = c;
        }
        public int getCount() {
            return mThumbIds.length;
        }
        public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return 0;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                // densityDpi is used as the side length in pixels, so each icon cell is roughly
                // one inch square on any screen; 320 dpi gives 320 by 320 pixels.
                int h = mContext.getResources().getDisplayMetrics().densityDpi;
                imageView = new ImageView(mContext);
                imageView.setId(-1);
                imageView.setLayoutParams(new AbsListView.LayoutParams(h, h));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPadding(8, 8, 8, 8);
                // The id is assigned from the position only when a new view is created. A recycled
                // convertView keeps its old id while it receives the image for the new position.
                if (position == IFC.MENU_ITEM.SHOPPING_CART) imageView.setId(0);
                else if (position == IFC.MENU_ITEM.CASH_REGISTER) imageView.setId(-1);
                else if (position == IFC.MENU_ITEM.PRODUCTS) imageView.setId(-2);
                else if (position == IFC.MENU_ITEM.STATISTICS) imageView.setId(-3);
            } else {
                imageView = (ImageView) convertView;
            }
            // The position indexes mThumbIds directly, so it must be below four.
            imageView.setImageResource(mThumbIds[position]);
            return imageView;
        }
    }
}
