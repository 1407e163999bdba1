/*
 * Collects the data of a fiscal business premise in a form, builds a
 * FiscalSchemaSI.BusinessPremiseType from it and hands it to the asynchronous
 * FiscalSI.SendBusinessPremise task, which gets a progress dialog to use. newInstance stores the
 * premise id and the action in the arguments, onCreate reads them back, and onCreateView uses the
 * action to lock the id field and relabel the send button. The hosting activity must implement
 * OnFragmentInteractionListener, which onAttach checks. The listener hears only of a successful
 * send; invalid form data and errors in the response are shown in an alert dialog instead.
 */
package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import si.garleno.mobospos.FiscalSI.FiscalSI;
import si.garleno.mobospos.FiscalSI.FiscalSchemaSI;
import si.garleno.mobospos.FiscalSI.UtilFiscalSI;
import si.garleno.mobospos.SupportClasses.IFC;

/**
 * Form for opening or closing the Slovenian fiscal business premise; the data is sent to FURS.
 */
public class BusinessPremiseFragment extends Fragment {

    /**
     * Premise id from the arguments; it is put into the form only for CLOSING, so on opening it
     * has no effect.
     */
    private String currentBp;
    /**
     * OPENING or CLOSING; it decides the id field's state, the button label and whether
     * getBusinessPremise adds the closing tag.
     */
    private IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION action;
    /**
     * Hosting activity, set in onAttach and cleared in onDetach, so a response that arrives after
     * detaching reaches no listener.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The nine address and property fields from etCadastralNumber to etPostalCode are switched
     * together by setRealEstateEnabled; the other fields stay as the layout sets them.
     */
    private EditText etPremiseId, etCadastralNumber, etBuildingNumber, etBuildingSectionNumber, etStreet, etHouseNumber,
            etHouseNumberAdditional, etCommunity, etCity, etPostalCode, etValidityDate, etSpecialNotes;
    private RadioGroup rgPremiseType;

    /**
     * Called only when the response carries no Error, with the id that was sent and the action of
     * this form.
     */
    public interface OnFragmentInteractionListener {
        void onSendBusinessPremiseSuccess(String businessPremiseId, IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION action);
    }

    /**
     * The action goes in as a Serializable so that it survives the fragment being recreated from
     * its arguments.
     */
    public static BusinessPremiseFragment newInstance(String currentBp, IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION action) {
        BusinessPremiseFragment fragment = new BusinessPremiseFragment();
        Bundle args = new Bundle();
        args.putString(IFC.EXTRAKEYS.CURRENT_BUSINESS_PREMISE, currentBp);
        args.putSerializable(IFC.EXTRAKEYS.BUSINESS_PREMISE_ACTION, action);
        fragment.setArguments(args);
        return fragment;
    }

