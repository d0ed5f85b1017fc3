/*
 * Base class for the back-end API classes: it holds one shared OkHttp client and two Retrofit
 * builders that subclasses build their contracts from. One builder uses Gson with a fixed date
 * format and the other uses the Jackson mapper from JsonUtil. Subclasses create a Call from their
 * contract and pass it to handle, which runs it synchronously and turns the status code into a
 * body, null or an exception. handleFirst, handleList and handlePagedContent then turn the raw map
 * entries of untyped replies into typed objects through JsonUtil.fromMap. The helper getters
 * supply the app id, device id, stored bearer token and stored user.
 */
package com.drabevo.vsuite.android.core.api;

import android.text.TextUtils;
import android.util.Log;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.api.dto.ErrorDto;
import com.drabevo.vsuite.android.core.api.dto.ErrorResponseDto;
import com.drabevo.vsuite.android.core.api.dto.PagedContent;
import com.drabevo.vsuite.android.core.exception.ApiException;
import com.drabevo.vsuite.android.core.exception.ConnectException;
import com.drabevo.vsuite.android.core.exception.NotAuthenticatedException;
import com.drabevo.vsuite.android.core.model.ApiMapper;
import com.drabevo.vsuite.android.core.model.dao.TokenDao;
import com.drabevo.vsuite.android.core.model.dao.UserDao;
import com.drabevo.vsuite.android.core.model.entity.Token;
import com.drabevo.vsuite.android.core.model.entity.User;
import com.drabevo.vsuite.android.core.util.DeviceUtil;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.android.core.util.ResourceUtil;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Super class for the various API's. Mainly used to provide a handle method.
 *
 */
public abstract class Api {

    /**
     * Bit flag tested with a bitwise AND in handle, so options of 0 lets a 404 return null and
     * options of 1 makes it throw.
     */
    protected static final int OPTION_THROW_ON_404 = 1;

    private static final String TAG = "Api";

    /**
     * With level NONE the interceptor passes traffic through without logging; raising the level
     * here affects every API, since all of them share the one client.
     */
    private static final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

    /**
     * Built once when the class is loaded, so ResourceUtil must already be able to read resources
     * by then; the read timeout resource is read as milliseconds.
     */
    protected static final OkHttpClient client = new OkHttpClient.Builder().readTimeout(ResourceUtil.getInteger(R.integer.http_read_timeout),
            TimeUnit.MILLISECONDS).addInterceptor(loggingInterceptor).build();

