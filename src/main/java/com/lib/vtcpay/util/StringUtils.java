package com.lib.vtcpay.util;

import java.text.Normalizer;

public class StringUtils {

    /**
     * The text without its accents, so that "Ngân hàng Đông Á" reads "Ngan hang Dong A".
     */
    public static String normalize(String text) {
        // NFD splits an accented letter into its base and marks, which \p{M} drops; đ and Đ do not
        // decompose, so they are replaced by hand.
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .replace('đ', 'd').replace('Đ', 'D');
    }
}
