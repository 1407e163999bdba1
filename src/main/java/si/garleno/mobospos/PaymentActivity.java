package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.math.BigDecimal;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Customer;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.Domain.Worker;
import si.garleno.mobospos.SupportClasses.GPSService;
import si.garleno.mobospos.SupportClasses.IFC;

/**
 * Payment screen for the bill from SaleActivity: the payment fragment and the customer search side
 * by side. It also tracks the device location, which is stored on the document when it is closed.
 */
public class PaymentActivity extends Activity implements PaymentActivityMainFragment.OnFragmentInteractionListener,
        SearchCustomerFragment.OnFragmentInteractionListener {

    Head head;
    BigDecimal total;
    Worker worker;
    Cash_register cashRegister;
    DbComm db;

    GPSService gpsService;
    // Written from the GPS callbacks, which may run on the GPSService timer thread.
    private volatile Location lastKnownLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            head = extras.getParcelable("HEAD");
            total = (BigDecimal) extras.getSerializable("TOTAL");
            worker = extras.getParcelable("WORKER");
            cashRegister = extras.getParcelable("CASH_REGISTER");
        }

        db = new DbComm(this);

        // Added only on first creation; after recreation the fragment manager restores both.
        if (savedInstanceState == null) {
            Customer currentCustomer = head != null ? db.getCustomerById(head.get_head_id_customer()) : null;
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.add(R.id.fragment_payment_activity_primary,
                    PaymentActivityMainFragment.newInstance(total, head, worker, cashRegister), IFC.FRAGMENTS.PAYMENT_MAIN);
            trans.add(R.id.fragment_payment_activity_customer,
                    SearchCustomerFragment.newInstance(currentCustomer), IFC.FRAGMENTS.SEARCH_CUSTOMER);
            trans.commit();
        }

        gpsService = new GPSService(this, new GPSService.LocationResultListener() {
            @Override
            public void gotLocation(Location location) {
                if (location != null)
                    lastKnownLocation = location;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        gpsService.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gpsService.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The newest location reported so far, or null when none is known.
     */
    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    @Override
    public void showPrintPreview(PrintParams printParams, Cash_register cashRegister, Worker worker) {
        Intent intent = new Intent(this, PrintPreviewActivity.class);
        intent.putExtra("PRINT_PARAMS", printParams);
        intent.putExtra("CASH_REGISTER", cashRegister);
        intent.putExtra("WORKER", worker);
        intent.putExtra("PRINT_DOCUMENT_TYPE", "PRINT_TYPE_SALE");
        // Back from the preview returns to SaleActivity, not to this closed document.
        intent.putExtra("TARGET_ACTIVITY_TRIGER", IFC.TARGET_ACTIVITY.SALE_ACTIVITY);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFinishDocumentAndReturn(Worker worker, Cash_register cashRegister) {
        Intent intent = new Intent(this, SaleActivity.class);
        intent.putExtra("WORKER", worker);
        intent.putExtra("CASH_REGISTER", cashRegister);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDiscountInput(Head headWithNewDiscount) {
        // No pane here shows document details, so nothing is refreshed.
    }

    @Override
    public void onRefreshDocumentDetails(Head head) {
        // No pane here shows document details, so nothing is refreshed.
    }

    @Override
    public void onCustomerSelected(Customer customer) {
        PaymentActivityMainFragment paymentFragment = (PaymentActivityMainFragment) getFragmentManager().findFragmentByTag(IFC.FRAGMENTS.PAYMENT_MAIN);
        if (paymentFragment != null && paymentFragment.isAdded()) {
            paymentFragment.updateCustomer(customer);
        }
    }

    /**
     * Asks for the new customer's name, tax number (prefilled with the searched one) and address,
     * saves the customer and selects it for the document.
     */
    @Override
    public void onCallAddNewCustomer(String vat_number) {
        final EditText etName = new EditText(this);
        etName.setHint(R.string.add_new_customer_name);
        final EditText etTaxNumber = new EditText(this);
        etTaxNumber.setHint(R.string.add_new_customer_tax_number);
        etTaxNumber.setText(vat_number);
        final EditText etAddress = new EditText(this);
        etAddress.setHint(R.string.add_new_customer_address);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(etName);
        form.addView(etTaxNumber);
        form.addView(etAddress);

        new AlertDialog.Builder(this)
                .setTitle(R.string.add)
                .setView(form)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Customer customer = new Customer();
                        customer.set_customer_name(etName.getText().toString());
                        customer.set_customer_tax_number(etTaxNumber.getText().toString());
                        customer.set_customer_address(etAddress.getText().toString());
                        if (db.insertCustomer(customer)) {
                            SearchCustomerFragment searchFragment = (SearchCustomerFragment) getFragmentManager().findFragmentByTag(IFC.FRAGMENTS.SEARCH_CUSTOMER);
                            if (searchFragment != null && searchFragment.isAdded()) {
                                // Shows the new customer in the list and as the current one,
                                // which also sets it on the document.
                                searchFragment.refreshCustomerList();
                                searchFragment.refreshFilter();
                                searchFragment.onCustomerSelected(customer);
                            } else {
                                onCustomerSelected(customer);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