    /**
     * Retrofit asks converter factories in the order they are added, so
     * NullOnEmptyConverterFactory sits before Gson and wraps it; the Gson date pattern must match
     * the back end's date strings.
     */
    protected static final Retrofit.Builder legacyBuilder = new Retrofit.Builder().baseUrl(ResourceUtil.getString(R.string.back_end_url))
            .addConverterFactory(new NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()))
            .client(client);

    /**
     * Same setup as legacyBuilder but with JSON handled by the Jackson mapper from JsonUtil; each
     * subclass picks one of the two builders per contract.
     */
    protected static final Retrofit.Builder builder = new Retrofit.Builder().baseUrl(ResourceUtil.getString(R.string.back_end_url))
            .addConverterFactory(new NullOnEmptyConverterFactory())
            .addConverterFactory(JacksonConverterFactory.create(JsonUtil.getJacksonObjectMapper()))
            .client(client);

    protected final ApiMapper apiMapper = IocUtil.inject(ApiMapper.class);

    private final TokenDao tokenDao = IocUtil.inject(TokenDao.class);

    private final UserDao userDao = IocUtil.inject(UserDao.class);

    protected String getAppId() {
        return ResourceUtil.getString(R.string.app_id);
    }

    /**
     * Throws NotAuthenticatedException when no token is stored, so calls that build their header
     * from this fail before any network traffic; a stored token "abc" gives "Bearer abc".
     */
    protected String getBearerToken() {
        final Token token = tokenDao.getSingle();

        if (token == null) {
            throw new NotAuthenticatedException();
        }

        return "Bearer " + token.getToken();
    }

    protected String getDeviceId() {
        return DeviceUtil.getDeviceId();
    }

    protected String getGrantType() {
        return "pinblock_resource_owner";
    }

    /**
     * Like getBearerToken, this throws NotAuthenticatedException instead of returning null when no
     * user is stored.
     */
    protected User getUser() {
        final User user = userDao.getSingle();

        if (user == null) {
            throw new NotAuthenticatedException();
        }

        return user;
    }

    /**
     * Executes the API call without any options, so a 404 returns null.
     */
    public <T> T handle(Call<T> call, Class<T> clazz) {
        return handle(call, clazz, 0);
    }

    /**
     * Logs the failure and rethrows it wrapped in a RuntimeException, so this method never returns
     * normally.
     */
    protected void handle(Exception e) {
        Log.e(TAG, "Exception occurred while communicating with the back end", e);

        throw new RuntimeException(e);
    }

    /**
     * Executes the API call, converts errors to the ErrorResponseDto and returns the
     * response body. Success (2xx) and 404 are dealt with differently. Success simply
     * returns the response body. 404 depends on the OPTION_THROW_ON_404 setting.
     * All other status codes are considered to be an error and this method throws an
     * ApiException with the error detail of the error body. This is in the complex
     * ErrorResponseDto format.
     */
    public <T> T handle(Call<T> call, Class<T> clazz, int options) {
        try {
            // Blocks the calling thread until the response arrives or an IOException is thrown.
            final Response<T> response = call.execute();

            // Every 2xx status counts as success and is handled as 200. Any other status goes to
            // the error branch.
            switch (response.isSuccessful() ? 200 : response.code()) {
                case 200:
                    // clazz is only used to spot void calls; for those, any body is ignored.
                    if (clazz == void.class) {
                        return null;
                    } else {
                        // May still be null on success when the body was empty, because
                        // NullOnEmptyConverterFactory returns null for zero-length bodies.
                        return response.body();
                    }
                case 404:
                    // With options 1, the test 1 & 1 = 1 > 0 throws; with options 0 the result is
                    // 0 and null is returned.
                    if ((options & OPTION_THROW_ON_404) > 0) {
                        throw new ApiException(404);
                    } else {
                        return null;
                    }
                default:
                    // Any status other than 2xx or 404 ends up here; the error body is read once
                    // into a string so it can be parsed twice below.
                    final String errorBody = response.errorBody().string();

                    ErrorResponseDto error;

                    // A non-empty body is first parsed as the nested ErrorResponseDto; when both
                    // its description and display text are empty, the same text is parsed again as
                    // the flat ErrorDto and its messages are copied in. Any parse failure becomes
                    // an ApiException that does not carry the status code.
                    if (!TextUtils.isEmpty(errorBody)) {
                        try {
                            error = JsonUtil.fromJson(errorBody, ErrorResponseDto.class);

                            if (TextUtils.isEmpty(error.getDescription()) && TextUtils.isEmpty(error.getErrorDisplay())) {
                                final ErrorDto errorDto = JsonUtil.fromJson(errorBody, ErrorDto.class);

                                error.setDescription(errorDto.getErrorMessage());
                                error.setErrorDisplay(errorDto.getDisplayMessage());
                            }
                        } catch (Exception e) {
                            throw new ApiException(e);
                        }
                    } else {
                        // An empty error body gets a generic message from resources with the
                        // status code added, for example the system text followed by " 500".
                        error = new ErrorResponseDto(ResourceUtil.getString(R.string.system_unhandled_exception) + " " + response.code(),
                                ResourceUtil.getString(R.string.user_unhandled_exception));
                    }

                    // Thrown outside the inner try, so the catch above does not wrap it a second
                    // time.
                    throw new ApiException(error, response.code());
            }
        } catch (IOException e) {
            // IOExceptions from executing the call or reading the error body become
            // ConnectException. ApiException is unchecked, because handle declares no throws
            // clause, so it passes through unchanged.
            throw new ConnectException(e);
        }
    }

    /**
     * Same as handle except this expects a PagedContent as return type. Then if the content is not
     * empty it returns the first entry in the content.
     */
    protected <T> T handleFirst(Call<PagedContent> call, Class<T> clazz, int options) {
        // The raw PagedContent holds its entries as untyped maps; only the first entry is
        // converted, and each must be a LinkedHashMap for the cast to hold.
        final PagedContent pagedContent = handle(call, PagedContent.class, options);

        // A null reply, null content or empty content all give null.
        if (pagedContent != null && pagedContent.getContent() != null && pagedContent.getContent().size() >= 1) {
            return JsonUtil.fromMap((LinkedHashMap) pagedContent.getContent().get(0), clazz);
        }

        return null;
    }

    /**
     * Returns null rather than an empty list when the reply is null or empty; otherwise every map
     * entry is converted to clazz, keeping the order of the reply.
     */
    protected <T> List<T> handleList(Call<List> call, Class<T> clazz, int options) {
        final List list = handle(call, List.class, options);

        if (CollectionUtils.isEmpty(list)) {
            return null;
        } else {
            final List<T> result = new LinkedList<>();

            for (LinkedHashMap map : (List<LinkedHashMap>) list) {
                result.add(JsonUtil.fromMap(map, clazz));
            }

            return result;
        }
    }

    /**
     * Builds a new PagedContent by iterating the reply object itself and adding each converted
     * entry; a null reply, such as a 404 without OPTION_THROW_ON_404, gives null.
     */
    protected <T> PagedContent<T> handlePagedContent(Call<PagedContent> call, Class<T> clazz, int options) {
        final PagedContent pagedContent = handle(call, PagedContent.class, options);

        if (pagedContent == null) {
            return null;
        } else {
            final PagedContent<T> result = new PagedContent<>();

            for (LinkedHashMap map : (Iterable<LinkedHashMap>) pagedContent) {
                result.add(JsonUtil.fromMap(map, clazz));
            }

            return result;
        }
    }

    /**
     * Converter factory that returns null for a zero-length body, so an empty 2xx reply never
     * reaches the JSON converter; a body of unknown length (-1) is still passed on.
     */
    public static class NullOnEmptyConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, final Annotation[] annotations, Retrofit retrofit) {
            // nextResponseBodyConverter skips this factory and finds the Gson or Jackson converter
            // registered after it.
            final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);

            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody body) throws IOException {
                    if (body.contentLength() == 0) {
                        return null;
                    }

                    return delegate.convert(body);
                }
            };
        }
    }

}
