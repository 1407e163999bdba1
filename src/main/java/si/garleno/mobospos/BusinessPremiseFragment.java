package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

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
 * The form is built in code (there is no layout resource for it).
 */
public class BusinessPremiseFragment extends Fragment {

    private String currentBp;
    private IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION action;
    private OnFragmentInteractionListener mListener;

    private EditText etPremiseId, etCadastralNumber, etBuildingNumber, etBuildingSectionNumber, etStreet, etHouseNumber,
            etHouseNumberAdditional, etCommunity, etCity, etPostalCode, etValidityDate, etSpecialNotes;
    private RadioGroup rgPremiseType;
    private RadioButton rbRealEstate, rbMovableA, rbMovableB, rbMovableC;

    public interface OnFragmentInteractionListener {
        void onSendBusinessPremiseSuccess(String businessPremiseId, IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION action);
    }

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
            action = (IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION) getArguments().getSerializable(IFC.EXTRAKEYS.BUSINESS_PREMISE_ACTION);
        }
        if (action == null) action = IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION.OPENING;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);

        etPremiseId = addField(form, "Business premise ID", InputType.TYPE_CLASS_TEXT);
        if (action == IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION.CLOSING) {
            etPremiseId.setText(currentBp);
            etPremiseId.setEnabled(false);
        }

        rgPremiseType = new RadioGroup(getActivity());
        rbRealEstate = addRadio(rgPremiseType, "Real estate");
        rbMovableA = addRadio(rgPremiseType, "Movable premise (A)");
        rbMovableB = addRadio(rgPremiseType, "Premise at a fixed location (B)");
        rbMovableC = addRadio(rgPremiseType, "Individual electronic device (C)");
        rgPremiseType.check(rbRealEstate.getId());
        form.addView(rgPremiseType);

        etCadastralNumber = addField(form, "Cadastral number", InputType.TYPE_CLASS_NUMBER);
        etBuildingNumber = addField(form, "Building number", InputType.TYPE_CLASS_NUMBER);
        etBuildingSectionNumber = addField(form, "Building section number", InputType.TYPE_CLASS_NUMBER);
        etStreet = addField(form, "Street", InputType.TYPE_CLASS_TEXT);
        etHouseNumber = addField(form, "House number", InputType.TYPE_CLASS_TEXT);
        etHouseNumberAdditional = addField(form, "House number additional", InputType.TYPE_CLASS_TEXT);
        etCommunity = addField(form, "Community", InputType.TYPE_CLASS_TEXT);
        etCity = addField(form, "City", InputType.TYPE_CLASS_TEXT);
        etPostalCode = addField(form, "Postal code", InputType.TYPE_CLASS_NUMBER);
        etValidityDate = addField(form, "Validity date (" + IFC.DATE_MASK_STRING + ")", InputType.TYPE_CLASS_DATETIME);
        etValidityDate.setText(new SimpleDateFormat(IFC.DATE_MASK_STRING, Locale.US).format(new Date()));
        etSpecialNotes = addField(form, "Special notes", InputType.TYPE_CLASS_TEXT);

        rgPremiseType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setRealEstateEnabled(checkedId == rbRealEstate.getId());
            }
        });

        Button btnSend = new Button(getActivity());
        btnSend.setText(action == IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION.CLOSING ? "Close business premise" : "Register business premise");
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBusinessPremise();
            }
        });
        form.addView(btnSend);

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(form);
        return scrollView;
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

    private EditText addField(LinearLayout form, String hint, int inputType) {
        EditText editText = new EditText(getActivity());
        editText.setHint(hint);
        editText.setInputType(inputType);
        form.addView(editText);
        return editText;
    }

    private RadioButton addRadio(RadioGroup group, String text) {
        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setId(View.generateViewId());
        radioButton.setText(text);
        group.addView(radioButton);
        return radioButton;
    }

    private void setRealEstateEnabled(boolean enabled) {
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
        FiscalSchemaSI.BusinessPremiseType bp = new FiscalSchemaSI.BusinessPremiseType();
        bp.BusinessPremiseID = text(etPremiseId);
        if (bp.BusinessPremiseID == null) return null;

        bp.BPIdentifier = new FiscalSchemaSI.BPIdentifierType();
        int checkedId = rgPremiseType.getCheckedRadioButtonId();
        try {
            if (checkedId == rbRealEstate.getId()) {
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
            } else if (checkedId == rbMovableA.getId()) {
                bp.BPIdentifier.PremiseType = FiscalSchemaSI.OtherPremiseType.A;
            } else if (checkedId == rbMovableB.getId()) {
                bp.BPIdentifier.PremiseType = FiscalSchemaSI.OtherPremiseType.B;
            } else {
                bp.BPIdentifier.PremiseType = FiscalSchemaSI.OtherPremiseType.C;
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat(IFC.DATE_MASK_STRING, Locale.US);
            dateFormat.setLenient(false);
            bp.setValidityDate(dateFormat.parse(text(etValidityDate)));
        } catch (NumberFormatException | ParseException | NullPointerException e) {
            return null;
        }

        bp.SpecialNotes = text(etSpecialNotes);
        if (action == IFC.FISCAL_SI_BUSINESS_PREMISE_ACTION.CLOSING) {
            bp.ClosingTag = FiscalSchemaSI.ClosingTagType.Z;
        }
        bp.SoftwareSupplier = UtilFiscalSI.getGARLENOAsSoftwareSupplierType();

        return bp;
    }

    /**
     * Trimmed text of the field, or null when it is empty, so empty optional fields are not sent.
     */
    private String text(EditText editText) {
        String value = editText.getText().toString().trim();
        return value.isEmpty() ? null : value;
    }

    private void sendBusinessPremise() {
        final FiscalSchemaSI.BusinessPremiseType bp = getBusinessPremise();
        if (bp == null) {
            new AlertDialog.Builder(getActivity()).setMessage("Missing or invalid data.").setPositiveButton(R.string.ok, null).show();
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Sending business premise...");

        new FiscalSI.SendBusinessPremise(getActivity(), new FiscalSI.SendBusinessPremise.SendBusinessPremiseListener() {
            @Override
            public void onSendBusinessPremiseFinish(FiscalSchemaSI.BusinessPremiseResponse response) {
                if (response.Error != null) {
                    new AlertDialog.Builder(getActivity()).setMessage(response.Error.ErrorMessage).setPositiveButton(R.string.ok, null).show();
                } else if (mListener != null) {
                    mListener.onSendBusinessPremiseSuccess(bp.BusinessPremiseID, action);
                }
            }
        }, progressDialog).execute(bp);
    }
}
