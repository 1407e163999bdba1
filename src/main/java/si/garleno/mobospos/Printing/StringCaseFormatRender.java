package si.garleno.mobospos.Printing;

import org.antlr.stringtemplate.AttributeRenderer;

/**
 * StringTemplate renderer that applies ";"-separated format tokens in order, each one working on
 * the output of the previous one.
 */
public class StringCaseFormatRender implements AttributeRenderer {

    @Override
    public String toString(Object o){
        // Used when no format is given: plain toString.
        return o.toString();
    }

    /**
     *
     * Renders string to lower or upper case or formats string to specific length
     * "toLower" - string to lower case
     * "toUpper" - string to upper case
     * "LEN{number}" - specific string size (number - string length)
     *
     * @param o Object which will be converted
     * @param formatName attributes which specify file format - can be saved more of them together separated with ";"
     * @return converted string
     */
    @Override
    public String toString(Object o, String formatName){
        PreparePrintingHtml pph = new PreparePrintingHtml();
        // Order matters: "LEN10;toUpper" sizes first and then upper-cases the sized text.
        String[] sStringFormats = formatName.split(";");

        for (String sStringFormat : sStringFormats) {
            // define number of decimal places
            if (sStringFormat.length() == 3 && sStringFormat.substring(1,2).equals(".")) {
                o = pph.specificDecimalPlaces(o, sStringFormat);
            }

            // specific string size
            if (sStringFormat.startsWith("LEN")) {
                o = pph.specificStringSize(o, sStringFormat);
            }
            if(sStringFormat.equals("F/L")){
                o = pph.alignStringLeft(o.toString());
            }
            if(sStringFormat.equals("F/R")){
                o = pph.alignStringRight(o.toString());
            }
            if(sStringFormat.equals("F/C")){
                o = pph.alignStringCenter(o.toString());
            }

            // to lower or upper case
            if(sStringFormat.equals("toUpper")){
                o = o.toString().toUpperCase();
            } else if(sStringFormat.equals("toLower")){
                o = o.toString().toLowerCase();
            }

            if(sStringFormat.equals("small")){
                o = pph.smallFont(o.toString());
            }
        }

        // if no format defined return object string value
        return o.toString();
    }
}
