/*
 * Uploads a document to admin/document through the Jackson builder with the stored bearer token,
 * reporting progress through the handler given to the request body. The DocumentDto reply is
 * mapped to a Document; since handle runs without options, a 404 passes null to apiMapper.map.
 */
package com.drabevo.vsuite.android.core.api;

import com.drabevo.vsuite.android.core.api.dto.DocumentDto;
import com.drabevo.vsuite.android.core.model.entity.Document;
import com.drabevo.vsuite.android.core.service.DocumentUploadService;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class DocumentApiImpl extends Api implements DocumentApi {

    static Contract contract = builder.build().create(Contract.class);

    @Override
    public Document postDocument(Document document, DocumentUploadService.ProgressHandler progressHandler) throws IOException {
        final DocumentUploadService.DocumentRequestBody requestBody = new DocumentUploadService.DocumentRequestBody(document, progressHandler);
        // load runs before the token is read, so its IOException reaches the caller first, and a
        // missing token is only detected after loading.
        requestBody.load();

        return apiMapper.map(handle(contract.postDocument(getBearerToken(), requestBody), DocumentDto.class));
    }

    public interface Contract {
        @POST("admin/document")
        Call<DocumentDto> postDocument(@Header("Authorization") String token, @Body DocumentUploadService.DocumentRequestBody requestBody);
    }
}
