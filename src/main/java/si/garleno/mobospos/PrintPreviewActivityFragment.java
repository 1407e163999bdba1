package si.garleno.mobospos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.HashMap;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.Domain.PrinterInfo;
import si.garleno.mobospos.Printing.SendToPrinting;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

/**
 * Shows the print document as HTML. On first creation it also stores the printed data, announces
 * the finished document by broadcast and sends it to the Bluetooth printer.
 */
public class PrintPreviewActivityFragment extends Fragment {

    @InjectView(R.id.fragment_print_preview_btn_print) Button btnPrint;
    @InjectView(R.id.fragment_print_preview_wb_print_preview) WebView wvPrintPreview;

    PrintParams printParams;
    String printDocumentType;

    DbComm db;
    boolean activityRecreated = false;

    private Handler mHandler = new Handler();

    /**
     * The argument keys must match the ones read in onCreate.
     */
    public static PrintPreviewActivityFragment newInstance(PrintParams printParams, String printDocumentType) {
        PrintPreviewActivityFragment fragment = new PrintPreviewActivityFragment();

        Bundle args = new Bundle();
        args.putParcelable("PRINT_PARAMS", printParams);
        args.putString("PRINT_DOCUMENT_TYPE", printDocumentType);
        fragment.setArguments(args);

        return fragment;
    }

    public PrintPreviewActivityFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields, including activityRecreated, survive activity recreation, so onCreate does not
        // run again and printParams is kept. When the system restores the fragment after the
        // process was killed, the flag comes from the saved state.
        setRetainInstance(true);
        activityRecreated = savedInstanceState != null && savedInstanceState.getBoolean("activityRecreated");

