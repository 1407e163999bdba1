// Stand-in for the company's SOAP web service (ASP.NET asmx, namespace http://garleno.si/MobosWebService/), serving its own data files.
package companyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data files in its directory: company.json {id, password}, database.json (MobosPosDatabase JSON; a print template row may
 * name a text file in "_print_template_file" instead of "_print_template_data"), changes.json (MobosPosSync entries; a
 * sync_json_values may be a JSON object). Devices, logs and confirmations are kept in memory.
 */
public class CompanyServer {
    static final String NS = "http://garleno.si/MobosWebService/";
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final File DEFAULT_DATA_DIR = new File("stubs/host/companyserver");

    private final HttpServer http;
    private final File dir;
    private final JsonObject company;
    private final JsonObject database;
    private final JsonArray changes;
    private final Map<String, Integer> devices = new LinkedHashMap<>();
    private int lastDeviceNumber;
    private final List<JsonObject> documentLogs = new ArrayList<>();
    private final List<JsonObject> cashRegisterLogs = new ArrayList<>();
    private final List<JsonObject> confirmations = new ArrayList<>();
    private String fiscalUrl = "";

    public CompanyServer(int port) throws IOException {
        this(port, DEFAULT_DATA_DIR);
    }

    public CompanyServer(int port, File dataDir) throws IOException {
        dir = dataDir;
        company = read("company.json").getAsJsonObject();
        database = read("database.json").getAsJsonObject();
        changes = read("changes.json").getAsJsonArray();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
    }

    public void start() { http.start(); }

    public void stop() { http.stop(0); }

    public int getPort() { return http.getAddress().getPort(); }

    public synchronized void setFiscalUrl(String url) { fiscalUrl = url; }

    public synchronized List<JsonObject> getDocumentLogs() { return new ArrayList<>(documentLogs); }

    public synchronized List<JsonObject> getCashRegisterLogs() { return new ArrayList<>(cashRegisterLogs); }

    /** Each entry is {"id_message": n, "androidID": "..."}. */
    public synchronized List<JsonObject> getConfirmations() { return new ArrayList<>(confirmations); }

    /** Appends an entry to the change feed (as the company's back office would) and returns its id_sync. */
    public synchronized int addChange(String table, String rowJson, int syncType) {
        JsonObject c = new JsonObject();
        c.addProperty("id_sync", lastSyncId() + 1);
        c.addProperty("sync_table", table);
        c.addProperty("sync_json_values", rowJson);
        c.addProperty("sync_type", syncType);
        changes.add(c);
        return lastSyncId();
    }

    private JsonElement read(String name) throws IOException {
        try (InputStreamReader r = new InputStreamReader(Files.newInputStream(new File(dir, name).toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if (!basicAuthOk(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"MobosWebService\"");
                send(ex, 401, "text/html; charset=utf-8", "<html><body>401 - Unauthorized: Access is denied due to invalid credentials.</body></html>");
                return;
            }
            // The operation is taken from the first element inside the SOAP body, and the
            // SOAPAction header is never read. An ASP.NET asmx service dispatches on SOAPAction by
            // default. The context at "/" also answers every path, not just the .asmx address.
            Request r = parse(ex.getRequestBody());
            String result = "<" + r.op + "Result>" + answer(r) + "</" + r.op + "Result>";
            send(ex, 200, "text/xml; charset=utf-8", envelope("<" + r.op + "Response xmlns=\"" + NS + "\">" + result + "</" + r.op + "Response>"));
        } catch (Exception e) {
            String m = e.getMessage() != null ? e.getMessage() : e.toString();
            send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(m) + "</faultstring></soap:Fault>"));
        } finally {
            ex.close();
        }
    }

