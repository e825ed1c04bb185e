package com.rensario.pro.payment;

/**
 * A billing operation that failed, carrying its result.
 */
public class IabException extends Exception {
    private final IabResult result;

    public IabException(int response, String message) {
        super(message);
        this.result = new IabResult(response, message);
    }

    public IabResult getResult() {
        return result;
    }
}
