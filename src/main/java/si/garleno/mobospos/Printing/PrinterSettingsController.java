package si.garleno.mobospos.Printing;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

import si.garleno.mobospos.Domain.PrintParams;
import si.garleno.mobospos.R;

public class PrinterSettingsController
{
    public static final String SAVE_FILE_DIR = "GARLENO.PRINTING";
    public static final String PRINT_PDF_FILE = "pdfFile.pdf";
    public static final String PRINT_HTML_FILE = "docWithNbsp.html";
    public static final String PRINT_TEMP_FILE = "temp.html";
    public static final String PRINT_NBSP_FILE = "docWithNbsp.html";
    public static final String PRINT_ADD_CONTENT_FILE = "AddContent.html";
    public static final String PRINT_PRN_FILE = "ZaTiskanje.prn";

    private static Context _context = null;

    public PrinterSettingsController(Context context)
    {
        _context = context;
    }


    public PrinterSettingsInfo readPrinterSettings(String rightPrinter)
    {
        return readPrinterSettingsProc(rightPrinter);
    }

    private static PrinterSettingsInfo readPrinterSettingsProc(String rightPrinter)
    {
        if (rightPrinter.equalsIgnoreCase("APEX 4"))
            rightPrinter = "Extech Apex 4";
        else if (rightPrinter.equalsIgnoreCase("APEX 2"))
            rightPrinter = "Extech Apex 2";
        else if (rightPrinter.equalsIgnoreCase("ZQ 110"))
            rightPrinter = "ZQ 110";
        else if (rightPrinter.equalsIgnoreCase("OCPP M05"))
            rightPrinter = "OCPP M05";
        else if (rightPrinter.equalsIgnoreCase("LQ 300"))
            rightPrinter = "LQ 300";
        else if (rightPrinter.equalsIgnoreCase("MZ 320"))
            rightPrinter = "MZ 320";
        else if (rightPrinter.equalsIgnoreCase("ONEIL"))
            rightPrinter = "ONEIL(Atlantic-Droga)";
        else if (rightPrinter.equalsIgnoreCase("RW 420"))
            rightPrinter = "RW 420";
        else if (rightPrinter.equalsIgnoreCase("EM 220II"))
            rightPrinter = "EM 220II";

        PrinterSettingsInfo objPrinterSettings = new PrinterSettingsInfo();

        try
        {
            XmlPullParser xpp = _context.getResources().getXml(R.xml.printer_commands);
            String printer = "";
            Boolean isRightPrinter = false;

            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
            {
                if (xpp.getEventType() == XmlPullParser.START_TAG)
                {
                    if (xpp.getName().equals("name"))
                    {
                        printer = xpp.nextText();

                        if (rightPrinter.equals(printer))
                        {
                            isRightPrinter = true;
                            objPrinterSettings.set_printerName(printer);
                        }
                        else
                            isRightPrinter = false;
                    }

                    if (isRightPrinter && rightPrinter.equals(printer))
                    {
                        String setting = xpp.getName();
                        switch (setting)
                        {
                            case "numLinesPage":
                                try
                                {
                                    objPrinterSettings.set_pageNumColumns(Integer.parseInt(xpp.nextText()));
                                }
                                catch (Exception e)
                                {
                                    objPrinterSettings.set_pageNumColumns(0);
                                    Log.e("readPrinterSetting", "NAPAKA: " + e.toString());
                                }
                                break;

                            case "numLinesGlava":
                                try
                                {
                                    objPrinterSettings.set_pageNumLinesHead(Integer.parseInt(xpp.nextText()));
                                }
                                catch (Exception e)
                                {
                                    objPrinterSettings.set_pageNumLinesHead(0);
                                    Log.e("readPrinterSetting", "NAPAKA: " + e.toString());
                                }
                                break;

                            case "numLinesObracun":
                                try
                                {
                                    objPrinterSettings.set_pageNumLinesTotals(Integer.parseInt(
                                            xpp.nextText()));
                                }
                                catch (Exception e)
                                {
                                    objPrinterSettings.set_pageNumLinesTotals(0);
                                    Log.e("readPrinterSetting", "NAPAKA: " + e.toString());
                                }
                                break;

                            case "numLinesNoga":
                                try
                                {
                                    objPrinterSettings.set_pageNumLinesFooter(Integer.parseInt(
                                            xpp.nextText()));
                                }
                                catch (Exception e)
                                {
                                    objPrinterSettings.set_pageNumLinesFooter(0);
                                    Log.e("readPrinterSetting", "NAPAKA: " + e.toString());
                                }
                                break;

                            case "esc":
                                objPrinterSettings.set_esc(xpp.nextText());
                                break;

                            case "bold_on":
                                objPrinterSettings.set_boldOn(xpp.nextText());
                                break;

                            case "bold_off":
                                objPrinterSettings.set_boldOff(xpp.nextText());
                                break;

                            case "italic_on":
                                objPrinterSettings.set_italicOn(xpp.nextText());
                                break;

                            case "italic_off":
                                objPrinterSettings.set_italicOff(xpp.nextText());
                                break;

                            case "condensed_on":
                                objPrinterSettings.set_condensedOn(xpp.nextText());
                                break;

                            case "condensed_off":
                                objPrinterSettings.set_condensedOff(xpp.nextText());
                                break;

                            case "underline_on":
                                objPrinterSettings.set_underlineOn(xpp.nextText());
                                break;

                            case "underline_off":
                                objPrinterSettings.set_underlineOff(xpp.nextText());
                                break;

                            case "barcode":
                                objPrinterSettings.set_barcode(xpp.nextText());
                                break;

                            case "newLine":
                                objPrinterSettings.set_newLine(xpp.nextText());
                                break;

                            case "printerFont":
                                objPrinterSettings.set_printerFont(xpp.nextText());
                                break;

                            case "contrast":
                                objPrinterSettings.set_printerContrast(xpp.nextText());
                                break;

                            case "formfeed":
                                objPrinterSettings.set_printerTearOff(xpp.nextText());
                                break;

                            case "bigfont":
                                objPrinterSettings.set_printerBigFont(xpp.nextText());
                                break;

                            case "bigfont_on":
                                objPrinterSettings.set_printerBigFontOn(xpp.nextText());
                                break;

                            case "bigfont_off":
                                objPrinterSettings.set_printerBigFontOff(xpp.nextText());
                                break;

                            case "printerInit":
                                objPrinterSettings.set_printerInit(xpp.nextText());
                                break;

                            case "slika":
                                objPrinterSettings.set_picture(xpp.nextText());
                                break;

                            case "ImeSlike":
                                objPrinterSettings.set_pictureName(xpp.nextText());
                                break;
                        }
                    }

                }

                xpp.next();
            }
        }
        catch (Throwable t)
        {
            Log.e("readPrinterSettings", "NAPAKA: " + t.toString());
        }

        return objPrinterSettings;
    }

