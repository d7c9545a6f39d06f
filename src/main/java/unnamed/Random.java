/*
 * Static helpers shared by the loaders and screens: classpath streams and images, one shared
 * random source giving non-negative ints and inclusive ranges, and splitting and word-wrapping of
 * text for a given Font.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Resource loading, random numbers and text splitting.
 */
public final class Random {
    public static java.util.Random rng = new java.util.Random();

    /**
     * Opens a resource on the classpath; a missing one throws IOException.
     */
    public static DataInputStream openStream(final String path) throws IOException {
        final InputStream is = Random.class.getResourceAsStream(path);
        // getResourceAsStream gives null for a missing resource. Turning that into an IOException
        // lets callers such as Resource handle every read failure in one catch.
        if (is == null) {
            throw new IOException(path);
        }
        return new DataInputStream(is);
    }

    /**
     * Gives null for a missing image.
     */
    public static Image loadImage(final String path) {
        try {
            return Image.createImage(path);
        }
        catch (IOException ex) {
            return null;
        }
    }

    /**
     * A random int from 0 to Integer.MAX_VALUE, so a remainder of it is never negative.
     */
    public static int randomInt() {
        // The unsigned shift clears the sign bit, which keeps the remainder in randomBetween
        // non-negative.
        return Random.rng.nextInt() >>> 1;
    }

    /**
     * A random int from low to high, both included.
     */
    public static int randomBetween(final int low, final int high) {
        // With low 3 and high 7 the remainder is 0 to 4, giving 3 to 7.
        return low + randomInt() % (high - low + 1);
    }

    /**
     * Splits at each separator, keeping empty pieces.
     */
    public static String[] split(final String text, final String separator) {
        final Vector pieces = new Vector();
        int start = 0;
        int end;
        // Each match ends a piece: splitting a,,b at a comma gives a, an empty piece and b, and
        // text with no separator comes back alone.
        while ((end = text.indexOf(separator, start)) >= 0) {
            pieces.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        pieces.addElement(text.substring(start));
        final String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    /**
     * Breaks text into lines no wider than width: at spaces where it can, inside a word that is
     * wider than a line.
     */
    public static String[] wrap(final Font font, final String text, final int width) {
        final Vector lines = new Vector();
        final StringBuffer line = new StringBuffer();
        final String[] words = split(text.trim(), " ");
        for (int i = 0; i < words.length; ++i) {
            final String word = words[i];
            // Greedy fill: a word joins the current line, with one space, while the result still
            // fits.
            final String joined = line.length() == 0 ? word : line.toString() + ' ' + word;
            if (font.stringWidth(joined) <= width) {
                line.setLength(0);
                line.append(joined);
                continue;
            }
            // A word that does not fit starts a new line and is then added one character at a
            // time, breaking whenever the next character would overflow; a word that fits a whole
            // line stays together.
            if (line.length() > 0) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            for (int k = 0; k < word.length(); ++k) {
                if (line.length() > 0 && font.stringWidth(line.toString() + word.charAt(k)) > width) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                line.append(word.charAt(k));
            }
        }
        // Empty text still yields one empty line.
        if (line.length() > 0 || lines.size() == 0) {
            lines.addElement(line.toString());
        }
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
