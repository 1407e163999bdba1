// Stand-in for the EU VIES VAT check SOAP service (checkVatService, checkVat), answering from its own register of companies.
package vatservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The register is companies.json in its directory: [{country, number, name, address}]. */
public class VatService {
    public static final String URL = "https://ec.europa.eu/taxation_customs/vies/services/checkVatService";
    static final String NS = "urn:ec.europa.eu:taxud:vies:services:checkVat:types";
    public static final File DEFAULT_DATA_DIR = new File("stubs/host/vatservice");

    private final HttpServer http;
    private final JsonElement companies;

    public VatService(int port) throws IOException {
        try (InputStreamReader r = new InputStreamReader(Files.newInputStream(new File(DEFAULT_DATA_DIR, "companies.json").toPath()), StandardCharsets.UTF_8)) {
            companies = JsonParser.parseReader(r);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
    }

    public void start() { http.start(); }

    public void stop() { http.stop(0); }

    /** The address that the setting ksoap2.url.&lt;VIES URL&gt; points the app at. */
    public String getUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/taxation_customs/vies/services/checkVatService"; }

    private void handle(HttpExchange ex) throws IOException {
        try {
            KXmlParser p = new KXmlParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            p.setInput(ex.getRequestBody(), "UTF-8");
            String country = null, number = null;
            while (p.next() != XmlPullParser.END_DOCUMENT) {
                if (p.getEventType() != XmlPullParser.START_TAG) continue;
                if ("countryCode".equals(p.getName())) country = p.nextText().trim();
                else if ("vatNumber".equals(p.getName())) number = p.nextText().trim();
            }
            JsonObject found = null;
            for (JsonElement e : companies.getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                // Any pair the register lacks, including a request without countryCode or
                // vatNumber, gets valid false and "---" for name and address; VIES answers
                // malformed input with an INVALID_INPUT fault instead.
                if (c.get("country").getAsString().equals(country) && c.get("number").getAsString().equals(number)) found = c;
            }
            String body = "<checkVatResponse xmlns=\"" + NS + "\">" + el("countryCode", country) + el("vatNumber", number)
                    + el("requestDate", new SimpleDateFormat("yyyy-MM-ddXXX").format(new Date())) + el("valid", String.valueOf(found != null))
                    + el("name", found != null ? found.get("name").getAsString() : "---")
                    + el("address", found != null ? found.get("address").getAsString() : "---") + "</checkVatResponse>";
            send(ex, 200, body);
        } catch (Exception e) {
            // The faultstring here is the Java exception's text, while VIES puts a code such as
            // INVALID_INPUT or MS_UNAVAILABLE there.
            send(ex, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></soap:Fault>");
        } finally {
            ex.close();
        }
    }

    private static String el(String name, String text) { return "<" + name + ">" + esc(text == null ? "" : text) + "</" + name + ">"; }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