        // Arguments take priority. If neither arguments nor intent extras are present, printParams
        // and printDocumentType stay null, and later calls on printDocumentType would throw.
        Bundle extras = getArguments();
        if(extras != null)
        {
            //fragment created with arguments: the necessary data comes from them
            printParams = extras.getParcelable("PRINT_PARAMS");
            printDocumentType = extras.getString("PRINT_DOCUMENT_TYPE");
        }
        else
        {
            //otherwise the necessary data is taken from the activity's intent extras
            extras = getActivity().getIntent().getExtras();
            if(extras != null) {
                printParams = extras.getParcelable("PRINT_PARAMS");
                printDocumentType = extras.getString("PRINT_DOCUMENT_TYPE");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_print_preview, container, false);

        ButterKnife.inject(this, v);

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrintClick();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        wvPrintPreview.getSettings().setBuiltInZoomControls(true);
        wvPrintPreview.getSettings().setDisplayZoomControls(true);
        db = new DbComm(getActivity());

        showPrintPreview(printParams);

        // onDetach sets this flag and onCreate restores it from the saved state, so after a
        // recreation only the preview is redrawn and the document is not stored, announced or
        // printed a second time.
        if(activityRecreated == false) {

            CommonFunctions.storePrintedData(printParams, printDocumentType, db);

            //Signal the broadcast receiver that a new document has been finished
            Intent i = new Intent("si.GARLENO.MOBOSPOS.DocumentFinished");
            getActivity().sendBroadcast(i);

            int numberOfPrints = 1;
            if (printDocumentType.equals("PRINT_TYPE_SALE")) {
                // Throws NumberFormatException if the preference is not an integer. A value of 0
                // or less sends nothing to the printer.
                numberOfPrints = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("printing_n_times", "1"));
            }

            sendToPrintingViaBT(printParams, numberOfPrints);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // By now the document was stored, announced and printed.
        outState.putBoolean("activityRecreated", true);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    @Override
    public void onDetach(){

        // Set before detaching so the next onActivityCreated of this retained instance skips
        // printing.
        activityRecreated = true;
        super.onDetach();
    }

    public void showPrintPreview(PrintParams printParams){

        // Both the view and the params may be missing, for example before the view is created or
        // when no extras were supplied.
        if (wvPrintPreview != null && printParams != null) {
            // The third and fourth arguments are the MIME type and the encoding taken from the
            // template. With a null base URL, relative links in the preview cannot resolve.
            wvPrintPreview.loadDataWithBaseURL(null, printParams.get_printPreview(), printParams.get_templateEncoding().get("PRINT_PREVIEW_HTML_CONTENT"), printParams.get_templateEncoding().get("PRINT_PREVIEW_HTML_ENCODING"), null);
            enablePrintButton();
        }
    }

    //Go through printing only if it is turned on
    public void sendToPrintingViaBT(PrintParams printParams, int numberOfPrints) {

        SendToPrinting STP = new SendToPrinting(getActivity());

        //"printing_print_or_preview" - true => send to the printer, false => only show preview
        if (PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).
                getBoolean("printing_print_or_preview", true))
        {

            for(int i = 0; i < numberOfPrints; i++)
            {
                //additional prints are only requested for a sale
                String report = STP.sendToDevice(printParams);

                // Any other report leaves the count unchanged and the loop continues with the next
                // copy.
                switch (report) {

                    case "BT_NOT_SUPPORTED":
                        showAlertBluetoothNotSupported();
                        // Setting i past the end stops both the loop and the delay check below. No
                        // further copies are attempted after a Bluetooth failure.
                        i = numberOfPrints + 1; //will jump out the for loop
                        break;

                    case "BT_NOT_ENABLED":
                        showAlertBluetoothIsOff();

                        // In debug builds the print count advances even without a printer, so the
                        // copy marking can be exercised.
                        if (BuildConfig.DEBUG) {
                            updateHeadPrintCount();
                        }
                        i = numberOfPrints + 1; //will jump out the for loop
                        break;

                    case "SENT_TO_DEVICE":

                        //the printed document is updated in the database
                        updateHeadPrintCount();
                        break;

                }

                if ( (i + 1) < numberOfPrints) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 1000);
                }

            }
        }
    }

    private void showAlertBluetoothNotSupported() {
        AlertDialog.Builder printAlert = new AlertDialog.Builder(getActivity());
        printAlert.setMessage(getString(R.string.bluetooth_not_supported));
        printAlert.setCancelable(false);
        printAlert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        printAlert.show();
    }

    private void showAlertBluetoothIsOff() {
        AlertDialog.Builder printAlert = new AlertDialog.Builder(getActivity());
        printAlert.setMessage(getString(R.string.bluetooth_is_off));
        printAlert.setCancelable(false);
        printAlert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        printAlert.show();
    }

    public void enablePrintButton(){
        if(btnPrint != null) {
            btnPrint.setEnabled(true);
        }
    }

    /**
     * A manual reprint makes a single attempt and ignores the "printing_n_times" setting.
     */
    public void onPrintClick(){

        SendToPrinting STP = new SendToPrinting(getActivity());
        String report = STP.sendToDevice(printParams);

        switch (report) {

            case "BT_NOT_SUPPORTED":
                showAlertBluetoothNotSupported();
                break;

            case "BT_NOT_ENABLED":
                showAlertBluetoothIsOff();

                if (BuildConfig.DEBUG) {
                    updateHeadPrintCount();
                }
                break;

            case "SENT_TO_DEVICE":

                //the printed document is updated in the database
                updateHeadPrintCount();
                break;

        }
    }

    /**
     * Only sale documents carry a print counter. Other document types are left untouched.
     */
    public void updateHeadPrintCount() {


        if( printDocumentType.equals("PRINT_TYPE_SALE") ) {

            if (printParams.get_document() != null &&
                    printParams.get_document().get_head() != null) {

                //increase the print count in the sale head
                db.updateHeadPrintCount(printParams.get_document().get_head());

                //if it's a retyping of a sale (i.e. head_print_counter > 0) => refresh the print preview on screen
                if (printParams.get_document().get_head().get_head_print_counter() > 0) {

                    //modify the string, "KOPIJA" so it can be printed differently than for the original
                    if (printParams.get_document().get_head_fiscal_si() != null)
                        printParams.get_document().get_head_fiscal_si().set_numberExtraString(String.format("KOPIJA %s", (String.valueOf(printParams.get_document().get_head().get_head_print_counter()))));

                    PrinterInfo printerInfo = CommonFunctions.getPrinterPreferences(getActivity());
                    String printTemplate = null;

                    if( printerInfo != null ) {
                        printTemplate = db.getSalePrintTemplate(printerInfo);
                    }

                    // With no printer preferences or no stored template, an empty template is
                    // used.
                    if(printTemplate == null) {
                        printTemplate = "";
                    }

                    SendToPrinting STP = new SendToPrinting(getActivity());
                    HashMap<String, String> printPreviewEncoding = STP.getPrintPreviewEncoding(printTemplate);
                    String printPreview = STP.getPrintPreview(printParams, getActivity());

                    printParams.set_templateEncoding(printPreviewEncoding);
                    printParams.set_printPreview(printPreview);

                    // Stored again so the saved record matches the copy marking and the
                    // regenerated preview.
                    CommonFunctions.storePrintedData(printParams, printDocumentType, db);

                    showPrintPreview(printParams);

                }
            }

        }
    }


    public interface OnFragmentInteractionListener {
        void printDocument(PrintParams printParams);
    }

}
