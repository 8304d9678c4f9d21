/*
 * A stand-in for the BRITERA server, for the tests and the example: not the real server. It answers the REST calls of
 * this client library over HTTPS, keeping everything in memory. Sign-in is plain, and the licence calls (license/get,
 * serial/activate) are always refused.
 */
package com.britera.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves https://localhost:PORT/BriteraServer-1.0.0/rest/v1 with the key pair in stubs/server.jks.
 */
public class BriteraServerStandIn {

    public static final String BASE_PATH = "/BriteraServer-1.0.0/rest/v1";
    private static final char[] KEYSTORE_PASS = "secret".toCharArray();
    private static final Set<String> NO_TOKEN = Set.of("access/login", "access/register", "customer/verification",
            "customer/createWithSerialNumber", "serial/activate");

    private final ObjectMapper json = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;
    private final long tokenLifetimeMillis;
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Map<Integer, ObjectNode>> records = new HashMap<>();
    private final Map<Integer, List<Integer>> customerLicenses = new HashMap<>();
    private final Map<Integer, ArrayNode> licenseUsages = new HashMap<>();
    private final Map<Integer, String> verificationCodes = new HashMap<>();
    private final Set<String> attachedSerials = new HashSet<>();
    private int nextId = 1;
    private int serialCounter = 0;

    /**
     * Starts serving.
     * @param port the port, 0 for a free one.
     * @param username the user known at start.
     * @param password that user's password.
     * @param tokenLifetimeSeconds how long an access token is valid after login or heartbeat.
     */
    public BriteraServerStandIn(int port, String username, String password, int tokenLifetimeSeconds)
            throws IOException, GeneralSecurityException {
        users.put(username, password);
        tokenLifetimeMillis = tokenLifetimeSeconds * 1000L;
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("stubs/server.jks")) {
            keyStore.load(in, KEYSTORE_PASS);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(BASE_PATH, this::handle);
        server.start();
    }

