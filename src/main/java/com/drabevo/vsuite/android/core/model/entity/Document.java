/*
 * Describes one captured file for storage and upload; the whole object is turned into JSON both
 * for its row and for the upload body.
 */
package com.drabevo.vsuite.android.core.model.entity;

/**
 * A captured photo or signature; the id is the Uri string of its file.
 */
public class Document {

    private String displayName;

    /**
     * The file's Uri string: the row key, the path the uploader deletes and the stream it reads.
     */
    private String id;

    private String ownerId;

    private String ownerName;

    /**
     * Only the value "PENDING_UPLOAD" makes the upload service send the document.
     */
    private String status;

    private String type;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
