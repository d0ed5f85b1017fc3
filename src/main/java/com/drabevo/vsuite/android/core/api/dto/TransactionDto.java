/*
 * Carries a transaction between the app and the back end through Jackson. It has named fields for
 * amount, type, reference, payee, response code and the like, a free-form additionalData map, and
 * an any-getter and any-setter pair that catches every other JSON property. When reading, Jackson
 * calls setOtherProperty for each property that has no matching setter. When writing, the entries
 * of getOtherProperties are written as top-level properties beside the named ones.
 */
package com.drabevo.vsuite.android.core.api.dto;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A transaction as the back end sends and returns it. Properties without a field of their own
 * (responseDescription, accounts...) are kept in otherProperties, so a stored copy
 * keeps everything the back end sent.
 */
public class TransactionDto {

    /**
     * Starts empty rather than null, but its setter can replace it with null or another map; it is
     * written as one nested property, unlike otherProperties.
     */
    private Map<String, Object> additionalData = new LinkedHashMap<>();

    /**
     * BigDecimal keeps the exact decimal amount, so 10.50 stays 10.50 instead of a binary
     * approximation.
     */
    private BigDecimal amount;

    private Date created;

    private String extendedType;

    private String messageType;

    /**
     * Final and created empty, so it is never null; LinkedHashMap keeps insertion order, so extra
     * properties are written in the order they were read.
     */
    private final Map<String, Object> otherProperties = new LinkedHashMap<>();

    private String payee;

    private String reference;

    private String responseCode;

    private String type;

    public Map<String, Object> getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(Map<String, Object> additionalData) {
        this.additionalData = additionalData;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getExtendedType() {
        return extendedType;
    }

    public void setExtendedType(String extendedType) {
        this.extendedType = extendedType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * Returns the live map, so any entry a caller adds is also written out at the top level.
     */
    @JsonAnyGetter
    public Map<String, Object> getOtherProperties() {
        return otherProperties;
    }

    /**
     * A plain map put, so a second value under the same name replaces the first.
     */
    @JsonAnySetter
    public void setOtherProperty(String name, Object value) {
        otherProperties.put(name, value);
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
