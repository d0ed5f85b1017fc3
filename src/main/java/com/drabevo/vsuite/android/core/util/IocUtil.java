/*
 * Holds one shared instance per type in a static map. init fills it with the mapper, the DAOs and
 * the APIs, and other code fetches them with inject, as CryptoUtil, JsonUtil and CoreActivity's
 * field initializers do. inject throws for any type that has not been registered, so init has to
 * run before such callers. register can also be called on its own to add an instance or replace
 * one.
 */
package com.drabevo.vsuite.android.core.util;

import com.drabevo.vsuite.android.core.api.AuthApi;
import com.drabevo.vsuite.android.core.api.AuthApiImpl;
import com.drabevo.vsuite.android.core.api.CustomerApi;
import com.drabevo.vsuite.android.core.api.CustomerApiImpl;
import com.drabevo.vsuite.android.core.api.DocumentApi;
import com.drabevo.vsuite.android.core.api.DocumentApiImpl;
import com.drabevo.vsuite.android.core.api.InfoApi;
import com.drabevo.vsuite.android.core.api.InfoApiImpl;
import com.drabevo.vsuite.android.core.api.TransactionApi;
import com.drabevo.vsuite.android.core.api.TransactionApiImpl;
import com.drabevo.vsuite.android.core.model.ApiMapper;
import com.drabevo.vsuite.android.core.model.dao.ApplicationMenuDao;
import com.drabevo.vsuite.android.core.model.dao.ApplicationMenuDaoImpl;
import com.drabevo.vsuite.android.core.model.dao.ApplicationSettingDao;
import com.drabevo.vsuite.android.core.model.dao.ApplicationSettingDaoImpl;
import com.drabevo.vsuite.android.core.model.dao.CustomerStatusDao;
import com.drabevo.vsuite.android.core.model.dao.CustomerStatusDaoImpl;
import com.drabevo.vsuite.android.core.model.dao.DeviceDao;
import com.drabevo.vsuite.android.core.model.dao.DeviceDaoImpl;
import com.drabevo.vsuite.android.core.model.dao.DocumentDao;
import com.drabevo.vsuite.android.core.model.dao.DocumentDaoImpl;
import com.drabevo.vsuite.android.core.model.dao.FutureKeyDao;
import com.drabevo.vsuite.android.core.model.dao.FutureKeyDaoImpl;
import com.drabevo.vsuite.android.core.model.dao.GenericDao;
import com.drabevo.vsuite.android.core.model.dao.GenericDaoImpl;
import com.drabevo.vsuite.android.core.model.dao.TokenDao;
import com.drabevo.vsuite.android.core.model.dao.TokenDaoImpl;
import com.drabevo.vsuite.android.core.model.dao.UserDao;
import com.drabevo.vsuite.android.core.model.dao.UserDaoImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A registry of single instances, looked up by the type they are registered for.
 */
public class IocUtil {

    /**
     * ConcurrentHashMap lets the UI thread and worker threads look up instances without extra
     * locking. It rejects null keys and values, so registering a null instance throws
     * NullPointerException.
     */
    private static final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();

    /**
     * Registers the mapper and the DAOs first, since every API takes them when it is created.
     */
    public static void init() {
        register(ApiMapper.class, new ApiMapper());

        register(ApplicationMenuDao.class, new ApplicationMenuDaoImpl());
        register(ApplicationSettingDao.class, new ApplicationSettingDaoImpl());
        register(CustomerStatusDao.class, new CustomerStatusDaoImpl());
        register(DeviceDao.class, new DeviceDaoImpl());
        register(DocumentDao.class, new DocumentDaoImpl());
        register(FutureKeyDao.class, new FutureKeyDaoImpl());
        register(GenericDao.class, new GenericDaoImpl());
        register(TokenDao.class, new TokenDaoImpl());
        register(UserDao.class, new UserDaoImpl());

        register(AuthApi.class, new AuthApiImpl());
        register(CustomerApi.class, new CustomerApiImpl());
        register(DocumentApi.class, new DocumentApiImpl());
        register(InfoApi.class, new InfoApiImpl());
        register(TransactionApi.class, new TransactionApiImpl());
    }

    /**
     * Throws IllegalStateException when nothing is registered for the type.
     */
    public static <T> T inject(Class<T> type) {
        final Object instance = instances.get(type);

        // Null can only mean there is no registration, because the map never holds null values.
        if (instance == null) {
            throw new IllegalStateException("Nothing registered for " + type.getName());
        }

        // register's signature ties each instance to the type it is stored under, so this cast
        // matches what was put in.
        return type.cast(instance);
    }

    public static <T> void register(Class<T> type, T instance) {
        // A second registration for the same type replaces the first, but callers that already
        // injected keep the old instance.
        instances.put(type, instance);
    }
}
