/*
 * Stands in for the bank's REST back end that the app's Retrofit APIs (core/api) call: an HTTP
 * server (com.sun.net.httpserver) on 127.0.0.1 serving auth/*, token, info/*, customer,
 * transaction and admin/document from the state kept by Bank. Every call but token and auth/*
 * needs the bearer token that token issued.
 * Run: mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer (port 8089, the one of
 * R.string.back_end_url; another port as argument). Tests in the same JVM: start(port), stop(),
 * reset(), lastSms(msisdn), bank().
 */
package backend;

import com.drabevo.vsuite.android.core.api.dto.DeviceDetailsDto;
import com.drabevo.vsuite.android.core.api.dto.ErrorResponseDto;
import com.drabevo.vsuite.android.core.api.dto.SetPinRequestDto;
import com.drabevo.vsuite.android.core.api.dto.TokenRequestDto;
import com.drabevo.vsuite.android.core.api.dto.ValidationRequestDto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    public static final int PORT = 8089;

    private static HttpServer server;

    private static Bank bank;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    /**
     * Starts on 127.0.0.1 (port 0: any free port) with the seed's state, stopping one already
     * started; returns the port.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        bank = new Bank();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        System.out.println("[backend] listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * State back to the seed's (keys, codes, SMS, transactions and documents forgotten).
     */
    public static void reset() throws IOException {
        bank.reset();
    }

    /**
     * The last SMS "sent" to the MSISDN (e.g. "Your Zanaco Agent device validation code is
     * 123456."), null if none.
     */
    public static String lastSms(String msisdn) {
        List<String> sms = bank.sms(msisdn);
        return sms.isEmpty() ? null : sms.get(sms.size() - 1);
    }

    /**
     * The state, for balances and documents.
     */
    public static Bank bank() {
        return bank;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = answer(exchange);
            if (answer == null) {
                status = 404;
            }
        } catch (Bank.Fault fault) {
            status = fault.status;
            answer = new ErrorResponseDto(fault.getMessage(), fault.display);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = new ErrorResponseDto(String.valueOf(e), "System error");
        }
        byte[] body = answer == null ? new byte[0] : Bank.json(answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Object answer(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        switch (route) {
            case "POST /auth/requestMsisdnValidation":
                return bank.requestMsisdnValidation(body(exchange, ValidationRequestDto.class));
            case "POST /auth/validateMsisdnToken":
                return bank.validateMsisdnToken(body(exchange, ValidationRequestDto.class));
            case "GET /auth/customerStatus":
                return bank.customerStatus(query.get("msisdn"));
            case "POST /auth/completeRegistration":
                return bank.completeRegistration(body(exchange, ValidationRequestDto.class));
            case "POST /auth/setInitialPin":
                return bank.setInitialPin(body(exchange, SetPinRequestDto.class));
            case "POST /token":
                return bank.token(body(exchange, TokenRequestDto.class));
            default:
                break;
        }
        Bank.Agent agent = bank.agentOf(exchange.getRequestHeaders().getFirst("Authorization"));
        switch (route) {
            case "GET /info/appsettings":
                return bank.settings(Long.parseLong(query.getOrDefault("epochMillis", "0")));
            case "GET /info/menu":
                return bank.menu(query.get("checksum"));
            case "GET /info/syncStatus":
                return bank.syncStatus();
            case "GET /customer":
                return bank.customer(agent);
            case "POST /customer/device":
                return bank.registerDevice(agent, query.get("deviceId"), body(exchange, DeviceDetailsDto.class));
            case "GET /transaction":
                return bank.transactions(agent, query.get("msisdn"), query.get("orderBy"));
            case "POST /transaction":
                return bank.transaction(agent, body(exchange, Map.class));
            case "POST /admin/document":
                return bank.document(body(exchange, Map.class));
            default:
                throw new Bank.Fault(404, "No resource " + route, "Not found");
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T body(HttpExchange exchange, Class<T> type) throws IOException {
        return Bank.JSON.readValue(exchange.getRequestBody(), type);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
