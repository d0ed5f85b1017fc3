package com.drabevo.vsuite.android.core.api;

import com.drabevo.vsuite.android.core.model.entity.Document;
import com.drabevo.vsuite.android.core.service.DocumentUploadService;

import java.io.IOException;

/**
 * API for the documents (photos, signatures) captured in the flows.
 */
public interface DocumentApi {

    /**
     * Posts the document with its file content.
     *
     * @param document        Document to post; its id is the Uri of the file.
     * @param progressHandler Told the bytes sent so far.
     * @return The document as stored by the back end, with the back end's id.
     * @throws IOException When the file cannot be read.
     */
    Document postDocument(Document document, DocumentUploadService.ProgressHandler progressHandler) throws IOException;

}
