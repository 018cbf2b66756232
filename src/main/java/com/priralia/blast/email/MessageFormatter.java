/*
 * Builds the HTML body of a checkout receipt email. It has a grey header with a title, then a
 * white panel that sets the logged-in user's two ids beside the checkout and due-back dates, then
 * a table of the borrowed items, and last a footer with text and a remotely hosted logo image.
 * Every label is read from string resources through the given Context. The two ids are read from
 * LoginPreferences at call time, so they belong to whichever account is logged in at that moment.
 * The method only returns a string and sends nothing itself.
 */
package com.priralia.blast.email;

import android.content.Context;
import android.text.TextUtils;

import com.priralia.blast.R;
import com.priralia.blast.data.LoginPreferences;

/**
 * A stateless holder for one static builder and its escaping helper. Nothing is kept between
 * calls, so it can be called for any number of receipts in any order.
 */
public class MessageFormatter {


    /**
     * Returns markup that starts at the body element, with no html or head wrapper around it.
     * titles decides how many item rows there are, and barcodes is read at the same index. So
     * barcodes must hold at least titles.length entries, or the loop throws
     * ArrayIndexOutOfBoundsException, and any extra barcodes are ignored. A null titles throws
     * NullPointerException. A null date comes out as the text "null" through htmlText.
     */
    public static String getFormattedMessage(Context context, String checkoutDate, String dueDateBack, String [] barcodes, String [] titles){
        // Starts empty, so an empty titles array leaves the item table with only its header row.
        String itemTable = "";
        // Alternate row background colours
        boolean grey = true;
        // Row i pairs barcodes[i] with titles[i]. Both are escaped, so characters such as < or &
        // in a title show as text and cannot break the table.
        for (int i=0;i<titles.length;i++) {
            String color;
            // The flag flips on every row, so rows 0, 2 and 4 get the first shade and rows 1, 3
            // and 5 get the second. For example, three titles give first, second, first.
            if (grey) {
                color = "EDEDED";
                grey = false;
            } else {
                color = "E4E4E4";
                grey = true;
            }
            // Each row has two cells, the barcode and then the left-aligned title, each padded
            // 30px on both sides. The colour is set through the bgcolor attribute, not inline CSS.
            itemTable = itemTable+
                    "<tr bgcolor=\"#"+color+"\" style=\"margin: 0px;\">\n" +
                    "<td style=\"margin: 0px;padding-left: 30px;padding-right: 30px;\">"+htmlText(barcodes[i])+"</td>\n" +
                    "<td align=\"left\" style=\"margin: 0px;padding-left: 30px;padding-right: 30px;\">"+htmlText(titles[i])+"</td></tr>";
        }


        // Nested tables lay out the whole message, with inline style attributes on nearly every
        // element and no stylesheet. The outer div centres the content and caps it at 760px wide,
        // and the item table's container is capped at 500px. itemTable is spliced in between the
        // header row of the item table and its closing tag, so its rows must be complete tr
        // elements.
        String message =  "<body style=\"margin: 0px;font-family: Arial, Helvetica, sans-serif;\">\n" +
                "\n" +
                "<div id=\"mainDiv\" style=\"margin: auto;max-width: 760px;\">\n" +
                "<table id=\"mainContainer\" !important style=\"margin: auto;text-align: center;table-layout: fixed;width: 100%;padding-top: 10px;background-color: #616161;\">\n" +
                "<tr style=\"margin: 0px;\">\n" +
                "<td style=\"margin: 0px;\">\n" +
                "<h1 style=\"margin: 0px;margin-bottom: 10px;color: white;\">"+context.getString(R.string.email_title)+"</h1>\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr style=\"margin: 0px;\">\n" +
                "<td style=\"margin: 0px;\">\n" +
                "<table id=\"container\" !important style=\"margin: 0px;width: 100%;padding: 10px 5px;box-sizing: border-box;background-color: white;margin-bottom: 5px;\">\n" +
                "                        <tr style=\"margin: 0px;\">\n" +
                "                            <td style=\"margin: 0px;\">\n" +
                "                                <table id=\"infoTable\" style=\"margin: 0px;width: 100%;\">\n" +
                "                                    <tr style=\"margin: 0px;\">\n" +
                "                                        <td class=\"leftData\" style=\"margin: 0px;text-align: left;\">\n" +
                "                                            <table style=\"margin: 0px;\">\n" +
                "                                                <tr style=\"margin: 0px;\">\n" +
                "                                                    <td style=\"margin: 0px;\"><strong style=\"margin: 0px;\">"+context.getString(R.string.email_user_id)+"</strong></td>\n" +
                "<td style=\"margin: 0px;\"><strong style=\"margin: 0px;\"> : </strong></td>\n" +
                "<td style=\"margin: 0px;\">"+LoginPreferences.getPtrnId()+"</td>\n" +
                "                                                </tr>\n" +
                "                                                <tr style=\"margin: 0px;\">\n" +
                "                                                    <td style=\"margin: 0px;\"><strong style=\"margin: 0px;\">"+context.getString(R.string.email_org_id)+"</strong></td>\n" +
                "                                                    <td style=\"margin: 0px;\"><strong style=\"margin: 0px;\"> : </strong></td>\n" +
                "                                                    <td style=\"margin: 0px;\">"+LoginPreferences.getOrgId()+"</td>\n" +
                "                                                </tr>\n" +
                "                                            </table>\n" +
                "                                        </td>\n" +
                "                                        <td class=\"rightData\" style=\"margin: 0px;text-align: right;\">\n" +
                "                                            <table align=\"right\" style=\"margin: 0px;\">\n" +
                "                                                <tr style=\"margin: 0px;\">\n" +
                "                                                    <td align=\"left\" style=\"margin: 0px;\"><strong style=\"margin: 0px;\">"+context.getString(R.string.email_checkout_date)+"</strong></td>\n" +
                "                                                    <td style=\"margin: 0px;\"><strong style=\"margin: 0px;\"> : </strong></td>\n" +
                "                                                    <td style=\"margin: 0px;\">"+htmlText(checkoutDate)+"</td>\n" +
                "                                                </tr>\n" +
                "                                                <tr style=\"margin: 0px;\">\n" +
                "                                                    <td align=\"left\" style=\"margin: 0px;\"><strong style=\"margin: 0px;\">"+context.getString(R.string.email_dueback_date)+"</strong></td>\n" +
                "                                                    <td style=\"margin: 0px;\"><strong style=\"margin: 0px;\"> : </strong></td>\n" +
                "                                                    <td style=\"margin: 0px;\">"+htmlText(dueDateBack)+"</td>\n" +
                "                                                </tr>\n" +
                "                                            </table>\n" +
                "                                        </td>\n" +
                "                                    </tr>\n" +
                "                                </table>\n" +
                "                                <hr style=\"margin: 0px;\">\n" +
                "                                <br style=\"margin: 0px;\">\n" +
                "                                <h3 style=\"margin: 0px;\">"+context.getString(R.string.email_itemlist_title)+"</h3>\n" +
                "                                <div id=\"itemTableContainer\" style=\"margin: auto;max-width: 500px;\">\n" +
                "                                    <table id=\"itemTable\" style=\"margin: auto;width: 100%;\"><tr align=\"center\" bgcolor=\"#818181\" style=\"margin: 0px;\">\n" +
                "                                            <th style=\"margin: 0px;color: white;\">"+context.getString(R.string.email_list_item_id)+"</th>\n" +
                "                                            <th style=\"margin: 0px;color: white;\">"+context.getString(R.string.email_list_item_title)+"</th>\n" +
                "                                        </tr>"
                                            +itemTable+
                "</table>\n" +
                "                                </div>\n" +
                "\n" +
                "                                <br style=\"margin: 0px;\">\n" +
                "                            </td>\n" +
                "                        </tr>\n" +
                "                    </table>\n" +
                "                    <table id=\"footer\" style=\"margin: 0px;width: 100%;height: 40px;\">\n" +
                "                        <tr style=\"margin: 0px;\">\n" +
                "                            <td id=\"footerText\" align=\"left\" valign=\"center\" style=\"margin: 0px;color: white;height: 40px;\">"+context.getString(R.string.email_footer)+"</td>\n" +
                "                            <td id=\"footerImg\" style=\"margin: 0px;text-align: right;height: 40px;\">\n" +
                "                                <img src=\"http://assets.example/email/logo.png\" alt=\"Example Corp.\" style=\"margin: 0px;display: inline-block;height: 100%;box-sizing: border-box;\">\n" +
                "                            </td>\n" +
                "                        </tr>\n" +
                "                    </table>\n" +
                "                </td>\n" +
                "            </tr>\n" +
                "        </table>\n" +
                "    </div>\n" +
                "</body>";
        return message;
    }

    /**
     * Converts null to the four-letter text "null" with String.valueOf, so htmlEncode never
     * receives null. TextUtils.htmlEncode then swaps <, >, &, the double quote and the single
     * quote for entities. For example, "Tom & Jerry" becomes "Tom &amp; Jerry".
     */
    private static String htmlText(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }
}
