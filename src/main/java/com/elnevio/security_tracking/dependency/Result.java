package com.elnevio.security_tracking.dependency;

/**
 * Outcome of a server call: Result(data) is a success (data may be null, as for a 204), Result()
 * a failure that carries an error message.
 */
public class Result<T> {
    private T data;
    private boolean success;
    private String errorMessage;

    public Result() {
        this.success = false;
    }

    public Result(T data) {
        this.data = data;
        this.success = true;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
