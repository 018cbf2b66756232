package com.priralia.blast.email;

/**
 * The account address is a compile-time constant, so changing it needs a rebuild. The password is
 * read from the environment at run time and never ships in the package.
 */
public class Config {

    public static final String EMAIL = "library@mailer.example";
    public static final String PASSWORD = System.getenv("BLAST_MAIL_PASSWORD");
}
