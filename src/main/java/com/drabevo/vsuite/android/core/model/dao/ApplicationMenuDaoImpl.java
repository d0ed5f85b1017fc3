/*
 * Stores the menu as a single row, so each replace overwrites the stored menu.
 */
package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.ApplicationMenu;

public class ApplicationMenuDaoImpl extends DaoImpl<ApplicationMenu> implements ApplicationMenuDao {

    public ApplicationMenuDaoImpl() {
        super(ApplicationMenu.class, false);
    }
}
