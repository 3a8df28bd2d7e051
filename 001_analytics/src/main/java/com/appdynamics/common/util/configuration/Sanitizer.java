package com.appdynamics.common.util.configuration;

public final class Sanitizer {

    private Sanitizer() {
    }

    /**
     * Drops control characters, so the text shows on one line as it is. Null stays null.
     */
    public static String sanitizeForDisplay(String text) {
        return text == null ? null : text.replaceAll("\\p{Cntrl}", "");
    }

    /**
     * Replaces each character that may not stand in a Java identifier with '_'. Null stays null.
     */
    public static String sanitizeForJavaName(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean valid = i == 0 ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c);
            sb.append(valid ? c : '_');
        }
        return sb.toString();
    }
}
