/*
 * Says whether a string matches Android's email address pattern.
 */
package com.priralia.blast.helper;

import android.util.Patterns;

public class EmailValidator {

    public static boolean validate(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
