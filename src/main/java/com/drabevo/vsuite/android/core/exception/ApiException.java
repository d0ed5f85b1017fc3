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

    private final int status;

    public ApiException(ErrorResponseDto error, int status) {
        super(error.getDescription());
        this.error = error;
        this.status = status;
    }

    public ApiException(ErrorResponseDto error) {
        this(error, 0);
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
        this.status = 0;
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

    /**
     * The HTTP status, or 0 when none applies.
     */
    public int getStatus() {
        return status;
    }
}