    public static String replaceWithPrinterSequence(String template, PrinterSettingsInfo objPrinterSettings)
    {
        return replaceWithPrinterSequenceProc(template, objPrinterSettings);
    }

    private static String replaceWithPrinterSequenceProc(String template,
                                                   PrinterSettingsInfo objPrinterSettings)
    {
        if (template.contains("<b>"))
            template = template.replaceAll("<b>", objPrinterSettings.get_boldOn());

        if (template.contains("</b>"))
            template = template.replace("</b>", objPrinterSettings.get_boldOff());

        if (template.contains("<i>"))
            template = template.replace("<i>", objPrinterSettings.get_italicOn());

        if (template.contains("</i>"))
            template = template.replace("</i>", objPrinterSettings.get_italicOff());

        if (template.contains("<cc>"))
            template = template.replace("<cc>", objPrinterSettings.get_condensedOn());

        if (template.contains("</cc>"))
            template = template.replace("</cc>", objPrinterSettings.get_condensedOff());

        if (template.contains("<u>"))
            template = template.replace("<u>", objPrinterSettings.get_underlineOn());

        if (template.contains("</u>"))
            template = template.replace("</u>", objPrinterSettings.get_underlineOff());

        if (template.contains("<br>"))
            template = template.replace("<br>", objPrinterSettings.get_newLine());

        if (template.contains("</br>"))
            template = template.replace("</br>", objPrinterSettings.get_newLine());

        if (template.contains("<br />"))
            template = template.replace("<br />", objPrinterSettings.get_newLine());

        if (template.contains("<strong>"))
            template = template.replace("<strong>", objPrinterSettings.get_boldOn());

        if (template.contains("</strong>"))
            template = template.replace("</strong>", objPrinterSettings.get_boldOff());

        if (template.contains("<small>"))
            template = template.replace("<small>", objPrinterSettings.get_condensedOn());

        if (template.contains("</small>"))
            template = template.replace("</small>", objPrinterSettings.get_condensedOff());

        if (template.contains("<wide>"))
            template = template.replace("<wide>", "");

        if (template.contains("</wide>"))
            template = template.replace("</wide>", "");

        if (template.contains("<!-- pisava -->"))
            template = template.replace("<!-- pisava -->", objPrinterSettings.get_printerFont());

        if (template.contains("<!-- kontrast -->"))
            template = template.replace("<!-- kontrast -->", objPrinterSettings.get_printerContrast());

        if (template.contains("<!-- bigfont -->"))
            template = template.replace("<!-- bigfont -->", objPrinterSettings.get_printerBigFont());

        if (template.contains("<!-- bigfontON -->"))
            template = template.replace("<!-- bigfontON -->", objPrinterSettings.get_printerBigFontOn());

        if (template.contains("<!-- bigfontOFF -->"))
            template = template.replace("<!-- bigfontOFF -->", objPrinterSettings.get_printerBigFontOff());

        if (template.contains("<!-- tearoff -->"))
            template = template.replace("<!-- tearoff -->", objPrinterSettings.get_printerTearOff());

        if (template.contains("<!-- printerInit -->"))
            template = template.replace("<!-- printerInit -->", objPrinterSettings.get_printerInit());

        if (template.contains("<!-- condensed_on -->"))
            template = template.replace("<!-- condensed_on -->", objPrinterSettings.get_condensedOn());

        if (template.contains("<!-- condensed_off -->"))
            template = template.replace("<!-- condensed_off -->", objPrinterSettings.get_condensedOff());

        if (template.contains("<!-- ! U1 LEFT -->"))
            template = template.replace("<!-- ! U1 LEFT -->", "! U1 LEFT");

        if (template.contains("<!-- ! U1 RIGHT -->"))
            template = template.replace("<!-- ! U1 RIGHT -->", "! U1 RIGHT");

        if (template.contains("<!-- ! U1 CENTER -->"))
            template = template.replace("<!-- ! U1 CENTER -->", "! U1 CENTER");

        if (template.indexOf("<!-- QR -->") != -1)
        {
            if(objPrinterSettings.get_printerName().equals("OCPP M05"))
                template = template.replaceAll("<!-- QR -->", "\u001f\u007f\u0005\u0001<\0");
            else
                template = template.replaceAll("<!-- QR -->", objPrinterSettings.get_qrcode());
        }

        if (template.contains("<!-- line -->"))
        {
            StringBuilder sbLine = new StringBuilder();

            for (int i = 0; i < objPrinterSettings.get_pageNumColumns(); i++)
                sbLine.append("_");

            template = template.replace("<!-- line -->", sbLine.toString());
        }

        if (template.contains("<head>"))
            template = template.replace("<head>", "");

        if (template.contains("<title>"))
            template = template.replace("<title>", "");

        if (template.contains("</title>"))
            template = template.replace("</title>", "");

        if (template.contains("</head>"))
            template = template.replace("</head>", "");

        if (template.contains("<body>"))
            template = template.replace("<body>", "");

        if (template.contains("<html>"))
            template = template.replace("<html>", "");

        if (template.contains("<pre"))
            template = template.replace("<pre>", "");

        if (template.contains("</body>"))
            template = template.replace("</body>", "");

        if (template.contains("</html>"))
            template = template.replace("</html>", "");

        if (template.contains("</pre>"))
            template = template.replace("</pre>", "");

        if (template.contains("<META"))
            template = template.replaceAll("<META.*?>", "");

        if (template.contains("</META"))
            template = template.replaceAll("</META>", "");

        if (template.contains("<table"))
            template = template.replaceAll("<table.*?_0_", "");

        if (template.contains(".jpg\""))
            template = template.replaceAll(".jpg\".*?table>", "");

        if (template.contains("<!-- picture -->"))
            template = template.replace("<!-- picture -->", objPrinterSettings.get_picture() +
                    "<" + objPrinterSettings.get_pictureName());

        return template;
    }

