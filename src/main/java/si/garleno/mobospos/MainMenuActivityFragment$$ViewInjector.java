/*
 * Binds the three menu buttons of MainMenuActivityFragment's layout to its fields and clears them
 * on reset; ButterKnife.inject in onCreateView runs inject. findRequiredView fails with the quoted
 * field name if an id is missing, and castView fails if the view is not a Button.
 */
package si.garleno.mobospos;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

public class MainMenuActivityFragment$$ViewInjector<T extends si.garleno.mobospos.MainMenuActivityFragment>
    implements ButterKnife.Injector<T> {

	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.fragment_main_menu_btn_sale, "field 'btn_main_menu_sale'");
		target.btn_main_menu_sale = finder.castView(view, R.id.fragment_main_menu_btn_sale,
		    "field 'btn_main_menu_sale'");
		view = finder.findRequiredView(source, R.id.fragment_main_menu_btn_cash_register, "field 'btn_main_menu_cash_register'");
		target.btn_main_menu_cash_register = finder.castView(view, R.id.fragment_main_menu_btn_cash_register,
		    "field 'btn_main_menu_cash_register'");
		view = finder.findRequiredView(source, R.id.fragment_main_menu_btn_products, "field 'btn_main_menu_products'");
		target.btn_main_menu_products = finder.castView(view, R.id.fragment_main_menu_btn_products,
		    "field 'btn_main_menu_products'");
	}

	/**
	 * Nulling the fields drops the references to the previous layout's views.
	 */
	@Override public void reset(T target) {
		target.btn_main_menu_sale = null;
		target.btn_main_menu_cash_register = null;
		target.btn_main_menu_products = null;
	}
}
