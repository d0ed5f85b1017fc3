/*
 * Exercises Api.handle against an in-process HttpServer on a free loopback port. Each test
 * registers a body under a status in bodies, builds a Retrofit call to /{status} and checks what
 * handle returns or throws. startServer runs before each test and stopServer after it, so every
 * test gets a fresh server and port. retrofit() must run after startServer because it reads that
 * port. The cases cover success bodies, 204, 404, two error-body layouts, empty error bodies, an
 * unreachable server, and GenericApiImpl with its static contract aimed at this server.
 */
package com.drabevo.vsuite.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.exception.ApiException;
import com.drabevo.vsuite.android.core.exception.ConnectException;
import com.drabevo.vsuite.android.core.model.dao.TokenDao;
import com.drabevo.vsuite.android.core.model.entity.Token;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.android.core.util.ResourceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Api.handle against a local server that answers /{status} with that status and the body
 * registered for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * Maps a status string to its response body; a status with no entry is served as an empty
     * body.
     */
    private final Map<String, String> bodies = new HashMap<>();

    private Api api;

    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // An empty anonymous subclass is enough to get an Api instance on which to call handle.
        api = new Api() {
        };
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path without its leading slash is the status, so /404 is answered with 404; a
            // non-numeric path would make parseInt throw inside the handler.
            final String status = exchange.getRequestURI().getPath().substring(1);
            final byte[] body = bodies.getOrDefault(status, "").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // A length of -1 tells HttpServer that no body follows, which is how 204 and the
            // empty-body cases go out with no content.
            exchange.sendResponseHeaders(Integer.parseInt(status), body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Retrofit retrofit() {
        // NullOnEmptyConverterFactory is added before the Jackson factory, so Retrofit, which
        // tries converter factories in order, asks it first.
        return new Retrofit.Builder().baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .addConverterFactory(new Api.NullOnEmptyConverterFactory())
                .addConverterFactory(JacksonConverterFactory.create(JsonUtil.getJacksonObjectMapper()))
                .build();
    }

    private Call<Map> call(String status) {
        return retrofit().create(Contract.class).get(status);
    }

    @Test
    public void okReturnsTheBody() {
        bodies.put("200", "{\"responseCode\":\"000\"}");

        assertEquals("000", api.handle(call("200"), Map.class).get("responseCode"));
    }

    @Test
    public void otherSuccessStatusesReturnTheBodyToo() {
        bodies.put("201", "{\"responseCode\":\"000\"}");

        assertEquals("000", api.handle(call("201"), Map.class).get("responseCode"));
        // No body is registered for 204, so handle is expected to give null rather than fail on
        // parsing.
        assertNull(api.handle(call("204"), Map.class));
    }

    /**
     * GenericApiImpl's interceptors pass over JSON nulls where they look for the customer's name.
     */
    @Test
    public void genericRequestsTakeNullsWhereTheCustomerNameIsLookedFor() {
        final Token token = new Token();
        token.setToken("token");
        IocUtil.inject(TokenDao.class).replace(token);
        // The static contract is saved and then restored in finally, so other tests see the
        // original even when an assertion here fails.
        final GenericApiImpl.Contract contract = GenericApiImpl.contract;
        GenericApiImpl.contract = retrofit().create(GenericApiImpl.Contract.class);
        try {
            final LinkedHashMap<String, Object> request = new LinkedHashMap<>();
            // The request's additionalData holds CUSTOMER_NAME with a null value; the singleton
            // map is copied into a LinkedHashMap so it can be modified.
            request.put("additionalData", new LinkedHashMap<>(Collections.singletonMap("CUSTOMER_NAME", null)));
            // The three replies place the null at different depths: additionalData itself, its
            // customer, and that customer's FullName. Each must still yield responseCode 000.
            for (String additionalData : new String[]{"null", "{\"customer\":null}", "{\"customer\":{\"FullName\":null}}"}) {
                bodies.put("200", "{\"responseCode\":\"000\",\"additionalData\":" + additionalData + "}");

                assertEquals("000", new GenericApiImpl().sendRequest(request, "200").get("responseCode"));
            }
        } finally {
            GenericApiImpl.contract = contract;
        }
    }

    @Test
    public void notFoundIsNullUnlessAskedToThrow() {
        // The same 404 gives null by default, and gives ApiException only when OPTION_THROW_ON_404
        // is passed.
        assertNull(api.handle(call("404"), Map.class));
        assertThrows(ApiException.class, () -> api.handle(call("404"), Map.class, Api.OPTION_THROW_ON_404));
    }

    @Test
    public void errorBodyBecomesApiExceptionWithItsDisplayText() {
        // Long error form: description is read into getDescription and errorDisplay into
        // getErrorDisplay.
        bodies.put("400", "{\"description\":\"PIN mismatch\",\"errorDisplay\":\"Invalid PIN\"}");

        final ApiException e = assertThrows(ApiException.class, () -> api.handle(call("400"), Map.class));

        assertEquals("Invalid PIN", e.getErrorDisplay());
        assertEquals("PIN mismatch", e.getDescription());
    }

    @Test
    public void errorBodyInTheShortFormIsReadToo() {
        // Short error form: errorMessage becomes the description and displayMessage the display
        // text.
        bodies.put("500", "{\"errorMessage\":\"Balance too low\",\"displayMessage\":\"Insufficient funds\"}");

        final ApiException e = assertThrows(ApiException.class, () -> api.handle(call("500"), Map.class));

        assertEquals("Insufficient funds", e.getErrorDisplay());
        assertEquals("Balance too low", e.getDescription());
    }

    @Test
    public void emptyErrorBodyGivesTheGenericTextsWithTheStatus() {
        // Nothing is registered for 503, so the display falls back to the generic user text. The
        // description is the generic system text with a space and the status appended, e.g.
        // "<system text> 503".
        final ApiException e = assertThrows(ApiException.class, () -> api.handle(call("503"), Map.class));

        assertEquals(ResourceUtil.getString(R.string.user_unhandled_exception), e.getErrorDisplay());
        assertEquals(ResourceUtil.getString(R.string.system_unhandled_exception) + " 503", e.getDescription());
    }

    @Test
    public void unreachableServerIsConnectException() {
        // The call is built while the server is up; the server is then stopped so the connection
        // fails when handle executes the call.
        final Call<Map> call = call("200");
        server.stop(0);

        assertThrows(ConnectException.class, () -> api.handle(call, Map.class));
    }

    /**
     * Retrofit interface with one GET that puts the status into the path and reads the JSON reply
     * as a raw Map.
     */
    interface Contract {
        @GET("{status}")
        Call<Map> get(@Path("status") String status);
    }
}
