/*
 * Builds printer output for a PrintParams through PreparePrintingHtml and either returns it as
 * preview HTML or sends it over Bluetooth through PrinterConnection, reporting the outcome as a
 * status string. Intermediate documents are kept as named files in a printFiles folder under the
 * app's files directory. Each save method overwrites its file, and the matching getStringFromSaved
 * method reads it back. The context given to the constructor, or later to getPrintPreview, decides
 * which files directory is used.
 */
package si.garleno.mobospos.Printing;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class SendToPrinting {

    private Context context;
    PrinterSettingsController PSC;
    /**
     * Shared by all methods, so the preview, the Bluetooth text and the byte conversion all come
     * from one PreparePrintingHtml instance.
     */
    final PreparePrintingHtml PPH = new PreparePrintingHtml(); // izdela printano besedilo v html obliki
    public SendToPrinting(Context context) {
        this.context = context;
        PSC = new PrinterSettingsController(context);
    }

    // variables


    PrintParams printParams;

    // print preview

    /*
    Returns devices print preview html file as html string
     */
    public String getPrintPreview(PrintParams printParams, Context context ) {
        // Replaces the stored context, so file saves and reads after a preview resolve against
        // this one.
        this.context = context;
        // The true flag selects the preview form; sendToDevice passes false for the text sent to
        // the printer.
        return PPH.preparePrint(printParams, true, context);
    }

    /*
     Returns devices print preview html file encoding and content type as HashMap:
       - PRINT_PREVIEW_HTML_CONTENT: text/html
       - PRINT_PREVIEW_HTML_ENCODING: utf-8
     */
    public HashMap<String, String> getPrintPreviewEncoding(String printPreview){
        // Both keys, PRINT_PREVIEW_HTML_CONTENT and PRINT_PREVIEW_HTML_ENCODING, are filled in
        // every case, falling back to text/html and utf-8.
        HashMap<String, String> encoding = new HashMap<>();
        String values = PPH.findHtmlEncoding(printPreview);
        if (values.equals("")) {
            encoding.put("PRINT_PREVIEW_HTML_CONTENT", "text/html");
            encoding.put("PRINT_PREVIEW_HTML_ENCODING", "utf-8");
        } else{
            // if printPreview contains encoding, set parameters
            try {
                // Expects a value like "text/html; charset=windows-1250": the part before ";"
                // becomes the content type, and the text after "=" in the second part becomes the
                // encoding, here "windows-1250". A value without ";" or "=" throws an index
                // exception and falls through to the defaults below.
                String[] encodingSplit = values.split(";");
                String[] encodingSplitCharSet = encodingSplit[1].split("=");
                encoding.put("PRINT_PREVIEW_HTML_CONTENT", encodingSplit[0]);
                encoding.put("PRINT_PREVIEW_HTML_ENCODING", encodingSplitCharSet[1]);
            } catch (Exception e) {
                // if exception occurs, set default encoding
                encoding.put("PRINT_PREVIEW_HTML_CONTENT", "text/html");
                encoding.put("PRINT_PREVIEW_HTML_ENCODING", "utf-8");
            }
        }

        return encoding;
    }

    // send to device

    /*
    Connects to device and prints it
     */
    public String sendToDevice(PrintParams print_Params) {
        // A null argument keeps the PrintParams from the previous call.
        if(print_Params!=null){printParams=print_Params;}
        PrinterConnection printerConn = new PrinterConnection();
        // Result codes are BT_NOT_SUPPORTED, BT_NOT_ENABLED, SENT_TO_DEVICE or
        // SENT_TO_DEVICE_NOT_SUCCESSFUL. An empty string means there was no default adapter or an
        // exception was caught, which is only logged.
        if (printerConn.supportBT()){
            try {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                //bluetooth ze vklopljen/kljucen
                if (mBluetoothAdapter != null) {
                    if (!mBluetoothAdapter.isEnabled()) {
                        // The static flag is set on both paths, so it always reflects this latest
                        // adapter check.
                        PrinterConnection.BT_IS_ENABLED = false;
                        return "BT_NOT_ENABLED";
                    }
                    PrinterConnection.BT_IS_ENABLED = true;
                    String toPrint = PPH.preparePrint(printParams,false,context);

                    // sends html file to device and prints it
                    if (printerConn.print(toPrint, PreparePrintingHtml.printParams.get_printerInfo().get_printerName())) {
                        return "SENT_TO_DEVICE";
                    } else {
                        return "SENT_TO_DEVICE_NOT_SUCCESSFUL";
                    }

                }
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "sendToDevice");
            }
        } else {
            return "BT_NOT_SUPPORTED";
        }

        // Reached when getDefaultAdapter returns null or an exception was caught above.
        return "";
    }

    /**
     * Saves printFile in the printFiles directory
     *
     * @param filename Name of saved file
     */
    private void savePrintingFile(String filename, String printingFile) {
        // Any existing file is deleted first; a failed delete is only logged, and writing still
        // goes ahead and overwrites it.
        File file = new File(context.getFilesDir() + File.separator + "printFiles" + File.separator + filename);
        if (file.exists()) {
            boolean deleted = file.delete();
            if (!deleted) {
                CommonFunctions.crashlyticsLog(new Exception("Could not delete file: " + filename), "savePrintingFile");
            }
        }
        FileOutputStream outputStream;
        try {
            // Creates printFiles on first use. getBytes uses the platform default charset, and any
            // failure is only logged, so callers get no error.
            file.getParentFile().mkdirs();
            outputStream = new FileOutputStream(file);
            outputStream.write(printingFile.getBytes());
            outputStream.close();
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "savePrintingFile");
        }
    }

    /**
     * Each wrapper fixes a file name that pairs with the getStringFromSaved method reading the
     * same name.
     */
    public void savePrintingPrnFile(String printingFile) {
        savePrintingFile("SendToPrintFile.prn", printingFile);
    }

    public void savePrintingTempFile(String printingFile) {
        savePrintingFile("temp.html", printingFile);
    }
    public void savePrintingDocWithNbspFile(String printingFile) {
        savePrintingFile("PrintPreviewFile.html", printingFile);
    }
    public void savePrintingAddContentFile(String printingFile) {
        savePrintingFile("AddContent.html", printingFile);
    }

    /**
     * Saves printFile in the printFiles directory in byte format
     *
     * @param filename Name of saved file
     */
    private void savePrintingByteFile(String filename, String printingFile, PrintParams printParams) {

        // convert String html to byte array with specific encoding
        byte[] bytes = PPH.convertCodePage(printingFile, printParams.get_printerInfo().get_codePage());

        // Ensures printFiles exists before opening the stream, because FileOutputStream does not
        // create parent folders.
        final File dir = new File(context.getFilesDir() + File.separator + "printFiles" + File.separator);
        if(!dir.exists()){
            dir.mkdirs();
        }
        File file = new File(context.getFilesDir() + File.separator + "printFiles" + File.separator + filename);

        // If opening fails, the exception is logged and fos stays null, so nothing is written.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException ex) {
            CommonFunctions.crashlyticsLog(ex, "savePrintingByteFile");
        }

        byte [] finalBytes;
        if (fos != null) {
            try {
                // v *.prn datoteki so pravi prelomi vrstic le kadar je za njimi "CR". Ta koda to popravi
                byte[] tmpBytes = bytes;
                // The doubled size covers the worst case, where every byte is a line feed that
                // needs an added CR.
                bytes = new byte[tmpBytes.length*2];
                int n = 0;
                for (int i=0; i<tmpBytes.length; i++) {
                    bytes[n] = tmpBytes[i];
                    n++;
                    // Inserts a CR (13) after an LF (10) unless a CR already follows, and an LF
                    // that is the last byte gets none. For example, bytes 65,10,66 become
                    // 65,10,13,66 with n = 4, while 65,10,13,66 stays unchanged.
                    if (tmpBytes[i] == 10 && (i + 1) < tmpBytes.length && tmpBytes[i + 1] != 13) {
                        bytes[n] = 13;
                        n++;
                    }
                }
                // Trims the buffer to the n bytes actually filled.
                finalBytes = new byte[n];
                System.arraycopy(bytes, 0, finalBytes, 0, n);

                fos.write(finalBytes, 0, finalBytes.length);
                fos.flush();
            } catch (IOException ex) {
                CommonFunctions.crashlyticsLog(ex, "savePrintingByteFile");
            }
        }
        // Closed in a separate step, so the stream is released even when the write failed.
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException ex) {
                CommonFunctions.crashlyticsLog(ex, "savePrintingByteFile");
            }
        }
    }

    /**
     * Uses the same .prn name as savePrintingPrnFile, so whichever runs last decides the file's
     * content.
     */
    public void savePrintingPrnByteFile(String printingFile, PrintParams printParams) {
        savePrintingByteFile("SendToPrintFile.prn", printingFile, printParams);
    }


    // get saved file

    /**
     * Gets printing File from the printFiles directory
     */
    private String readFromFile(String filename) {

        // A missing file or a read error is logged, and the method returns whatever was read so
        // far, which is an empty string if nothing was read.
        File file = new File(context.getFilesDir() + File.separator + "printFiles" + File.separator + filename);
        StringBuilder sb = new StringBuilder("");

        try {
            FileInputStream fileIn = new FileInputStream(file);
            BufferedReader in = new BufferedReader(new InputStreamReader(fileIn));
            try {
                String line = in.readLine();
                while (line != null) {
                    // Every line gets "\n", so CRLF or CR line ends come back as LF, and a
                    // trailing newline is added even if the file lacked one. The reader uses the
                    // platform default charset.
                    sb.append(line);
                    sb.append("\n");
                    line = in.readLine();
                }
                in.close();
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "readFromFile");
            }
        } catch (FileNotFoundException ex) {
            CommonFunctions.crashlyticsLog(ex, "readFromFile");
        }

        return sb.toString();
    }

    /**
     * LF CR pairs written by savePrintingByteFile are read back as two separate line ends, giving
     * an empty line between them.
     */
    public String getStringFromSavedPrnFile() {
        return readFromFile("SendToPrintFile.prn");
    }

    public String getStringFromSavedTempFile() {
        return readFromFile("temp.html");
    }

    public String getStringFromSavedDocWithNbspFile() {
        return readFromFile("PrintPreviewFile.html");
    }

    public String getStringFromSavedAddContentFile() {
        return readFromFile("AddContent.html");
    }

}
