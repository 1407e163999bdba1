/*
 * Looks up four required views by resource ID in the given source and assigns each, cast to its
 * field's type, to the matching field of a RegistrationActivityFragment; reset clears those same
 * four fields so the fragment keeps no view references after they are released.
 */
package si.garleno.mobospos;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

public class RegistrationActivityFragment$$ViewInjector<T extends RegistrationActivityFragment> implements ButterKnife.Injector<T> {
  /**
   * Each view is found first and then cast, and the string names the target field so that a
   * missing or wrongly typed view is reported against that field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.registration_et_company_id, "field 'etCompanyId'");
    target.etCompanyId = finder.castView(view, R.id.registration_et_company_id, "field 'etCompanyId'");
    view = finder.findRequiredView(source, R.id.registration_et_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.registration_et_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.registration_btn_login, "field 'btnRegistration'");
    target.btnRegistration = finder.castView(view, R.id.registration_btn_login, "field 'btnRegistration'");
    view = finder.findRequiredView(source, R.id.registration_tv_version, "field 'tvVersion'");
    target.tvVersion = finder.castView(view, R.id.registration_tv_version, "field 'tvVersion'");
  }

  @Override public void reset(T target) {
    target.etCompanyId = null;
    target.etPassword = null;
    target.btnRegistration = null;
    target.tvVersion = null;
  }
}
