/*
 * Holds a Validator and forwards each validate call to it unchanged; the field is protected so
 * subclasses can reach or replace it.
 */
package com.rensario.encchat.utils.validation;

public class ValidatorWrapper {

    protected Validator validator;

    public ValidatorWrapper(Validator validator) {
        this.validator = validator;
    }

    public boolean validate(Object value) {
        return validator.validate(value);
    }
}
