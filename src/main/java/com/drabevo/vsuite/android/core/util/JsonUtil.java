/*
 * Converts between objects, JSON text and maps with one shared Jackson mapper, and reads the
 * claims of the stored login token. clone and toMap are built on toJson and fromJson, so they
 * share the same leniency and Uri handling. getJwt reads the token through TokenDao via IocUtil,
 * so IocUtil.init must have run first. Jackson's checked processing exceptions are rethrown as
 * IllegalArgumentException.
 */
package com.drabevo.vsuite.android.core.util;

import android.net.Uri;
import android.util.Base64;

import com.drabevo.vsuite.android.core.exception.NotAuthenticatedException;
import com.drabevo.vsuite.android.core.model.dao.TokenDao;
import com.drabevo.vsuite.android.core.model.entity.Token;
import com.drabevo.vsuite.flow.util.Util;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON through the flow library's Jackson mapper, made lenient towards unknown properties and
 * writing Uris as text.
 */
public class JsonUtil {

    /**
     * copy() leaves the flow library's mapper untouched, so the settings changed here do not reach
     * its other users.
     */
    private static final ObjectMapper objectMapper = Util.getJacksonObjectMapper().copy()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .registerModule(new SimpleModule().addSerializer(Uri.class, ToStringSerializer.instance));

    public static <T> T clone(T object, Class<T> clazz) {
        // Copies deeply by a round trip through JSON, so only what Jackson writes and reads back
        // survives in the copy.
        return fromJson(toJson(object), clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return objectMapper.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T fromMap(Map map, Class<T> clazz) {
        // convertValue uses the same configured mapper, so unknown keys in the map are ignored
        // here too.
        return objectMapper.convertValue(map, clazz);
    }

    public static ObjectMapper getJacksonObjectMapper() {
        return objectMapper;
    }

    /**
     * The payload of the stored token. A token that is no JWT (the simulated one) gives an empty
     * Jwt. Throws NotAuthenticatedException when no token is stored.
     */
    public static Jwt getJwt() {
        final Token token = IocUtil.inject(TokenDao.class).getSingle();

        if (token == null) {
            throw new NotAuthenticatedException();
        }

        // split takes a regex, so the dot is escaped; a JWT "header.payload.signature" gives three
        // parts, and parts[1] is the payload.
        final String[] parts = token.getToken().split("\\.");

        if (parts.length < 2) {
            return new Jwt();
        }

        // URL_SAFE decodes the '-' and '_' alphabet that JWT segments use instead of '+' and '/'.
        return fromJson(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8), Jwt.class);
    }

    public static String toJson(Object object) {
        try {
            return objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Map<String, Object> toMap(String json) {
        // A raw LinkedHashMap keeps the keys in JSON order, and the unchecked result is returned
        // as Map<String, Object>.
        return fromJson(json, LinkedHashMap.class);
    }

    /**
     * Claims of the back end's token: sub is the agent's MSISDN.
     */
    public static class Jwt {

        private String sub;

        /**
         * Starts as an empty JwtUser, so getUser() is not null when the payload has no user claim.
         */
        private JwtUser user = new JwtUser();

        public String getSub() {
            return sub;
        }

        public JwtUser getUser() {
            return user;
        }
    }

    public static class JwtUser {

        private String participantId;

        public String getParticipantId() {
            return participantId;
        }
    }
}
