/*
 * Keeps the token as one row; storing a new token overwrites the old.
 */
package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.Token;

public class TokenDaoImpl extends DaoImpl<Token> implements TokenDao {

    public TokenDaoImpl() {
        super(Token.class, false);
    }
}