    /**
     * Arguments: port (8443), username (demo), password (demo), token lifetime in seconds (1200).
     */
    public static void main(String[] args) throws Exception {
        String username = args.length > 1 ? args[1] : "demo";
        BriteraServerStandIn standIn = new BriteraServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8443, username,
                args.length > 2 ? args[2] : "demo", args.length > 3 ? Integer.parseInt(args[3]) : 1200);
        System.out.println("BRITERA server stand-in serving https://localhost:" + standIn.getPort() + BASE_PATH
                + " for user " + username);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The code that customer/createWithSerialNumber made for the customer; it stands in for the mail that carries it.
     */
    public synchronized String getVerificationCode(int customerId) {
        return verificationCodes.get(customerId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length() + 1);
        byte[] request = exchange.getRequestBody().readAllBytes();
        JsonNode body = request.length == 0 ? json.missingNode() : json.readTree(request);
        String token = exchange.getRequestHeaders().getFirst("AccessToken");
        int status = 200;
        JsonNode answer = null;
        if (!NO_TOKEN.contains(path) && (token == null || tokens.getOrDefault(token, 0L) < System.currentTimeMillis())) {
            status = 401;
        } else {
            try {
                answer = answer(path, path.split("/"), body, token);
            } catch (IllegalArgumentException e) {
                status = 404;
            }
        }
        byte[] response = answer == null ? new byte[0] : json.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, response.length == 0 ? -1 : response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    private JsonNode answer(String path, String[] part, JsonNode body, String token) {
        switch (path) {
            case "access/login":
                String password = users.get(body.path("username").asText());
                if (password == null) {
                    return json.createObjectNode().put("userNotFound", true);
                }
                if (!password.equals(body.path("password").asText())) {
                    return success(false);
                }
                return withToken(new BigInteger(130, random).toString(32));
            case "access/heartbeat":
                return withToken(token);
            case "access/logout":
            case "access/killtoken":
                tokens.remove(token);
                return success(true);
            case "access/test":
                return success(true);
            case "access/register":
                if (users.putIfAbsent(body.path("username").asText(), body.path("password").asText()) != null) {
                    return json.createObjectNode().put("alreadyRegistered", true);
                }
                return success(true);
            case "access/unregister":
                return success(users.remove(body.path("username").asText()) != null);
            case "customer/createWithSerialNumber":
                if (!attach(body.path("serialNumber"))) {
                    return success(false);
                }
                ObjectNode customer = store("customer", body.path("customer"));
                String code = String.format("%06d", random.nextInt(1000000));
                verificationCodes.put(customer.get("id").asInt(), code);
                System.out.println("Verification code for customer " + customer.get("id") + ": " + code);
                return success(true).set("customer", customer);
            case "customer/verification":
                return success(body.path("verificationCode").asText()
                        .equals(verificationCodes.get(body.path("customer").path("id").asInt())));
            case "customer/attachSerial":
                return success(attach(body));
            case "license/addToCustomerAndReturn":
                ObjectNode license = store("license", body.path("license"));
                customerLicenses.computeIfAbsent(body.path("customer").path("id").asInt(), id -> new ArrayList<>())
                        .add(license.get("id").asInt());
                return success(true).set("license", license);
            case "license/findLicenses":
                Set<Integer> products = new HashSet<>();
                body.forEach(product -> products.add(product.path("id").asInt()));
                return array(table("license").values().stream()
                        .filter(l -> products.contains(l.path("product").path("id").asInt())));
            case "license/getByLicenseNumber":
                return find("license", "licenseNumber", body.path("licenseNumber").asText());
            case "license/addLicenseUsage":
                ObjectNode usage = copyWithNewId(body.path("licenseUsage"));
                licenseUsages.computeIfAbsent(body.path("license").path("id").asInt(), id -> json.createArrayNode()).add(usage);
                return success(true);
            case "license/licenseusage":
                return licenseUsages.getOrDefault(body.path("id").asInt(), json.createArrayNode());
            case "serial/createSerialForProduct":
                return createSerial(body, true);
            case "serial/createSerialForProductResellerLicenseType":
                return createSerial(body.path("product"), table("reseller").containsKey(body.path("reseller").path("id").asInt()));
            case "license/get":
            case "serial/activate":
                return success(false);
            default:
                return answerRecords(part, body);
        }
    }

    private JsonNode answerRecords(String[] part, JsonNode body) {
        if (part.length == 3 && part[0].equals("configuration") && part[1].equals("getValue")) {
            return find("configuration", "name", part[2]);
        }
        if (part.length == 3 && part[0].equals("customer") && part[1].equals("licenses")) {
            if (!table("customer").containsKey(Integer.parseInt(part[2]))) {
                throw new IllegalArgumentException("no customer " + part[2]);
            }
            return array(customerLicenses.getOrDefault(Integer.parseInt(part[2]), List.of()).stream()
                    .map(table("license")::get).filter(Objects::nonNull));
        }
        if (part.length != 2) {
            throw new IllegalArgumentException(String.join("/", part));
        }
        Map<Integer, ObjectNode> table = table(part[0]);
        switch (part[1]) {
            case "add":
                return success(true).set(part[0].equals("serial") ? "serialNumber" : part[0], store(part[0], body));
            case "addAll":
                body.forEach(element -> store(part[0], element));
                return success(true);
            case "edit":
                return success(table.replace(body.path("id").asInt(), (ObjectNode) body) != null);
            case "remove":
                return success(table.remove(body.path("id").asInt()) != null);
            case "all":
                return array(table.values().stream());
            default:
                return table.get(Integer.parseInt(part[1]));
        }
    }

    private boolean attach(JsonNode serialNumber) {
        String text = serialNumber.path("serialNumber").asText();
        return find("serial", "serialNumber", text) != null && attachedSerials.add(text);
    }

    private ObjectNode find(String resource, String field, String value) {
        return table(resource).values().stream().filter(r -> r.path(field).asText().equals(value)).findFirst().orElse(null);
    }

    private JsonNode createSerial(JsonNode product, boolean resellerKnown) {
        int productId = product.path("id").asInt();
        if (!resellerKnown || !table("product").containsKey(productId)) {
            return success(false);
        }
        ObjectNode serial = json.createObjectNode().put("serialNumber", String.format("P%d-%04d", productId, ++serialCounter));
        return success(true).set("serialNumber", store("serial", serial));
    }

    private ObjectNode withToken(String value) {
        long validTo = System.currentTimeMillis() + tokenLifetimeMillis;
        tokens.put(value, validTo);
        ObjectNode answer = success(true);
        answer.putObject("accessToken").put("value", value).put("validTo", validTo);
        return answer;
    }

    private ObjectNode store(String resource, JsonNode element) {
        ObjectNode record = copyWithNewId(element);
        table(resource).put(record.get("id").asInt(), record);
        return record;
    }

    private ObjectNode copyWithNewId(JsonNode element) {
        ObjectNode record = element.isObject() ? ((ObjectNode) element).deepCopy() : json.createObjectNode();
        return record.put("id", nextId++);
    }

    private Map<Integer, ObjectNode> table(String resource) {
        return records.computeIfAbsent(resource, r -> new TreeMap<>());
    }

    private ObjectNode success(boolean success) {
        return json.createObjectNode().put("success", success);
    }

    private ArrayNode array(Stream<? extends JsonNode> elements) {
        ArrayNode array = json.createArrayNode();
        elements.forEach(array::add);
        return array;
    }
}
