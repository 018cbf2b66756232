/*
 * Patron profile holding the id, first and last name, email and an admin flag; email is the only
 * field with a setter.
 */
package com.priralia.blast.models.res;

public class Patron {

    private String ptrnId;

    private String ptrnFirstname;

    private String ptrnLastname;

    private String ptrnEmail;

    /**
     * Defaults to false when not filled.
     */
    private boolean ptrnIsAdmin;

    public String getPtrnId() {
        return ptrnId;
    }

    public String getPtrnFirstname() {
        return ptrnFirstname;
    }

    public String getPtrnLastname() {
        return ptrnLastname;
    }

    public String getPtrnEmail() {
        return ptrnEmail;
    }

    public void setPtrnEmail(String ptrnEmail) {
        this.ptrnEmail = ptrnEmail;
    }

    public boolean isPtrnIsAdmin() {
        return ptrnIsAdmin;
    }

}
