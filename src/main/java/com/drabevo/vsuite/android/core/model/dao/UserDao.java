package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.User;

/**
 * Storage of the logged-in agent (a single row).
 */
public interface UserDao extends Dao<User> {
}
