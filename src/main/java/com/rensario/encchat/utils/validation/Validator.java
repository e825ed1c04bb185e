/*
 * A single-method check on any object, implemented by PhoneNumberValidator and called through
 * ValidatorWrapper.
 */
package com.rensario.encchat.utils.validation;

public interface Validator {
    public boolean validate(Object value);
}
