package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.ApplicationMenu;

/**
 * Storage of the menu served by the back end (a single row).
 */
public interface ApplicationMenuDao extends Dao<ApplicationMenu> {
}
