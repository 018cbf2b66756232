/*
 * Reply data for a checkout, holding the checkout date and due-back date as unparsed strings.
 */
package com.priralia.blast.models.res;

public class CheckoutRes {
    private String checkoutDate;
    private String dueBackDate;

    public String getCheckoutDate() {
        return checkoutDate;
    }

    public String getDueBackDate() {
        return dueBackDate;
    }

}
