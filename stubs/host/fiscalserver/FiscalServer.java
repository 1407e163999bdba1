// Stand-in for the Slovenian tax authority's (FURS) fiscal cash-register service: JWS-signed JSON over HTTPS with client certificates.
package fiscalserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves base + "/invoices/register" (business premise), "/invoices" (invoice) and "/echo" on 127.0.0.1.
 * Requests must carry a client certificate issued by ca.pem; tokens are checked against it.
 */
public class FiscalServer {
    /** Key files, relative to the project root (Maven's working directory for tests). */
    public static final String DIR = "stubs/host/fiscalserver/";
    public static final char[] PASSWORD = "changeit".toCharArray();
    private static final String PATH = "/v1/cash_registers";
    private static final Pattern OU_TAX_NUMBER = Pattern.compile("(?:^|,)OU=(\\d{8})(?:,|$)");

    private final HttpsServer server;
    private final PrivateKey key;
    /** "taxNumber/premiseID" -> true while open, false once closed. */
    private final Map<String, Boolean> premises = new ConcurrentHashMap<>();
    /** EOR -> accepted Invoice object. */
    private final Map<String, JsonObject> invoices = new ConcurrentHashMap<>();

    /** Starts the service on the given port (0 = a free port). */
    public FiscalServer(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "server.p12")) {
            ks.load(in, PASSWORD);
        }
        key = (PrivateKey) ks.getKey("server", PASSWORD);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        try (InputStream in = new FileInputStream(DIR + "ca.pem")) {
            trust.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = getSSLContext().getDefaultSSLParameters();
                p.setNeedClientAuth(true);
                params.setSSLParameters(p);
            }
        });
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** Base URL the app's GetSIFiscalURL answer should carry. */
    public String getBaseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Invoices accepted so far, by the EOR given to each. */
    public Map<String, JsonObject> getInvoices() {
        return invoices;
    }

    /** Registered premises ("taxNumber/premiseID"), true while open. */
    public Map<String, Boolean> getPremises() {
        return premises;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PATH.length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        int status = 200;
        if (path.equals("/echo")) {
            // The request body comes back unchanged, so an EchoRequest is returned under its own
            // key, whereas the FURS echo answers with an EchoResponse.
            reply = body;
        } else if (path.equals("/invoices") || path.equals("/invoices/register")) {
            X509Certificate cert = (X509Certificate) ((HttpsExchange) ex).getSSLSession().getPeerCertificates()[0];
            reply = "{\"token\":\"" + sign(answer(path.equals("/invoices/register"), body, cert)) + "\"}";
        } else {
            reply = "Not found";
            status = 404;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(boolean premise, String body, X509Certificate cert) {
        String type = premise ? "BusinessPremise" : "Invoice";
        JsonObject response = new JsonObject();
        JsonObject header = new JsonObject();
        header.addProperty("MessageID", UUID.randomUUID().toString());
        header.addProperty("DateTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        response.add("Header", header);
        try {
            JsonObject request = verify(JsonParser.parseString(body).getAsJsonObject().get("token").getAsString(), cert)
                    .getAsJsonObject(type + "Request");
            if (request == null || !request.has("Header") || !request.has(type)) {
                throw new Fault("S002", "Missing " + type + "Request, Header or " + type);
            }
            header.add("MessageID", request.getAsJsonObject("Header").get("MessageID"));
            JsonObject item = request.getAsJsonObject(type);
            Matcher ou = OU_TAX_NUMBER.matcher(cert.getSubjectX500Principal().getName());
            if (!item.has("TaxNumber") || !ou.find() || item.get("TaxNumber").getAsInt() != Integer.parseInt(ou.group(1))) {
                throw new Fault("S003", "TaxNumber does not match the certificate");
            }
            if (premise) {
                require(item, "BusinessPremiseID", "BPIdentifier", "ValidityDate");
                String id = item.get("TaxNumber").getAsInt() + "/" + item.get("BusinessPremiseID").getAsString();
                boolean closing = item.has("ClosingTag") && "Z".equals(item.get("ClosingTag").getAsString());
                if (closing && !Boolean.TRUE.equals(premises.get(id))) {
                    throw new Fault("S004", "Business premise " + id + " is not registered or already closed");
                }
                premises.put(id, !closing);
            } else {
                require(item, "IssueDateTime", "NumberingStructure", "InvoiceIdentifier", "InvoiceAmount", "PaymentAmount", "ProtectedID");
                JsonObject ident = item.getAsJsonObject("InvoiceIdentifier");
                require(ident, "BusinessPremiseID", "ElectronicDeviceID", "InvoiceNumber");
                if (!item.has("OperatorTaxNumber") && !item.has("ForeignOperator")) {
                    throw new Fault("S002", "Missing OperatorTaxNumber or ForeignOperator");
                }
                if (!item.get("ProtectedID").getAsString().matches("[0-9a-f]{32}")) {
                    throw new Fault("S002", "ProtectedID is not a 32-digit hex ZOI");
                }
                String id = item.get("TaxNumber").getAsInt() + "/" + ident.get("BusinessPremiseID").getAsString();
                if (!Boolean.TRUE.equals(premises.get(id))) {
                    throw new Fault("S004", "Business premise " + id + " is not registered or is closed");
                }
                String eor = UUID.randomUUID().toString();
                invoices.put(eor, item);
                response.addProperty("UniqueInvoiceID", eor);
            }
        } catch (Fault f) {
            response.add("Error", f.toJson());
        } catch (RuntimeException e) {
            response.add("Error", new Fault("S001", "Malformed request: " + e).toJson());
        }
        JsonObject root = new JsonObject();
        root.add(type + "Response", response);
        return root;
    }

    /** Checks the JWS: RS256, the certificate's serial, and the signature; returns the payload. */
    private static JsonObject verify(String token, X509Certificate cert) throws Fault {
        String[] part = token.split("\\.");
        try {
            Base64.Decoder dec = Base64.getUrlDecoder();
            JsonObject head = JsonParser.parseString(new String(dec.decode(part[0]), StandardCharsets.UTF_8)).getAsJsonObject();
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(cert.getPublicKey());
            s.update((part[0] + "." + part[1]).getBytes(StandardCharsets.US_ASCII));
            if (part.length == 3 && "RS256".equals(head.get("alg").getAsString())
                    && cert.getSerialNumber().equals(new BigInteger(head.get("serial").getAsString()))
                    && s.verify(dec.decode(part[2]))) {
                return JsonParser.parseString(new String(dec.decode(part[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            // falls through to the fault below
        }
        throw new Fault("S001", "Token is not a valid RS256 JWS signed with the client certificate");
    }

    private static void require(JsonObject o, String... fields) throws Fault {
        for (String f : fields) {
            JsonElement e = o.get(f);
            if (e == null || e.isJsonNull() || (e.isJsonPrimitive() && e.getAsString().isEmpty())) {
                throw new Fault("S002", "Missing " + f);
            }
        }
    }

    private String sign(JsonObject payload) {
        try {
            Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
            String input = enc.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + enc.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(key);
            s.update(input.getBytes(StandardCharsets.US_ASCII));
            return input + "." + enc.encodeToString(s.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Fault extends Exception {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("ErrorCode", code);
            o.addProperty("ErrorMessage", getMessage());
            return o;
        }
    }
}
