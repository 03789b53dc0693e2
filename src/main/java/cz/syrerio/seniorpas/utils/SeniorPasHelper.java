/*
 * Builds display strings for senior-pass branch and IZS records: postal addresses, discount
 * summaries, and HTML anchor markup for phone, email and web links. Every method is static and
 * reads only the getters of the object or string passed in, so no state is shared. getDiscounts
 * and getHtmlWeb return "--" when there is nothing to show.
 */
package cz.syrerio.seniorpas.utils;

import android.util.Pair;

import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranch;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasDiscount;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZS;
import cz.syrerio.app.utils.FormatHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public final class SeniorPasHelper {


    /**
     * Parts are concatenated without null checks, so any null getter value appears as the text
     * "null".
     */
    public static String getIZSAddress(SeniorPasIZS seniorPasIZS) {
        return seniorPasIZS.getAddress() + ", " + seniorPasIZS.getPsc() + " " + seniorPasIZS.getCity();
    }

    /**
     * Each part is appended only when non-null, and the separator is attached to the part that
     * follows it. With no address but a PSC of 11000 and a city of Praha, the result is ", 11000
     * Praha". With all three null, the result is an empty string.
     */
    public static String getAddress(SeniorPasBranch branch) {
        StringBuilder address = new StringBuilder();
        if (branch.getAddress() != null) {
            address.append(branch.getAddress());
        }
        if (branch.getPsc() != null) {
            address.append(", ").append(branch.getPsc());
        }
        if (branch.getCity() != null) {
            address.append(" ").append(branch.getCity());
        }
        return address.toString();
    }

    /**
     * In view mode this gives one line per discount that has a value, "value% description", in
     * ascending order by value. Otherwise it gives the distinct values joined by ", ".
     */
    public static String getDiscounts(SeniorPasBranch branch, boolean usingView) {

        StringBuilder discounts = new StringBuilder();
        ArrayList<Pair<Float, String>> preparedDis = new ArrayList<>();
        for (SeniorPasDiscount discount : branch.getDiscounts()) {
            Pair<Float, String> pair = new Pair<>(discount.getValue(), discount.getDescription());
            preparedDis.add(pair);
        }

        // Discounts without a value are sorted to the end
        Collections.sort(preparedDis, (val1, val2) -> {
            if (val1 == null || val1.first == null) return 1;
            else if (val2 == null || val2.first == null) return -1;
            else return Float.compare(val1.first, val2.first);
        });

        if (usingView) {
            for (Pair<Float, String> discount : preparedDis) {
                if (discount.first != null) {
                    discounts.append(FormatHelper.floatToString(discount.first, 100)).append("% ");
                    if (discount.second != null) {
                        discounts.append(discount.second);
                    }
                    discounts.append("\n");
                }
            }
            if (discounts.length() != 0) {
                // Removes the newline after the last entry.
                discounts.deleteCharAt(discounts.length() - 1);
            }
        } else {
            ArrayList<Float> toFilter = new ArrayList<>();
            for (Pair<Float, String> discount : preparedDis) {
                toFilter.add(discount.first);
            }
            // The set drops duplicate values, so discounts of 10, 10 and 20 yield two entries.
            // Iteration follows HashSet order, not the sorted order.
            HashSet<Float> discountSet = new HashSet<>(toFilter);
            String separator = "";
            for (Float discount : discountSet) {
                if (discount != null) {
                    discounts.append(separator);
                    discounts.append(FormatHelper.floatToString(discount, 100)).append("%");
                    separator = ", ";
                }
            }
        }
        String result = discounts.toString();
        // This covers no discounts at all, or only discounts whose value is null.
        if (result.isEmpty()) {
            result = "--";
        }

        return result;
    }

    public static String getHtmlContact(SeniorPasBranch branch) {
        String bPhone = branch.getPhone() != null ? branch.getPhone() : "";
        String bEmail = branch.getEmail() != null ? branch.getEmail() : "";
        String phone = "<a href='tel:" + bPhone + "'>" + bPhone + "</a>";
        String email = "<a href='mailto:" + bEmail + "'>" + bEmail + "</a>";
        // Both anchors are always emitted, even with empty text. The comma is added only when a
        // phone is present, so a branch without a phone yields an empty tel anchor followed
        // directly by the email anchor.
        return phone + (!bPhone.isEmpty() ? ", " : "") + email;
    }

    public static String getHtmlPhone(String phone) {
        return "<a href='tel:" + phone + "'>" + phone + "</a>";
    }

    public static String getHtmlEmail(String email) {
        return "<a href='mailto:" + email + "'>" + email + "</a>";
    }

    /**
     * The web value is used both as the href and as the link text.
     */
    public static String getHtmlWeb(SeniorPasBranch branch) {
        if (branch.getWeb() != null) {
            return "<a href='" + branch.getWeb() + "'>" + branch.getWeb() + "</a>";
        }
        return "--";
    }
}