    private static String PrepareForBarCode(String line, PrinterSettingsInfo objPrinterSettings)
    {
        String[] barCodeArray = line.split(" ");
        String barcode = barCodeArray[1];
        String bcline = "";

        if (PreparePrintingHtml.printParams.get_printerInfo().get_printerModel().toLowerCase().equals("apex 4"))
            bcline = objPrinterSettings.get_barcode();
        else
        {
            if (PreparePrintingHtml.printParams.get_printerInfo().get_printerModel().toLowerCase().equals("mz 320") ||
                    PreparePrintingHtml.printParams.get_printerInfo().get_printerModel().toLowerCase().equals("rw 420"))
                bcline = objPrinterSettings.get_barcode();
            else
                bcline = objPrinterSettings.get_barcode() + (char) (barcode.length() + 1) + "P\u0088";
        }

        if (objPrinterSettings.get_printerName().toLowerCase().equals("oneil printpad mc70"))
        {
            String esc = objPrinterSettings.get_esc();
            bcline = esc + "EZ{PRINT:@10,30:EN128,HIGH 7,WIDE 3|" + barcode + "|}{LP}" + esc + "@" + '\u0018' + esc + "wc";
        }

        return bcline;
    }

    public PrinterSettingsInfo replaceEscWithByte(PrintParams printParams, PrinterSettingsInfo objPrinterSettings)
    {
        String esc = objPrinterSettings.get_esc();

        objPrinterSettings.set_boldOn(objPrinterSettings.get_boldOn().replace("esc", esc));
        objPrinterSettings.set_boldOff(objPrinterSettings.get_boldOff().replace("esc", esc));
        objPrinterSettings.set_italicOn(objPrinterSettings.get_italicOn().replace("esc", esc));
        objPrinterSettings.set_italicOff(objPrinterSettings.get_italicOff().replace("esc", esc));
        objPrinterSettings.set_underlineOn(objPrinterSettings.get_underlineOn().replace("esc", esc));
        objPrinterSettings.set_underlineOff(objPrinterSettings.get_underlineOff().replace("esc", esc));
        objPrinterSettings.set_barcode(objPrinterSettings.get_barcode().replace("esc", esc));
        objPrinterSettings.set_printerFont(objPrinterSettings.get_printerFont().replace("esc", esc));
        objPrinterSettings.set_printerContrast(objPrinterSettings.get_printerContrast().replace("esc", esc));
        objPrinterSettings.set_printerTearOff(objPrinterSettings.get_printerTearOff().replace("esc", esc));
        objPrinterSettings.set_printerBigFont(objPrinterSettings.get_printerBigFont().replace("esc", esc));
        objPrinterSettings.set_printerInit(objPrinterSettings.get_printerInit().replace("esc", esc));
        objPrinterSettings.set_condensedOn(objPrinterSettings.get_condensedOn().replace("esc", esc));
        objPrinterSettings.set_condensedOff(objPrinterSettings.get_condensedOff().replace("esc", esc));
        objPrinterSettings.set_qrcode(objPrinterSettings.get_qrcode().replace("esc", esc));

        if (printParams.get_printerInfo().get_printerModel().toLowerCase().equals("mz 320") ||
                printParams.get_printerInfo().get_printerModel().toLowerCase().equals("rw 420"))
            objPrinterSettings = InsertEscapeSequenceZebraPrinters(objPrinterSettings);
        else
            objPrinterSettings = InsertEscapeSequence(objPrinterSettings);

        return objPrinterSettings;
    }

