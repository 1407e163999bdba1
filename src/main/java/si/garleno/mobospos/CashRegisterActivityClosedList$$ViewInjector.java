/*
 * Binds a CashRegisterActivityClosedList's rvCashRegisterList field to the RecyclerView with the
 * matching id in inject, and sets it back to null in reset.
 */
package si.garleno.mobospos;

import android.view.View;

import butterknife.ButterKnife;

public class CashRegisterActivityClosedList$$ViewInjector<T extends CashRegisterActivityClosedList> implements ButterKnife.Injector<T> {
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent, and the quoted field name appears in that
        // error.
        view = finder.findRequiredView(source, R.id.cash_register_closed_list_rv_cash_register_list, "field 'rvCashRegisterList'");
        target.rvCashRegisterList = finder.castView(view, R.id.cash_register_closed_list_rv_cash_register_list, "field 'rvCashRegisterList'");
    }

    public void reset(T target) {
        target.rvCashRegisterList = null;
    }
}
