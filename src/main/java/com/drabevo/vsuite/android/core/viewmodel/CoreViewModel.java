/*
 * Serves as a base view model: it pulls every DAO and API client from IocUtil when it is
 * constructed and fills a version label. The DAOs are protected fields that subclasses use
 * directly, while the API clients are private and reached through protected getters. Public
 * setters let a caller replace any of these collaborators after construction. All of these fields
 * carry @JsonIgnore, so Jackson serialization of a view model skips them.
 */
package com.drabevo.vsuite.android.core.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.databinding.ObservableField;
import androidx.lifecycle.ViewModel;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.api.AuthApi;
import com.drabevo.vsuite.android.core.api.CustomerApi;
import com.drabevo.vsuite.android.core.api.InfoApi;
import com.drabevo.vsuite.android.core.api.TransactionApi;
import com.drabevo.vsuite.android.core.model.dao.ApplicationSettingDao;
import com.drabevo.vsuite.android.core.model.dao.CustomerStatusDao;
import com.drabevo.vsuite.android.core.model.dao.DeviceDao;
import com.drabevo.vsuite.android.core.model.dao.FutureKeyDao;
import com.drabevo.vsuite.android.core.model.dao.TokenDao;
import com.drabevo.vsuite.android.core.model.dao.UserDao;
import com.drabevo.vsuite.android.core.util.DeviceUtil;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.ResourceUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class CoreViewModel extends ViewModel {

    /**
     * Set once by the constructor; because it is an ObservableField, any view bound to it shows
     * the label without extra wiring.
     */
    @JsonIgnore
    public ObservableField<String> version = new ObservableField<>();

    // Dao's
    @JsonIgnore
    protected ApplicationSettingDao applicationSettingDao;

    @JsonIgnore
    protected CustomerStatusDao customerStatusDao;

    @JsonIgnore
    protected DeviceDao deviceDao;

    @JsonIgnore
    protected FutureKeyDao futureKeyDao;

    @JsonIgnore
    protected TokenDao tokenDao;

    @JsonIgnore
    protected UserDao userDao;

    //Apis
    @JsonIgnore
    private AuthApi authApi;

    @JsonIgnore
    private CustomerApi customerApi;

    @JsonIgnore
    private InfoApi infoApi;

    @JsonIgnore
    private TransactionApi transactionApi;

    /**
     * Each collaborator is resolved once here, before any subclass constructor body runs, so
     * subclasses can already read the DAOs in their own constructors.
     */
    public CoreViewModel() {

        // Dependency injection
        applicationSettingDao =  IocUtil.inject(ApplicationSettingDao.class);
        customerStatusDao = IocUtil.inject(CustomerStatusDao.class);
        deviceDao = IocUtil.inject(DeviceDao.class);
        futureKeyDao = IocUtil.inject(FutureKeyDao.class);
        tokenDao = IocUtil.inject(TokenDao.class);
        userDao = IocUtil.inject(UserDao.class);

        // APIs
        authApi = IocUtil.inject(AuthApi.class);
        customerApi = IocUtil.inject(CustomerApi.class);
        infoApi = IocUtil.inject(InfoApi.class);
        transactionApi = IocUtil.inject(TransactionApi.class);

        // Runs last, after injection, so the label is filled as soon as the object exists.
        setVersion();
    }

    /**
     * Read from the app_id string resource on every call rather than cached.
     */
    protected String getAppId() {
        return ResourceUtil.getString(R.string.app_id);
    }

    protected AuthApi getAuthApi() {
        return authApi;
    }

    /**
     * Replaces the injected client; getAuthApi() returns the replacement from then on. The other
     * setters below work the same way for their own fields.
     */
    public void setAuthApi(AuthApi authApi) {
        this.authApi = authApi;
    }

    protected CustomerApi getCustomerApi() {
        return customerApi;
    }

    public void setCustomerApi(CustomerApi customerApi) {
        this.customerApi = customerApi;
    }

    /**
     * Builds a new DeviceUtil on every call; nothing is cached or shared between callers.
     */
    protected DeviceUtil getDeviceUtil() {
        return new DeviceUtil();
    }

    protected InfoApi getInfoApi() {
        return infoApi;
    }

    public void setInfoApi(InfoApi infoApi) {
        this.infoApi = infoApi;
    }

    protected TransactionApi getTransactionApi() {
        return transactionApi;
    }

    public void setTransactionApi(TransactionApi transactionApi) {
        this.transactionApi = transactionApi;
    }

    public void setApplicationSettingDao(ApplicationSettingDao applicationSettingDao) {
        this.applicationSettingDao = applicationSettingDao;
    }

    public void setCustomerStatusDao(CustomerStatusDao customerStatusDao) {
        this.customerStatusDao = customerStatusDao;
    }

    public void setDeviceDao(DeviceDao deviceDao) {
        this.deviceDao = deviceDao;
    }

    public void setFutureKeyDao(FutureKeyDao futureKeyDao) {
        this.futureKeyDao = futureKeyDao;
    }

    public void setTokenDao(TokenDao tokenDao) {
        this.tokenDao = tokenDao;
    }

    public void setUserDao(UserDao userDao) {
        this.userDao = userDao;
    }

    private void setVersion() {
        // The label reads "Version: " followed by CoreApplication.getVersionName().
        version.set(String.format("Version: %s", CoreApplication.getVersionName()));
    }

    /**
     * Queues the runnable on the main looper and returns at once, so it runs later on the UI
     * thread even when the caller is already on that thread.
     */
    protected void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
