/*
 * Small text helpers: a null-or-empty test, UTF-8 Base64 encoding and decoding, reducing a phone
 * number to dialable characters, and turning a throwable's stack trace into a string.
 */
package com.quavotro.lib.utils.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class UtilString {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * UTF-8 text to Base64 on one line, so it can stand between '|' separators.
     */
    public static String encodeBase64(String text) {
        // The basic encoder adds no line breaks and its alphabet has no '|', which is what lets
        // the result sit between separators.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decodeBase64(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    /**
     * Keeps the digits and a leading '+', for a "tel:" URI.
     */
    public static String normalizePhoneNumber(String number) {
        StringBuilder sb = new StringBuilder();
        // Only a '+' at the very start of the trimmed text survives; " +1 (555) 000-1" becomes
        // "+15550001", and any later '+' is dropped with the other non-digits.
        String text = number.trim();
        if (text.startsWith("+")) sb.append('+');
        for (char c : text.toCharArray())
            if (Character.isDigit(c)) sb.append(c);
        return sb.toString();
    }

    public static String stackToString(String tag, Throwable e) {
        StringWriter writer = new StringWriter();
        writer.append(tag).append(": ");
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