    private boolean basicAuthOk(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        try {
            String userPass = new String(Base64.getMimeDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
            return userPass.equals(str(company, "id") + ":" + str(company, "password"));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Null when the AuthHeader names this company; else the message the service gives. */
    private String authHeaderError(Map<String, String> h) {
        if (h.get("user") == null || h.get("pass") == null || h.get("applicationID") == null || h.get("deviceID") == null)
            return "error 503: Identification info missing in SOAP request.";
        if (!h.get("user").equals(str(company, "id")) || !h.get("pass").equals(str(company, "password")))
            return "error 502: There is no database routing information for given user.";
        return null;
    }

    private String answer(Request r) throws IOException {
        String authError = authHeaderError(r.header);
        if ("VerifyCompanyRegistration".equals(r.op)) return esc(authError == null ? "OK" : authError);
        if (authError != null) throw new IllegalStateException(authError);
        String device = r.params.get("deviceID");
        switch (r.op) {
            case "GetDeviceConsecutiveNumber":
                if (device == null) throw new IllegalArgumentException("deviceID missing");
                if (!devices.containsKey(device)) devices.put(device, ++lastDeviceNumber);
                return String.valueOf(devices.get(device));
            case "UnregisterDevice":
                return devices.remove(device) == null ? result(true, "Device " + device + " is not registered") : result(false, "OK");
            case "RequestMobosPosDatabaseFull":
                return esc(fullDatabase().toString());
            case "RequestMobosPosDatabaseChanges":
                int last = Integer.parseInt(r.params.get("lastIdSync"));
                JsonArray out = new JsonArray();
                for (JsonElement e : changes) {
                    if (e.getAsJsonObject().get("id_sync").getAsInt() > last) {
                        JsonObject c = e.getAsJsonObject().deepCopy();
                        c.addProperty("sync_json_values", row(c).toString());
                        out.add(c);
                    }
                }
                return esc(out.toString());
            case "SendDocumentLog":
                return storeLog(r.params.get("document"), "_document_log_", documentLogs);
            case "SendCashRegisterLog":
                return storeLog(r.params.get("document"), "_cash_register_log_", cashRegisterLogs);
            case "sendMobosPosMessageConfirmation":
                JsonObject conf = new JsonObject();
                conf.addProperty("id_message", Integer.parseInt(r.params.get("id_message")));
                conf.addProperty("androidID", r.params.get("androidID"));
                confirmations.add(conf);
                return result(false, "OK");
            case "GetSIFiscalURL":
                boolean none = fiscalUrl == null || fiscalUrl.isEmpty();
                return el("stringValue", none ? "none" : fiscalUrl) + el("intValue", "0")
                        + result(none, none ? "Fiscal URL is not set on the server" : "OK");
            default:
                throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + NS + r.op + ".");
        }
    }

    private String storeLog(String json, String keyPrefix, List<JsonObject> store) {
        JsonObject log;
        try {
            log = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return result(true, "Document is not a JSON object: " + e);
        }
        for (String key : log.keySet()) {
            if (key.startsWith(keyPrefix)) {
                store.add(log);
                return result(false, "OK");
            }
        }
        return result(true, "Document is not a log: it has no " + keyPrefix + "* keys");
    }

    /** database.json with every change of the feed applied, and _last_sync_id set to the feed's last id. */
    private JsonObject fullDatabase() throws IOException {
        JsonObject db = database.deepCopy();
        for (JsonElement e : changes) {
            JsonObject c = e.getAsJsonObject();
            String table = c.get("sync_table").getAsString().toLowerCase();
            JsonObject row = row(c);
            JsonArray list = db.getAsJsonArray("_" + table + "_list");
            if (list == null) db.add("_" + table + "_list", list = new JsonArray());
            int i = 0;
            while (i < list.size() && !list.get(i).getAsJsonObject().get("_id_" + table).equals(row.get("_id_" + table))) i++;
            if (c.get("sync_type").getAsInt() == 3) {
                if (i < list.size()) list.remove(i);
            } else if (i < list.size()) {
                list.set(i, row);
            } else {
                list.add(row);
            }
        }
        for (Map.Entry<String, JsonElement> e : db.entrySet())
            if (e.getValue().isJsonArray())
                for (JsonElement row : e.getValue().getAsJsonArray()) templateData(row.getAsJsonObject());
        db.addProperty("_last_sync_id", lastSyncId());
        return db;
    }

    private int lastSyncId() {
        int last = 0;
        for (JsonElement e : changes) last = Math.max(last, e.getAsJsonObject().get("id_sync").getAsInt());
        return last;
    }

    private JsonObject row(JsonObject change) throws IOException {
        JsonElement v = change.get("sync_json_values");
        return templateData(v.isJsonObject() ? v.getAsJsonObject().deepCopy() : JsonParser.parseString(v.getAsString()).getAsJsonObject());
    }

    /** Replaces "_print_template_file" by "_print_template_data", the file's bytes as Gson writes a byte[]. */
    private JsonObject templateData(JsonObject row) throws IOException {
        JsonElement file = row.remove("_print_template_file");
        if (file != null) {
            JsonArray data = new JsonArray();
            for (byte b : Files.readAllBytes(new File(dir, file.getAsString()).toPath())) data.add(b);
            row.add("_print_template_data", data);
        }
        return row;
    }

    static class Request {
        String op;
        final Map<String, String> header = new HashMap<>();
        final Map<String, String> params = new HashMap<>();
    }

    static Request parse(InputStream in) throws Exception {
        KXmlParser p = new KXmlParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, "UTF-8");
        p.nextTag();
        p.require(XmlPullParser.START_TAG, SOAP_NS, "Envelope");
        Request r = new Request();
        while (p.nextTag() == XmlPullParser.START_TAG) {
            if (SOAP_NS.equals(p.getNamespace()) && "Header".equals(p.getName())) {
                while (p.nextTag() == XmlPullParser.START_TAG) {
                    if ("AuthHeader".equals(p.getName())) children(p, r.header);
                    else p.skipSubTree();
                }
            } else if (SOAP_NS.equals(p.getNamespace()) && "Body".equals(p.getName())) {
                if (p.nextTag() == XmlPullParser.START_TAG) {
                    r.op = p.getName();
                    children(p, r.params);
                    p.nextTag();
                }
            } else {
                p.skipSubTree();
            }
        }
        if (r.op == null) throw new IllegalArgumentException("No operation in the SOAP body");
        return r;
    }

    /** Reads the text children of the current element by local name; empty ones stay absent. */
    private static void children(KXmlParser p, Map<String, String> into) throws Exception {
        while (p.nextTag() == XmlPullParser.START_TAG) {
            String name = p.getName();
            String text = p.nextText();
            if (!text.isEmpty()) into.put(name, text);
        }
    }

    private static String str(JsonObject o, String key) { return o.get(key).getAsString(); }

    private static String result(boolean error, String message) { return el("error", String.valueOf(error)) + el("errorMessage", message); }

    private static String el(String name, String text) { return "<" + name + ">" + esc(text) + "</" + name + ">"; }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Args: port (0 = any free one) [data directory] [fiscal base URL]. */
    public static void main(String[] args) throws IOException {
        CompanyServer s = new CompanyServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? new File(args[1]) : DEFAULT_DATA_DIR);
        if (args.length > 2) s.setFiscalUrl(args[2]);
        s.start();
        System.out.println("Company web service on HTTP://127.0.0.1:" + s.getPort() + "/ws/MobosWebService.asmx");
    }
}
