/*
 * Keeps the agent as one row that each replace overwrites.
 */
package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.User;

public class UserDaoImpl extends DaoImpl<User> implements UserDao {

    public UserDaoImpl() {
        super(User.class, false);
    }
}
