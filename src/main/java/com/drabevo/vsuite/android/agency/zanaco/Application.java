/*
 * Chooses the app's main menu and registers the transaction data access object at startup. When
 * simulation is on, the menu is built locally; otherwise the base application supplies it.
 */
package com.drabevo.vsuite.android.agency.zanaco;

import com.drabevo.vsuite.android.agency.zanaco.model.dao.TransactionDao;
import com.drabevo.vsuite.android.agency.zanaco.model.dao.TransactionDaoImpl;
import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.Util;
import com.drabevo.vsuite.flow.model.menu.MenuItem;
import com.drabevo.vsuite.flow.repo.customer.zanaco.ZanacoAgentMenu;

public class Application extends CoreApplication {

    @Override
    public MenuItem getMainMenu() {
        // With Util.simulate() true, a fresh ZanacoAgentMenu tree is built on each call and the
        // inherited menu is never consulted.
        if (Util.simulate()) {
            return new ZanacoAgentMenu().create();
        }
        return super.getMainMenu();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs after the base startup and binds TransactionDaoImpl under the TransactionDao key
        // for later IocUtil lookups.
        IocUtil.register(TransactionDao.class, new TransactionDaoImpl());
    }
}
