package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.Token;

/**
 * Storage of the stored bearer token (a single row).
 */
public interface TokenDao extends Dao<Token> {
}
