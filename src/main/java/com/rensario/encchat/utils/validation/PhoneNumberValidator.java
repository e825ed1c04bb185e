/*
 * Checks that a value's string form looks like a phone number.
 */
package com.rensario.encchat.utils.validation;

public class PhoneNumberValidator implements Validator {

    public boolean validate(Object phoneNumber) {
        // matches() must cover the whole string: the first character is +, (, a digit or a space,
        // followed by at least one digit, space, hyphen or parenthesis. So "(0) 12-34" passes and
        // a single "7" fails.
        return phoneNumber.toString().matches("[+(0-9 ][0-9 \\-()]+");
    }
}
