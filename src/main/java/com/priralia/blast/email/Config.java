package com.priralia.blast.email;

/**
 * Account address and password are compile-time constants, so changing them needs a rebuild.
 */
public class Config {

    public static final String EMAIL = "library@mailer.example";
    public static final String PASSWORD = "YOUR_PASSWORD";
}
