/*
 * Holds one printer's settings as plain mutable values: a printer name; text sequences for escape,
 * bold, italic, condensed, underline, big font, new line, init, font, contrast, tear-off, barcode
 * and QR code output; a picture with its name; and four page layout counts. It has no behaviour
 * beyond field access. Each getter returns its field exactly as stored, and each setter stores its
 * argument with no checking. None of the methods are synchronized, so an instance shared between
 * threads needs locking by its callers.
 */
package si.garleno.mobospos.Printing;

public class PrinterSettingsInfo
{
    /**
     * String settings start as empty strings rather than null, so their getters return non-null
     * values until a setter is given null.
     */
    private String _printerName = "";
    private String _esc = "";
    private String _boldOn = "";
    private String _boldOff = "";
    private String _italicOn = "";
    private String _italicOff = "";
    private String _condensedOn = "";
    private String _condensedOff = "";
    private String _underlineOn = "";
    private String _underlineOff = "";
    private String _newLine = "";
    private String _barcode = "";
    /**
     * _qrcode and _qrcodePrint are separate fields with separate accessors. Setting one leaves the
     * other unchanged.
     */
    private String _qrcode = "";
    private String _qrcodePrint = "";
    private String _printerFont = "";
    private String _printerContrast = "";
    private String _printerTearOff = "";
    private String _printerBigFont = "";
    private String _printerBigFontOn = "";
    private String _printerBigFontOff = "";
    private String _printerInit = "";
    private String _picture = "";
    private String _pictureName = "";
    /**
     * The page layout counts start at -1 and nothing here replaces that with a default, so a
     * reader that asks before the value is set gets -1.
     */
    private int _pageNumColumns = -1;
    private int _pageNumLinesHead = -1;
    private int _pageNumLinesTotals = -1;
    private int _pageNumLinesFooter = -1;

    public String get_qrcode()
    {
        return _qrcode;
    }

    /**
     * Like every setter here, it stores the value as given, with no trimming or validation.
     * Passing null makes the matching getter return null.
     */
    public void set_qrcode(String _qrcode)
    {
        this._qrcode = _qrcode;
    }

    public String get_printerName()
    {
        return _printerName;
    }

    public void set_printerName(String _printerName)
    {
        this._printerName = _printerName;
    }

    public int get_pageNumColumns()
    {
        return _pageNumColumns;
    }

    /**
     * Accepts any int, including 0 or a negative value. Range checks, if any, are up to whatever
     * reads the value.
     */
    public void set_pageNumColumns(int _pageNumColumns)
    {
        this._pageNumColumns = _pageNumColumns;
    }

    public int get_pageNumLinesHead()
    {
        return _pageNumLinesHead;
    }

    public void set_pageNumLinesHead(int _pageNumLinesHead)
    {
        this._pageNumLinesHead = _pageNumLinesHead;
    }

    public int get_pageNumLinesTotals()
    {
        return _pageNumLinesTotals;
    }

    public void set_pageNumLinesTotals(int _pageNumLinesTotals)
    {
        this._pageNumLinesTotals = _pageNumLinesTotals;
    }

    public int get_pageNumLinesFooter()
    {
        return _pageNumLinesFooter;
    }

    public void set_pageNumLinesFooter(int _pageNumLinesFooter)
    {
        this._pageNumLinesFooter = _pageNumLinesFooter;
    }

    public String get_esc()
    {
        return _esc;
    }

    public void set_esc(String _esc)
    {
        this._esc = _esc;
    }

    public String get_boldOn()
    {
        return _boldOn;
    }

    public void set_boldOn(String _boldOn)
    {
        this._boldOn = _boldOn;
    }

    public String get_boldOff()
    {
        return _boldOff;
    }

    public void set_boldOff(String _boldOff)
    {
        this._boldOff = _boldOff;
    }

    public String get_italicOn()
    {
        return _italicOn;
    }

    public void set_italicOn(String _italicOn)
    {
        this._italicOn = _italicOn;
    }

    public String get_italicOff()
    {
        return _italicOff;
    }

    public void set_italicOff(String _italicOff)
    {
        this._italicOff = _italicOff;
    }

    public String get_condensedOn()
    {
        return _condensedOn;
    }

    public void set_condensedOn(String _condensedOn)
    {
        this._condensedOn = _condensedOn;
    }

    public String get_condensedOff()
    {
        return _condensedOff;
    }

    public void set_condensedOff(String _condensedOff)
    {
        this._condensedOff = _condensedOff;
    }

    public String get_underlineOn()
    {
        return _underlineOn;
    }

    public void set_underlineOn(String _underlineOn)
    {
        this._underlineOn = _underlineOn;
    }

    public String get_underlineOff()
    {
        return _underlineOff;
    }

    public void set_underlineOff(String _underlineOff)
    {
        this._underlineOff = _underlineOff;
    }

    public String get_newLine()
    {
        return _newLine;
    }

    public void set_newLine(String _newLine)
    {
        this._newLine = _newLine;
    }

    public String get_barcode()
    {
        return _barcode;
    }

    public void set_barcode(String _barcode)
    {
        this._barcode = _barcode;
    }

    public String get_printerFont()
    {
        return _printerFont;
    }

    public void set_printerFont(String _printerFont)
    {
        this._printerFont = _printerFont;
    }

    public String get_printerContrast()
    {
        return _printerContrast;
    }

    public void set_printerContrast(String _printerContrast)
    {
        this._printerContrast = _printerContrast;
    }

    public String get_printerTearOff()
    {
        return _printerTearOff;
    }

    public void set_printerTearOff(String _printerTearOff)
    {
        this._printerTearOff = _printerTearOff;
    }

    public String get_printerBigFont()
    {
        return _printerBigFont;
    }

    public void set_printerBigFont(String _printerBigFont)
    {
        this._printerBigFont = _printerBigFont;
    }

    public String get_printerBigFontOn()
    {
        return _printerBigFontOn;
    }

    public void set_printerBigFontOn(String _printerBigFontOn)
    {
        this._printerBigFontOn = _printerBigFontOn;
    }

    public String get_printerBigFontOff()
    {
        return _printerBigFontOff;
    }

    public void set_printerBigFontOff(String _printerBigFontOff)
    {
        this._printerBigFontOff = _printerBigFontOff;
    }

    public String get_printerInit()
    {
        return _printerInit;
    }

    public void set_printerInit(String _printerInit)
    {
        this._printerInit = _printerInit;
    }

    public String get_picture()
    {
        return _picture;
    }

    public void set_picture(String _picture)
    {
        this._picture = _picture;
    }

    public String get_pictureName()
    {
        return _pictureName;
    }

    public void set_pictureName(String _pictureName)
    {
        this._pictureName = _pictureName;
    }

    public String get_qrcodePrint()
    {
        return _qrcodePrint;
    }

    public void set_qrcodePrint(String _qrcodePrint)
    {
        this._qrcodePrint = _qrcodePrint;
    }
}
