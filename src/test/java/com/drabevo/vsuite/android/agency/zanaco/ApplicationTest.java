package com.drabevo.vsuite.android.agency.zanaco;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drabevo.vsuite.android.agency.zanaco.model.dao.TransactionDao;
import com.drabevo.vsuite.android.agency.zanaco.model.dao.TransactionDaoImpl;
import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.api.AuthApi;
import com.drabevo.vsuite.android.core.model.dao.TokenDao;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.facebook.soloader.SoLoader;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void startsWithPicassoSoLoaderAndRegistrations() {
        // Android (here Robolectric, from the manifest) creates the app's Application
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        assertSame(RuntimeEnvironment.getApplication(), CoreApplication.getInstance());

        // the singleton built in onCreate (indicators on), not a default one
        assertTrue(Picasso.get().areIndicatorsEnabled());
        assertTrue(SoLoader.isInitialized());

        assertNotNull(IocUtil.inject(TokenDao.class));
        assertNotNull(IocUtil.inject(AuthApi.class));
        assertTrue(IocUtil.inject(TransactionDao.class) instanceof TransactionDaoImpl);
    }
}