    private static PrinterSettingsInfo InsertEscapeSequence(PrinterSettingsInfo objPrinterSettings)
    {
        objPrinterSettings.set_boldOn(ConvertEscapeSequence(objPrinterSettings.get_boldOn()));
        objPrinterSettings.set_boldOff(ConvertEscapeSequence(objPrinterSettings.get_boldOff()));
        objPrinterSettings.set_italicOn(ConvertEscapeSequence(objPrinterSettings.get_italicOn()));
        objPrinterSettings.set_italicOff(ConvertEscapeSequence(objPrinterSettings.get_italicOff()));
        objPrinterSettings.set_underlineOn(ConvertEscapeSequence(objPrinterSettings.get_underlineOn()));
        objPrinterSettings.set_underlineOff(ConvertEscapeSequence(objPrinterSettings.get_underlineOff()));
        objPrinterSettings.set_newLine(ConvertEscapeSequence(objPrinterSettings.get_newLine()));
        objPrinterSettings.set_condensedOn(ConvertEscapeSequence(objPrinterSettings.get_condensedOn()));
        objPrinterSettings.set_condensedOff(ConvertEscapeSequence(objPrinterSettings.get_condensedOff()));
        objPrinterSettings.set_barcode(ConvertEscapeSequence(objPrinterSettings.get_barcode()));
        objPrinterSettings.set_printerFont(ConvertEscapeSequence(objPrinterSettings.get_printerFont()));
        objPrinterSettings.set_printerContrast(ConvertEscapeSequence(objPrinterSettings.get_printerContrast()));
        objPrinterSettings.set_printerTearOff(ConvertEscapeSequence(objPrinterSettings.get_printerTearOff()));
        objPrinterSettings.set_printerBigFont(ConvertEscapeSequence(objPrinterSettings.get_printerBigFont()));
        objPrinterSettings.set_printerBigFontOn(ConvertEscapeSequence(objPrinterSettings.get_printerBigFontOn()));
        objPrinterSettings.set_printerBigFontOff(ConvertEscapeSequence(objPrinterSettings.get_printerBigFontOff()));
        objPrinterSettings.set_printerInit(ConvertEscapeSequence(objPrinterSettings.get_printerInit()));
        objPrinterSettings.set_qrcode(ConvertEscapeSequence(objPrinterSettings.get_qrcode()));

        return objPrinterSettings;
    }

