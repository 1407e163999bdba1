/*
 * Copies five views from the login layout into the matching fields of a LoginActivityFragment and
 * clears them again. inject looks up each view by its resource id in source and casts it to the
 * field's type. reset sets the same five fields to null, so the fragment drops views from a layout
 * it no longer shows. ButterKnife.inject(this, v) in the fragment is what runs inject.
 */
package si.garleno.mobospos;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

public class LoginActivityFragment$$ViewInjector<T extends si.garleno.mobospos.LoginActivityFragment>
    implements ButterKnife.Injector<T> {

	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with the quoted field description when the id is absent, so the
		// layout must contain all five ids. castView fails in the same way when the view's type
		// does not match the field.
		view = finder.findRequiredView(source, R.id.login_spn_worker, "field 'spnWorker'");
		target.spnWorker = finder.castView(view, R.id.login_spn_worker,
		    "field 'spnWorker'");
		view = finder.findRequiredView(source, R.id.login_et_password, "field 'etPassword'");
		target.etPassword = finder.castView(view, R.id.login_et_password,
		    "field 'etPassword'");
		view = finder.findRequiredView(source, R.id.login_btn_login, "field 'btnLogin'");
		target.btnLogin = finder.castView(view, R.id.login_btn_login,
		    "field 'btnLogin'");
		view = finder.findRequiredView(source, R.id.login_tv_version, "field 'tvVersion'");
		target.tvVersion = finder.castView(view, R.id.login_tv_version,
		    "field 'tvVersion'");
		view = finder.findRequiredView(source, R.id.login_tv_device_consecutive_number, "field 'tvDeviceConsecutiveNumber'");
		target.tvDeviceConsecutiveNumber = finder.castView(view, R.id.login_tv_device_consecutive_number,
		    "field 'tvDeviceConsecutiveNumber'");
	}

	@Override public void reset(T target) {
		target.spnWorker = null;
		target.etPassword = null;
		target.btnLogin = null;
		target.tvVersion = null;
		target.tvDeviceConsecutiveNumber = null;
	}
}
