/*
 * Builds SMS routing data from a text resource of "key:value" lines: a destination plus message
 * content with caller-supplied ids spliced into a stored code. Both public builders re-read the
 * whole resource through readConfigFile and look keys up with findConfigValue. Code and
 * destination values are unscrambled with decodeConfigValue. When a value holds several
 * ';'-separated alternatives, one index is picked from the current time and applied to every
 * parallel list. Each stored code carries a '|' marking where ids are inserted, and no state is
 * kept between calls.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class PaymentCodes {

    /**
     * Returns {destination, content}, where content is the code's text before '|', then cpId,
     * gameId, channelId and serverId, then the text after '|', a '-' and sessionId. Any exception
     * becomes an IllegalArgumentException. That covers a missing key (null reaching
     * decodeConfigValue), a code without '|' (substring(0, -1)) and a destination list shorter
     * than the code list.
     */
    public static String[] buildGatewayRoute(String cpId, String gameId, String channelId, String serverId, String sessionId) {
        try {
            String config = readConfigFile();
            String freeCode = decodeConfigValue(findConfigValue(config, "DJFreeCode"));
            String freeDest = decodeConfigValue(findConfigValue(config, "DJFreeDest"));

            // A ';' at index 0 does not count as a list, because only a position greater than 0
            // triggers the split.
            if (freeCode.indexOf(';') > 0) {
                String[] codes = splitByDelimiter(freeCode, ";");
                String[] dests = splitByDelimiter(freeDest, ";");
                // With three alternatives and a clock reading of 1000 ms, 1000 % 3 = 1, so the
                // second code and the second destination are used together.
                int idx = (int) (System.currentTimeMillis() % codes.length);
                freeCode = codes[idx];
                freeDest = dests[idx];
            }

            // Example: code "AB|CD" with ids "1", "2", "3", "4" and session "S" yields
            // "AB1234CD-S".
            int separator = freeCode.indexOf('|');
            StringBuffer buf = new StringBuffer();
            buf.append(freeCode.substring(0, separator));
            buf.append(cpId);
            buf.append(gameId);
            buf.append(channelId);
            buf.append(serverId);
            buf.append(freeCode.substring(separator + 1));
            buf.append("-");
            buf.append(sessionId);

            return new String[]{freeDest, buf.toString()};
        } catch (Exception e) {
            throw new IllegalArgumentException("m\u00e3 mi\u1ec5n ph\u00ed l\u00e0 kh\u00f4ng t\u00ecm th\u1ea5y!");
        }
    }

    /**
     * Returns five strings: the destination (minus a leading X), the message content, the mode "1"
     * or "2", the description, and "true" or "false" for whether the destination began with X or
     * x. Only IOException is converted here. Other failures propagate, such as
     * NumberFormatException from encodeChannelId or index errors from short parallel lists.
     */
    public static String[] buildSmsRoute(String cpId, String gameId, String channelId, String serverId) {
        try {
            String config = readConfigFile();

            String code1 = findConfigValue(config, "DJSMSCode1");
            String code2 = findConfigValue(config, "DJSMSCode2");

            if ((code1 == null || code1.length() == 0) && (code2 == null || code2.length() == 0)) {
                throw new IllegalArgumentException("Ph\u1ea3i cung c\u1ea5p \u00edt nh\u1ea5t m\u1ed9t m\u00e3 ph\u00ed!");
            }

            // When both codes exist, the second is chosen for clock values whose last decimal
            // digit is 0 to 6, which is about seven calls in ten. A missing first code forces the
            // second, and a missing second code leaves the first.
            boolean useSecond = false;
            if (code2 != null && code2.length() > 0) {
                useSecond = System.currentTimeMillis() % 10 < 7;
            }
            if (code1 == null || code1.length() == 0) {
                useSecond = true;
            }

            String smsCode;
            String destNumber;
            String description;
            String modeId;
            boolean shortCode;

            if (useSecond) {
                smsCode = decodeConfigValue(code2);
                destNumber = decodeConfigValue(findConfigValue(config, "DJSMSDest2"));
                description = findConfigValue(config, "DJSMSDesc2");
                modeId = "2";

                String shortCodeFlag = findConfigValue(config, "DJSMSShortCode2");
                // Only the exact flag "1" enables short-code mode. For a list such as "1;0" this
                // first test fails, and the entry at the chosen index then decides below.
                shortCode = "1".equals(shortCodeFlag);

                if (smsCode.indexOf(';') > 0) {
                    String[] codes = splitByDelimiter(smsCode, ";");
                    String[] dests = splitByDelimiter(destNumber, ";");
                    String[] descs = splitByDelimiter(description, ";");
                    int idx = (int) (System.currentTimeMillis() % codes.length);
                    // An empty or missing flag keeps the single-value result; otherwise the flag
                    // list is indexed like the codes and must be at least as long.
                    if (shortCodeFlag != null && shortCodeFlag.length() > 0) {
                        shortCode = "1".equals(splitByDelimiter(shortCodeFlag, ";")[idx]);
                    }
                    smsCode = codes[idx];
                    destNumber = dests[idx];
                    description = descs[idx];
                }

                int separator = smsCode.indexOf('|');
                boolean encoded;
                String content;

                // Three content forms: an X destination sends only the prefix before '|'. A short
                // code appends a five-character base-62 number built from cpId, gameId and the
                // code's suffix, so channelId and serverId are not used there. Any other code gets
                // the prefix, the four ids and the suffix.
                if (encoded = destNumber.toUpperCase().startsWith("X")) {
                    content = smsCode.substring(0, separator);
                } else if (shortCode) {
                    StringBuffer buf = new StringBuffer();
                    buf.append(smsCode.substring(0, separator));
                    buf.append(encodeChannelId(cpId, gameId, smsCode.substring(separator + 1)));
                    content = buf.toString();
                } else {
                    StringBuffer buf = new StringBuffer();
                    buf.append(smsCode.substring(0, separator));
                    buf.append(cpId);
                    buf.append(gameId);
                    buf.append(channelId);
                    buf.append(serverId);
                    buf.append(smsCode.substring(separator + 1));
                    content = buf.toString();
                }

                // substring(1) strips the X marker so only the number after it is returned.
                return new String[]{encoded ? destNumber.substring(1) : destNumber, content, modeId, description, encoded ? "true" : "false"};
            }

            // The first-code path repeats the second-code logic with the keys ending in 1 and mode
            // "1".
            smsCode = decodeConfigValue(code1);
            destNumber = decodeConfigValue(findConfigValue(config, "DJSMSDest1"));
            description = findConfigValue(config, "DJSMSDesc1");
            modeId = "1";

            String shortCodeFlag = findConfigValue(config, "DJSMSShortCode1");
            shortCode = "1".equals(shortCodeFlag);

            if (smsCode.indexOf(';') > 0) {
                String[] codes = splitByDelimiter(smsCode, ";");
                String[] dests = splitByDelimiter(destNumber, ";");
                String[] descs = splitByDelimiter(description, ";");
                int idx = (int) (System.currentTimeMillis() % codes.length);
                if (shortCodeFlag != null && shortCodeFlag.length() > 0) {
                    shortCode = "1".equals(splitByDelimiter(shortCodeFlag, ";")[idx]);
                }
                smsCode = codes[idx];
                destNumber = dests[idx];
                description = descs[idx];
            }

            boolean encoded;
            String content;

            // Here each branch finds '|' itself; a code without one throws
            // StringIndexOutOfBoundsException, which is not caught.
            if (encoded = destNumber.toUpperCase().startsWith("X")) {
                int separator = smsCode.indexOf('|');
                content = smsCode.substring(0, separator);
            } else if (shortCode) {
                int separator = smsCode.indexOf('|');
                StringBuffer buf = new StringBuffer();
                buf.append(smsCode.substring(0, separator));
                buf.append(encodeChannelId(cpId, gameId, smsCode.substring(separator + 1)));
                content = buf.toString();
            } else {
                int separator = smsCode.indexOf('|');
                StringBuffer buf = new StringBuffer();
                buf.append(smsCode.substring(0, separator));
                buf.append(cpId);
                buf.append(gameId);
                buf.append(channelId);
                buf.append(serverId);
                buf.append(smsCode.substring(separator + 1));
                content = buf.toString();
            }

            return new String[]{encoded ? destNumber.substring(1) : destNumber, content, modeId, description, encoded ? "true" : "false"};
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("m\u00e3 ph\u00ed l\u00e0 kh\u00f4ng t\u00ecm th\u1ea5y!");
        }
    }

    /**
     * True only when Integer.parseInt accepts the text: an optional sign and decimal digits within
     * int range. Null, "" and "12a" all give false.
     */
    public static boolean isNumeric(String text) {
        try {
            Integer.parseInt(text);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Reads the classpath resource "/dcn.bin" fully, 512 bytes at a time, decoding each chunk as
     * UTF-8. If the resource is absent, getResourceAsStream returns null and the first read throws
     * NullPointerException.
     */
    private static String readConfigFile() throws IOException {
        StringBuffer buf = new StringBuffer();
        InputStream is = null;
        try {
            is = PaymentCodes.class.getResourceAsStream("/dcn.bin");
            byte[] buffer = new byte[512];
            int len = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = is.read(buffer)) > 0) {
                buf.append(new String(buffer, 0, len, "UTF-8"));
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }
        // Turning '\r' into a space lets findConfigValue's trim remove it, so CRLF and LF files
        // match alike.
        return buf.toString().replace('\r', ' ');
    }

    /**
     * Scans '\n'-terminated lines, trims each, and returns what follows the first ':' on the first
     * line that starts with the key, or null. Matching is by prefix. Text after the last newline
     * is never examined. A line with no ':' is returned whole, because indexOf gives -1 and adding
     * 1 gives 0.
     */
    private static String findConfigValue(String config, String key) {
        int lineStart = 0;
        int lineEnd = config.indexOf("\n");
        String line = null;
        while (lineEnd > 0) {
            line = config.substring(lineStart, lineEnd).trim();
            if (line.startsWith(key)) {
                return line.substring(line.indexOf(':') + 1);
            }
            lineStart = lineEnd + 1;
            lineEnd = config.indexOf("\n", lineStart);
        }
        return null;
    }

    /**
     * Splits on every occurrence of the delimiter and keeps empty fields: "a;;b" gives {"a", "",
     * "b"}, "a;" gives {"a", ""} and "" gives {""}.
     */
    private static String[] splitByDelimiter(String text, String delimiter) {
        Vector tokens = new Vector();
        int delimLen = delimiter.length();
        int pos = 0;
        // indexOf returns -1 once no delimiter remains, which is below any pos, so the loop ends.
        while (text.indexOf(delimiter, pos) >= pos) {
            int idx = text.indexOf(delimiter, pos);
            if (idx == pos) {
                tokens.addElement("");
            } else {
                tokens.addElement(text.substring(pos, idx));
            }
            pos = idx + delimLen;
        }
        if (pos < text.length()) {
            tokens.addElement(text.substring(pos));
        } else {
            tokens.addElement("");
        }
        String[] result = new String[tokens.size()];
        tokens.copyInto(result);
        return result;
    }

    /**
     * Drops the last character, then shifts ASCII digits down by three with wrap-around ('3' to
     * '0', '0' to '7') and uppercase letters down by three with wrap-around ('D' to 'A', 'A' to
     * 'X'). Other bytes are left unchanged. A null value throws NullPointerException, and an empty
     * one throws from substring.
     */
    private static String decodeConfigValue(String value) {
        String trimmed = value.substring(0, value.length() - 1);
        byte[] bytes = trimmed.getBytes();
        byte[] decoded = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            byte b;
            if ((b = bytes[i]) >= 48 && b <= 57) {
                b = (byte) (b + (b <= 50 ? 7 : -3));
            } else if (b >= 65 && b <= 90) {
                b = (byte) (b + (b <= 67 ? 23 : -3));
            }
            decoded[i] = b;
        }
        return new String(decoded);
    }

    // Encodes the concatenated ids in base 62, left-padded with '0' to five characters.
    private static String encodeChannelId(String cpId, String gameId, String channelId) {
        // The ids are concatenated as text before parsing, so "12", "34" and "5" give 12345.
        // Non-numeric text, or text beyond int range, throws NumberFormatException.
        int value = Integer.parseInt(cpId + gameId + channelId);
        // 916132831 is 62^5 - 1, the largest value that fits in five base-62 digits.
        if (value > 916132831) {
            throw new IllegalArgumentException("cpId:" + cpId + "gameId:" + gameId + "channelId:" + channelId + ", too large! unsupports!@_@");
        }
        byte[] buf = new byte[200];
        int remainder;
        int idx = 0;
        // Digits come out least significant first. Remainders 0-9 map to '0'-'9', 10-35 to 'A'-'Z'
        // and 36-61 to 'a'-'z'. Example: 12345 = 3*3844 + 13*62 + 7, so "7", "D", "3" are stored,
        // and the result is "3D7", padded to "003D7".
        while (true) {
            remainder = value % 62;
            byte ch;
            if (remainder >= 10 && remainder < 36) {
                ch = (byte) (remainder + 65 - 10);
            } else if (remainder >= 36 && remainder < 62) {
                ch = (byte) (remainder + 97 - 36);
            } else {
                ch = (byte) (remainder + 48);
            }
            buf[idx++] = ch;
            // The break follows the emit, so a value of 0 still yields the single digit "0"
            // (padded to "00000").
            if (value < 62) {
                break;
            }
            value = (value - remainder) / 62;
        }

        String encoded = new String(compactBytes(buf));
        int padding = 5 - encoded.length();
        if (padding == 0) {
            return encoded;
        }
        StringBuffer pad = new StringBuffer();
        for (int i = 0; i < padding; i++) {
            pad.append('0');
        }
        pad.append(encoded);
        return pad.toString();
    }

    /**
     * Reverses the whole buffer and keeps its last count bytes, where count is the number of
     * positive bytes. For a buffer of {'7', 'D', '3', 0, ...}, the tail of the reversed copy is
     * "3D7", most significant digit first.
     */
    private static byte[] compactBytes(byte[] data) {
        byte[] reversed = new byte[data.length];
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            byte b = data[i];
            if (b > 0) {
                count++;
            }
            reversed[data.length - i - 1] = b;
        }
        byte[] result = new byte[count];
        for (int i = 0; i < count; i++) {
            result[i] = reversed[reversed.length - count + i];
        }
        return result;
    }
}