    private static PrinterSettingsInfo InsertEscapeSequenceZebraPrinters(PrinterSettingsInfo objPrinterSettings)
    {
        objPrinterSettings.set_italicOn(ConvertEscapeSequence(objPrinterSettings.get_italicOn()));
        objPrinterSettings.set_italicOff(ConvertEscapeSequence(objPrinterSettings.get_italicOff()));
        objPrinterSettings.set_underlineOn(ConvertEscapeSequence(objPrinterSettings.get_underlineOn()));
        objPrinterSettings.set_underlineOff(ConvertEscapeSequence(objPrinterSettings.get_underlineOff()));
        objPrinterSettings.set_printerContrast(ConvertEscapeSequence(objPrinterSettings.get_printerContrast()));
        objPrinterSettings.set_printerBigFont(ConvertEscapeSequence(objPrinterSettings.get_printerBigFont()));
        objPrinterSettings.set_printerBigFontOn(ConvertEscapeSequence(objPrinterSettings.get_printerBigFontOn()));
        objPrinterSettings.set_printerBigFontOff(ConvertEscapeSequence(objPrinterSettings.get_printerBigFontOff()));
        objPrinterSettings.set_qrcode(ConvertEscapeSequence(objPrinterSettings.get_qrcode()));

        return objPrinterSettings;
    }

    // Turns space-separated decimal character codes into the matching characters
    private static String ConvertEscapeSequence(String line)
    {
        String newSeq = "";

        String[] numbers = line.split(" ");
        for (String numString : numbers)
        {
            if (numString != null && !numString.isEmpty())
            {
                try
                {
                    newSeq += (char) Integer.parseInt(numString);
                }
                catch (Exception e)
                {
                    Log.e("ConvertEscapeSequence()", "NAPAKA: " + e.toString());
                }
            }
        }

        return newSeq;
    }

    private static byte[] getByteDataFromSavedFile(String fileName)
    {
        File myDir = new File(Environment.getExternalStorageDirectory().getPath()
                + File.separator
                + "/Android/data/" + SAVE_FILE_DIR + "/printFiles/");
        File fileToGet = new File(myDir + File.separator + fileName);
        byte[] data = new byte[(int) fileToGet.length()];

        FileInputStream fis = null;

        try
        {
            fis = new FileInputStream(fileToGet);
        }
        catch (FileNotFoundException e)
        {
            Log.e("getByteDataFromSavedF", "NAPAKA: " + e.toString());
        }

        if (fis != null)
        {
            try
            {
                fis.read(data, 0, data.length);
            }
            catch (IOException e)
            {
                Log.e("getByteDataFromSavedF", "NAPAKA: " + e.toString());
            }
        }

        if (fis != null)
        {
            try
            {
                fis.close();
            }
            catch (IOException e)
            {
                Log.e("getByteDataFromSavedF", "NAPAKA: " + e.toString());
            }
        }

        return data;
    }

    public static byte[] getByteDataFromSavedPrnFile()
    {
        return getByteDataFromSavedFile(PRINT_PRN_FILE);
    }

    public static byte[] getByteDataFromSavedPdfFile()
    {
        return getByteDataFromSavedFile(PRINT_PDF_FILE);
    }

    public static byte[] getByteDataFromSavedHtmlFile()
    {
        return getByteDataFromSavedFile(PRINT_HTML_FILE);
    }

    private static void deleteFile(String fileName)
    {
        try
        {
            File dir = new File(_context.getFilesDir(), "printFiles");
            File file = new File(dir, fileName);
            file.delete();
        }
        catch (Exception e)
        {
            Log.e("deleteFile()", "NAPAKA: " + e.toString());
        }
    }

    public static void deleteSavedPrnFile()
    {
        deleteFile(PRINT_PRN_FILE);
    }

    public static void deleteSavedSavedTempFile()
    {
        deleteFile(PRINT_TEMP_FILE);
    }

    public static void deleteSavedDocWithNbspFile()
    {
        deleteFile(PRINT_NBSP_FILE);
    }

    public static void deleteSavedAddContentFile()
    {
        deleteFile(PRINT_ADD_CONTENT_FILE);
    }
}
