package com.rensario.pro.payment;

/**
 * Checked exception for payment errors, with or without a message.
 */
public class PaymentException extends Exception {
    private static final long serialVersionUID = 1;

    public PaymentException() {
    }

    public PaymentException(String msg) {
        super(msg);
    }
}
