/*
 * Percent-encodes a string for form bodies. Letters, digits and the characters "-_.*" pass
 * through, and a space becomes "+". Each other character is written through an OutputStreamWriter
 * in the requested charset, and every resulting byte is output as %XX in uppercase hex. An
 * unsupported charset falls back to the platform's microedition.encoding, or to UTF-8 when that is
 * unset. The original string object is returned when nothing had to change.
 */
package app.activate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder {
    /**
     * Indexed by character code (0 to 255); true marks characters that are copied unchanged.
     */
    private static boolean[] safeChars = new boolean[256];
    private static String encoding = null;

    static {
        for (int i = 97; i <= 122; i++) {
            safeChars[i] = true;
        }
        for (int i = 65; i <= 90; i++) {
            safeChars[i] = true;
        }
        for (int i = 48; i <= 57; i++) {
            safeChars[i] = true;
        }
        // Space is marked safe here but is rewritten to "+" in the encoding loop.
        safeChars[32] = true;
        safeChars[45] = true;
        safeChars[95] = true;
        safeChars[46] = true;
        safeChars[42] = true;
        encoding = System.getProperty("microedition.encoding");
        if (encoding == null || encoding.trim().length() == 0) {
            encoding = "UTF-8";
        }
    }

    public static String urlEncode(String src, String charEncoding) {
        boolean encoded = false;
        // Set after each safe character. The next unsafe character then gets a new writer, so
        // every run of unsafe characters is encoded by its own writer.
        boolean useUnicode = false;
        StringBuffer result = new StringBuffer(src.length());
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(10);
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(buffer, charEncoding);
        } catch (UnsupportedEncodingException e) {
            // Later writers use the default encoding too.
            charEncoding = encoding;
            try {
                writer = new OutputStreamWriter(buffer, encoding);
            } catch (UnsupportedEncodingException e2) {
            }
        }
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            // Characters from U+0100 upward are checked first, so the 256-entry table is never
            // indexed out of range.
            if (c >= '\u0100' || !safeChars[c]) {
                try {
                    if (useUnicode) {
                        writer = new OutputStreamWriter(buffer, charEncoding);
                        useUnicode = false;
                    }
                    if (writer != null) {
                        writer.write(c);
                    }
                    // keep surrogate pairs together
                    if (c >= 55296 && c <= 56319 && i + 1 < src.length()) {
                        // A high surrogate is written together with the low surrogate after it, so
                        // the writer sees the whole code point and i skips the low half.
                        char low = src.charAt(i + 1);
                        if (low >= 56320 && low <= 57343) {
                            writer.write(low);
                            i++;
                        }
                    }
                    // Flushing pushes this character's bytes into the buffer before they are read
                    // below.
                    writer.flush();
                } catch (IOException e3) {
                    // If encoding fails, the partial bytes are dropped and the character is left
                    // out of the result.
                    buffer.reset();
                    continue;
                }
                byte[] bytes = buffer.toByteArray();
                for (int j = 0; j < bytes.length; j++) {
                    result.append('%');
                    // The mask removes sign extension. For example, byte 0xC3 is -61, -61 >> 4 is
                    // -4, and -4 & 15 is 12, which gives "c" and then "C". So "é" in UTF-8 becomes
                    // "%C3%A9".
                    char ch = toHexDigit((bytes[j] >> 4) & 15, 16);
                    // Hex letters come back lowercase, and subtracting 32 makes them uppercase.
                    if (isAsciiLetter(ch)) {
                        ch = (char) (ch - ' ');
                    }
                    result.append(ch);
                    char ch2 = toHexDigit(bytes[j] & 15, 16);
                    if (isAsciiLetter(ch2)) {
                        ch2 = (char) (ch2 - ' ');
                    }
                    result.append(ch2);
                }
                buffer.reset();
                encoded = true;
            } else {
                if (c == ' ') {
                    c = '+';
                    encoded = true;
                }
                result.append(c);
                useUnicode = true;
            }
        }
        // encoded is true if any character was escaped or any space became "+".
        if (encoded) {
            return result.toString();
        }
        return src;
    }

    private static boolean isAsciiLetter(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return true;
        }
        return false;
    }

    /**
     * 0 to 9 map to "0" to "9" (48 + value) and 10 to 15 map to "a" to "f" (87 + value, with 87 =
     * 'a' - 10). Values out of range give char 0, and radix is not used.
     */
    private static char toHexDigit(int value, int radix) {
        if (value >= 16 || value < 0) {
            return (char) 0;
        }
        if (value < 10) {
            return (char) (value + 48);
        }
        return (char) (value + 87);
    }
}