    public BusinessPremiseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentBp = getArguments().getString(IFC.EXTRAKEYS.CURRENT_BUSINESS_PREMISE);
            // A missing key gives null here, which the next line replaces.
            action = (IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION) getArguments().getSerializable(IFC.EXTRAKEYS.BUSINESS_PREMISE_ACTION);
        }
        // Without arguments, or without an action in them, the form opens a premise.
        if (action == null) action = IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION.OPENING;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_business_premise, container, false);
        etPremiseId = (EditText) v.findViewById(R.id.business_premise_et_premise_id);
        rgPremiseType = (RadioGroup) v.findViewById(R.id.business_premise_rg_premise_type);
        etCadastralNumber = (EditText) v.findViewById(R.id.business_premise_et_cadastral_number);
        etBuildingNumber = (EditText) v.findViewById(R.id.business_premise_et_building_number);
        etBuildingSectionNumber = (EditText) v.findViewById(R.id.business_premise_et_building_section_number);
        etStreet = (EditText) v.findViewById(R.id.business_premise_et_street);
        etHouseNumber = (EditText) v.findViewById(R.id.business_premise_et_house_number);
        etHouseNumberAdditional = (EditText) v.findViewById(R.id.business_premise_et_house_number_additional);
        etCommunity = (EditText) v.findViewById(R.id.business_premise_et_community);
        etCity = (EditText) v.findViewById(R.id.business_premise_et_city);
        etPostalCode = (EditText) v.findViewById(R.id.business_premise_et_postal_code);
        etValidityDate = (EditText) v.findViewById(R.id.business_premise_et_validity_date);
        etSpecialNotes = (EditText) v.findViewById(R.id.business_premise_et_special_notes);

        // The premise to close is the given current one, so the id is filled in and cannot be
        // edited.
        if (action == IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION.CLOSING) {
            etPremiseId.setText(currentBp);
            etPremiseId.setEnabled(false);
        }
        // Today's date, written with the same mask that getBusinessPremise parses, so an untouched
        // field always parses.
        etValidityDate.setText(new SimpleDateFormat(IFC.DATE_MASK_STRING, Locale.US).format(new Date()));

        rgPremiseType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any button other than real estate disables the address and property fields;
                // their contents are then not read.
                setRealEstateEnabled(checkedId == R.id.business_premise_rb_real_estate);
            }
        });

        Button btnSend = (Button) v.findViewById(R.id.business_premise_btn_send);
        // The same button sends in both modes; only its label differs.
        btnSend.setText(action == IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION.CLOSING ? R.string.business_premise_close : R.string.business_premise_register);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBusinessPremise();
            }
        });
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, not later at
            // the first successful send.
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

    private void setRealEstateEnabled(boolean enabled) {
        // The array is built on each call, so every field must already be bound in onCreateView
        // before the radio group can fire.
        for (EditText et : new EditText[]{etCadastralNumber, etBuildingNumber, etBuildingSectionNumber, etStreet,
                etHouseNumber, etHouseNumberAdditional, etCommunity, etCity, etPostalCode}) {
            et.setEnabled(enabled);
        }
    }

    /**
     * Builds the premise from the form; null when a required field is empty or a number or the
     * date cannot be read.
     */
    private FiscalSchemaSI.BusinessPremiseType getBusinessPremise() {
        // Fields left empty stay null through text(), so optional values such as the house number
        // addition are not set on the object.
        FiscalSchemaSI.BusinessPremiseType bp = new FiscalSchemaSI.BusinessPremiseType();
        bp.BusinessPremiseID = text(etPremiseId);
        // Without a premise id nothing else is read, and the caller shows the invalid data
        // message.
        if (bp.BusinessPremiseID == null) return null;

        bp.BPIdentifier = new FiscalSchemaSI.BPIdentifierType();
        int checkedId = rgPremiseType.getCheckedRadioButtonId();
        // Integer.parseInt(null) throws NumberFormatException and parse(null) throws
        // NullPointerException, so an empty required number or date ends here too. For example, a
        // cadastral number of "12a" or an empty validity date both make the method return null.
        try {
            // Only the real estate choice reads the property numbers and address. The other
            // choices set just the premise type.
            if (checkedId == R.id.business_premise_rb_real_estate) {
                FiscalSchemaSI.RealEstateBPType realEstate = new FiscalSchemaSI.RealEstateBPType();
                realEstate.PropertyID = new FiscalSchemaSI.PropertyIDType();
                realEstate.PropertyID.CadastralNumber = Integer.parseInt(text(etCadastralNumber));
                realEstate.PropertyID.BuildingNumber = Integer.parseInt(text(etBuildingNumber));
                realEstate.PropertyID.BuildingSectionNumber = Integer.parseInt(text(etBuildingSectionNumber));
                realEstate.Address = new FiscalSchemaSI.AddressType();
                realEstate.Address.Street = text(etStreet);
                realEstate.Address.HouseNumber = text(etHouseNumber);
                realEstate.Address.HouseNumberAdditional = text(etHouseNumberAdditional);
                realEstate.Address.Community = text(etCommunity);
                realEstate.Address.City = text(etCity);
                realEstate.Address.PostalCode = text(etPostalCode);
                bp.BPIdentifier.RealEstateBP = realEstate;
            } else if (checkedId == R.id.business_premise_rb_movable_a) {
                bp.BPIdentifier.PremiseType = FiscalSchemaSI.OtherPremiseType.A;
            } else if (checkedId == R.id.business_premise_rb_movable_b) {
                bp.BPIdentifier.PremiseType = FiscalSchemaSI.OtherPremiseType.B;
            } else {
                // Any other checked id, including -1 when no button is checked, is treated as
                // premise type C.
                bp.BPIdentifier.PremiseType = FiscalSchemaSI.OtherPremiseType.C;
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat(IFC.DATE_MASK_STRING, Locale.US);
            // With strict parsing a day 32 or month 13 throws ParseException instead of rolling
            // over into the next month or year.
            dateFormat.setLenient(false);
            bp.setValidityDate(dateFormat.parse(text(etValidityDate)));
        } catch (NumberFormatException | ParseException | NullPointerException e) {
            return null;
        }

        bp.SpecialNotes = text(etSpecialNotes);
        // Only a closing request carries ClosingTag Z; an opening request leaves it null.
        if (action == IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION.CLOSING) {
            bp.ClosingTag = FiscalSchemaSI.ClosingTagType.Z;
        }
        // The software supplier is added to every request, whatever the form holds.
        bp.SoftwareSupplier = UtilFiscalSI.getGARLENOAsSoftwareSupplierType();

        return bp;
    }

    /**
     * Trimmed text of the field, or null when it is empty, so empty optional fields are not sent.
     */
    private String text(EditText editText) {
        // Trimming makes a field with only spaces count as empty.
        String value = editText.getText().toString().trim();
        return value.isEmpty() ? null : value;
    }

    private void sendBusinessPremise() {
        // One null result covers every kind of invalid input, so the alert cannot say which field
        // is wrong.
        final FiscalSchemaSI.BusinessPremiseType bp = getBusinessPremise();
        if (bp == null) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.business_premise_invalid_data).setPositiveButton(R.string.ok, null).show();
            return;
        }

        // The dialog is set up here but given to the task, which decides when it is shown and
        // hidden.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.business_premise_sending));

        new FiscalSI.SendBusinessPremise(getActivity(), new FiscalSI.SendBusinessPremise.SendBusinessPremiseListener() {
            @Override
            public void onSendBusinessPremiseFinish(FiscalSchemaSI.BusinessPremiseResponse response) {
                // A response with an Error only shows its message; the listener is not called and
                // the form stays open for another try.
                if (response.Error != null) {
                    new AlertDialog.Builder(getActivity()).setMessage(response.Error.ErrorMessage).setPositiveButton(R.string.ok, null).show();
                } else if (mListener != null) {
                    // bp is final so that this callback reports the id that was actually sent,
                    // even if the field has been edited since.
                    mListener.onSendBusinessPremiseSuccess(bp.BusinessPremiseID, action);
                }
            }
        }, progressDialog).execute(bp);
    }
}
