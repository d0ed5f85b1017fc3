package com.drabevo.vsuite.android.core.exception;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.api.dto.ErrorResponseDto;
import com.drabevo.vsuite.android.core.util.ResourceUtil;

/**
 * An error answer of the back end (or one that could not be read), with its description and the
 * text to show the user.
 */
public class ApiException extends RuntimeException {

    private final ErrorResponseDto error;

    /**
     * Api passes the HTTP status too; the app shows the error body's texts only.
     */
    public ApiException(ErrorResponseDto error, int status) {
        this(error);
    }

    public ApiException(ErrorResponseDto error) {
        super(error.getDescription());
        this.error = error;
    }

    public ApiException(int status) {
        this(unhandledError(ResourceUtil.getString(R.string.system_unhandled_exception) + " " + status), status);
    }

    /**
     * An error body that could not be read.
     */
    public ApiException(Exception cause) {
        super(cause);
        this.error = unhandledError(cause.getMessage());
    }

    private static ErrorResponseDto unhandledError(String description) {
        return new ErrorResponseDto(description, ResourceUtil.getString(R.string.user_unhandled_exception));
    }

    public String getDescription() {
        return error.getDescription();
    }

    public String getErrorDisplay() {
        return error.getErrorDisplay();
    }
}
