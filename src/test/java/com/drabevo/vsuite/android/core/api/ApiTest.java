package com.drabevo.vsuite.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.exception.ApiException;
import com.drabevo.vsuite.android.core.exception.ConnectException;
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
import java.util.HashMap;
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

    private final Map<String, String> bodies = new HashMap<>();

    private Api api;

    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        api = new Api() {
        };
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            final String status = exchange.getRequestURI().getPath().substring(1);
            final byte[] body = bodies.getOrDefault(status, "").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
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

    private Call<Map> call(String status) {
        return new Retrofit.Builder().baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .addConverterFactory(new Api.NullOnEmptyConverterFactory())
                .addConverterFactory(JacksonConverterFactory.create(JsonUtil.getJacksonObjectMapper()))
                .build().create(Contract.class).get(status);
    }

    @Test
    public void okReturnsTheBody() {
        bodies.put("200", "{\"responseCode\":\"000\"}");

        assertEquals("000", api.handle(call("200"), Map.class).get("responseCode"));
    }

    @Test
    public void notFoundIsNullUnlessAskedToThrow() {
        assertNull(api.handle(call("404"), Map.class));
        assertThrows(ApiException.class, () -> api.handle(call("404"), Map.class, Api.OPTION_THROW_ON_404));
    }

    @Test
    public void errorBodyBecomesApiExceptionWithItsDisplayText() {
        bodies.put("400", "{\"description\":\"PIN mismatch\",\"errorDisplay\":\"Invalid PIN\"}");

        final ApiException e = assertThrows(ApiException.class, () -> api.handle(call("400"), Map.class));

        assertEquals("Invalid PIN", e.getErrorDisplay());
        assertEquals("PIN mismatch", e.getDescription());
    }

    @Test
    public void errorBodyInTheShortFormIsReadToo() {
        bodies.put("500", "{\"errorMessage\":\"Balance too low\",\"displayMessage\":\"Insufficient funds\"}");

        final ApiException e = assertThrows(ApiException.class, () -> api.handle(call("500"), Map.class));

        assertEquals("Insufficient funds", e.getErrorDisplay());
        assertEquals("Balance too low", e.getDescription());
    }

    @Test
    public void emptyErrorBodyGivesTheGenericTextsWithTheStatus() {
        final ApiException e = assertThrows(ApiException.class, () -> api.handle(call("503"), Map.class));

        assertEquals(ResourceUtil.getString(R.string.user_unhandled_exception), e.getErrorDisplay());
        assertEquals(ResourceUtil.getString(R.string.system_unhandled_exception) + " 503", e.getDescription());
    }

    @Test
    public void unreachableServerIsConnectException() {
        final Call<Map> call = call("200");
        server.stop(0);

        assertThrows(ConnectException.class, () -> api.handle(call, Map.class));
    }

    interface Contract {
        @GET("{status}")
        Call<Map> get(@Path("status") String status);
    }
}
