/*
 * Builds receipt print data off the UI thread while showing a progress dialog. onPreExecute opens
 * a dialog that an outside touch does not close, and doInBackground writes the head's document to
 * the document log, reloads the document from history and turns it into PrintParams for the cash
 * register. onPostExecute closes the dialog and hands the result to the listener. The Document
 * passed to the constructor is overwritten before it is read, so only the history copy reaches the
 * printout.
 */
package si.garleno.mobospos.Printing;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import si.garleno.mobospos.Database.DbComm;
import si.garleno.mobospos.Domain.Cash_register;
import si.garleno.mobospos.Domain.Document;
import si.garleno.mobospos.Domain.Head;
import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class PreparePrintData
{
    public static class Prepare extends AsyncTask<Void, Void, PrintParams>
    {
        Cash_register _cashRegister;
        Context _context;
        Head _head;
        Document _document;
        ProgressDialog _progressDialog;
        DbComm db;

        /**
         * The DbComm is built here from the same context that later owns the progress dialog. The
         * listener may be null, in which case the task only closes its dialog when done.
         */
        public Prepare(Context context, Head head, Document document, Cash_register cash_register, PrinterDataPrepearedListener listener)
        {
            db = new DbComm(context);
            _head = head;
            _document = document;
            _context = context;
            _cashRegister = cash_register;
            _mPrinterDataPrepearedListener = listener;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            _progressDialog = new ProgressDialog(_context);
            _progressDialog.setMessage(_context.getString(R.string.view_documents_print_prepare_dialog_message));
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.show();
        }

        @Override
        protected PrintParams doInBackground(Void... params)
        {
            //daj dokument v log dokument
            CommonFunctions.writeDocumentLog(CommonFunctions.getDocument(_head, db), db);

            // The log is written first and the document is then read back from history, so the
            // print data comes from the stored copy rather than the in-memory one.
            _document = CommonFunctions.getDocumentFromHistory(_head, db);

            //pripravi podatke za tisk
            return CommonFunctions.getSalePrintParams(_document, _cashRegister, _context);
        }

        /**
         * Runs on the UI thread after doInBackground. The dialog is dismissed before the listener
         * check, so it closes even when no listener was given.
         */
        @Override
        protected void onPostExecute(PrintParams printParams)
        {
            super.onPostExecute(printParams);
            _progressDialog.dismiss();
            if (_mPrinterDataPrepearedListener != null)
            {
                _mPrinterDataPrepearedListener.onPrinterDataPrepearedListener(printParams);
            }
        }

        private PrinterDataPrepearedListener _mPrinterDataPrepearedListener;

        public interface PrinterDataPrepearedListener
        {
            public void onPrinterDataPrepearedListener(PrintParams printParams);
        }
    }
}
