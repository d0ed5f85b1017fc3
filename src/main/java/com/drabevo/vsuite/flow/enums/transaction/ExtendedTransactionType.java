/*
 * Defines the transaction type names as plain String constants, each spelling its own identifier
 * exactly (CASH_OUT holds "CASH_OUT"), and returns them together through available(). Because they
 * are compile-time constants, the values can serve as switch labels and annotation arguments.
 */
package com.drabevo.vsuite.flow.enums.transaction;

public class ExtendedTransactionType {

    public static final String AIRTIME = "AIRTIME";
    public static final String BALANCE = "BALANCE";
    public static final String BILL = "BILL";
    public static final String CASH_OUT = "CASH_OUT";
    public static final String CARD_ACTIVATION = "CARD_ACTIVATION";
    public static final String CREDIT = "CREDIT";
    public static final String DEBIT = "DEBIT";
    public static final String FULL_STATEMENT = "FULL_STATEMENT";
    public static final String INTERNAL = "INTERNAL";
    public static final String KEY_EXCHANGE = "KEY_EXCHANGE";
    public static final String LINKED_ACCOUNT = "LINKED_ACCOUNT";
    public static final String MINISTATEMENT = "MINISTATEMENT";
    public static final String NONE = "NONE";
    public static final String POSTPAID = "POSTPAID";
    public static final String PREPAID = "PREPAID";
    public static final String REMITTANCE = "REMITTANCE";
    public static final String RTGS = "RTGS";
    public static final String USER_ACCOUNT_SIGNUP = "USER_ACCOUNT_SIGNUP";
    public static final String MERCHANT_ACCOUNT_SIGNUP = "MERCHANT_ACCOUNT_SIGNUP";
    public static final String USER_CARD_ACCOUNT_SIGNUP = "USER_CARD_ACCOUNT_SIGNUP";
    public static final String ZIPIT = "ZIPIT";
    public static final String DDACC = "DDACC";
    public static final String BLOCK_CARD = "BLOCK_CARD";
    public static final String ADD_IDENTIFICATION = "ADD_IDENTIFICATION";

    /**
     * Builds a new 24-element array on every call, listing every constant in declaration order, so
     * a caller may change its copy without affecting anyone else; a constant added above is not
     * returned here unless it is also added to this list.
     */
    public static String[] available() {
        return new String[]{AIRTIME, BALANCE, BILL, CASH_OUT, CARD_ACTIVATION, CREDIT, DEBIT, FULL_STATEMENT, INTERNAL, KEY_EXCHANGE, LINKED_ACCOUNT, MINISTATEMENT, NONE, POSTPAID, PREPAID, REMITTANCE, RTGS, USER_ACCOUNT_SIGNUP, MERCHANT_ACCOUNT_SIGNUP, USER_CARD_ACCOUNT_SIGNUP, ZIPIT, DDACC, BLOCK_CARD, ADD_IDENTIFICATION};
    }
}
