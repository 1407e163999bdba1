/*
 * Shows customers with their name, tax number, address and city, and supports case-insensitive
 * text filtering. Two lists are kept: _originalList is the full set that setFilter searches, and
 * _filteredList is what the count and the binding read. setFilter rebuilds _filteredList and
 * notifies the RecyclerView. Clicking a row's container passes that customer to an optional
 * listener.
 */
package si.garleno.mobospos.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import si.garleno.mobospos.Domain.Customer;
import si.garleno.mobospos.R;

public class CustomerRecyclerAdapter extends RecyclerView.Adapter<CustomerRecyclerAdapter.CustomerViewHolder> {
    private List<Customer> _originalList;
    private List<Customer> _filteredList;
    private OnCustomerClickListener mClickListener;

    public CustomerRecyclerAdapter(List<Customer> customerList, OnCustomerClickListener onCustomerClickListener) {
        _originalList = customerList;
        // A separate copy lets filtering replace _filteredList without touching the caller's list.
        // A null customerList throws here, because the ArrayList copy constructor does not accept
        // null.
        _filteredList = new ArrayList<Customer>(customerList);

        mClickListener = onCustomerClickListener;
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_customer, parent, false);
        return new CustomerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomerViewHolder holder, int position) {
        // Indexes the filtered list, so positions refer to what is currently shown, not to the
        // full list.
        final Customer customer = _filteredList.get(position);
        holder.tvName.setText(customer.get_customer_name());
        holder.tvTaxNumber.setText(customer.get_customer_tax_number());
        holder.tvAddress.setText(customer.get_customer_address());
        holder.tvCity.setText(customer.get_customer_city());

        holder.tlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional. With none, taps are ignored.
                if (mClickListener != null) {
                    mClickListener.onCustomerClick(customer);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts only the customers that passed the current filter.
        return _filteredList.size();
    }

    /**
     * Always starts again from _originalList, so successive queries do not narrow each other. A
     * null or empty query shows every customer. Otherwise a customer is kept when any of its four
     * fields contains the query as a substring. For example, the query "main" keeps a customer
     * whose address is "12 Main St". Null fields become "" and never match a non-empty query.
     */
    public void setFilter(String query) {
        if (query != null && !query.isEmpty()) {
            // Both the query and the fields are lowercased with the same default locale, so the
            // comparison ignores case consistently.
            query = query.toLowerCase();

            _filteredList = new ArrayList<>();

            for (Customer customer : _originalList) {
                String nameLC = (customer.get_customer_name() != null) ? customer.get_customer_name().toLowerCase() : "";
                String taxNumberLC = (customer.get_customer_tax_number() != null) ? customer.get_customer_tax_number().toLowerCase() : "";
                String addressLC = (customer.get_customer_address() != null) ? customer.get_customer_address().toLowerCase() : "";
                String cityLC = (customer.get_customer_city() != null) ? customer.get_customer_city().toLowerCase() : "";

                if (nameLC.contains(query) || taxNumberLC.contains(query) || addressLC.contains(query) || cityLC.contains(query)) {
                    _filteredList.add(customer);
                }
            }
        } else {
            _filteredList = new ArrayList<>(_originalList);
        }

        // A full refresh is needed because the whole list object is replaced and positions can
        // shift arbitrarily.
        notifyDataSetChanged();
    }

    /**
     * Caches the clickable TableLayout and the four text views, found once by id.
     */
    public class CustomerViewHolder extends RecyclerView.ViewHolder {
        protected TableLayout tlContainer;
        protected TextView tvName;
        protected TextView tvTaxNumber;
        protected TextView tvAddress;
        protected TextView tvCity;

        public CustomerViewHolder(View view) {
            super(view);

            tlContainer = (TableLayout) view.findViewById(R.id.vh_customer_tl_container);
            tvName = (TextView) view.findViewById(R.id.vh_customer_tv_name);
            tvTaxNumber = (TextView) view.findViewById(R.id.vh_customer_tv_tax_number);
            tvAddress = (TextView) view.findViewById(R.id.vh_customer_tv_address);
            tvCity = (TextView) view.findViewById(R.id.vh_customer_tv_city);
        }
    }

    public interface OnCustomerClickListener {
        void onCustomerClick(Customer customer);
    }
}
