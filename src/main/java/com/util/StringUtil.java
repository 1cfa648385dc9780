/*
 * Static string helpers: null-safe checks, splitting and replacing, two-digit date formatting,
 * pixel-width word wrapping through a Drawer and Font, UTF-8 conversion, lenient int parsing and
 * hex output. split and wrap collect results in Vectors and turn them into arrays with toArray;
 * wrap breaks long lines at spaces in wrapWords and splits single overlong pieces by width in
 * addWrapped and fitLength.
 */
package com.util;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import com.ui.render.Drawer;
import com.ui.render.Font;

public final class StringUtil {

    private static final LogTag TAG = Log2.newTag(StringUtil.class, -938955025);

    /**
     * One Calendar in the default time zone is shared by every formatDate call.
     */
    private static final java.util.Calendar calendar = java.util.Calendar.getInstance();

    private StringUtil() {
        // only static use
    }

    public static boolean isBlank(final String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean equalsNullSafe(final String a, final String b) {
        if (a == b) {
            return true;
        }
        return a != null && b != null && a.equals(b);
    }

    /**
     * Null input gives null and an empty string gives an empty array. Separators are matched
     * literally, not as a regex: "a,,b" gives a, empty, b without cutBlanks, and a, b with it. A
     * trailing separator adds no empty element, and a whitespace-only input gives an empty array
     * because nextToken treats blank text as exhausted.
     */
    public static String[] split(final String orig, final String sep, final boolean cutBlanks) {
        if (orig == null) {
            return null;
        } else if (orig.length() == 0) {
            return new String[0];
        }
        int index = 0;
        final Vector elements = new Vector();
        while (true) {
            final String element = nextToken(orig, sep, index);
            if (element == null) {
                break;
            }
            // Advancing by the token plus the separator lands just past that separator.
            index += element.length() + sep.length();
            if (!cutBlanks) {
                elements.addElement(element);
            } else {
                final String trimmed = element.trim();
                if (trimmed.length() > 0) {
                    elements.addElement(trimmed);
                }
            }
        }
        return toArray(elements);
    }

    private static String nextToken(final String text, final String sep, final int from) {
        if (isBlank(text) || from >= text.length()) {
            return null;
        }
        final int nextSep = text.indexOf(sep, from);
        final int end = nextSep >= 0 ? nextSep : text.length();
        // Returns null once from reaches the end, and an empty token when a separator sits at
        // from.
        return end == from ? "" : text.substring(from, end);
    }

    /**
     * After each replacement the search goes on after the inserted text; an empty what replaces
     * nothing.
     */
    public static String replaceAll(String text, final String what, final String with) {
        // replaceAll("aaa", "a", "aa") gives "aaaaaa", since each search resumes after the
        // inserted "aa".
        int position = what.length() == 0 ? -1 : text.indexOf(what);
        while (position >= 0) {
            text = text.substring(0, position) + with + text.substring(position + what.length(), text.length());
            position = text.indexOf(what, position + with.length());
        }
        return text;
    }

    private static String[] toArray(final Vector v) {
        final String[] ret = new String[v.size()];
        v.copyInto(ret);
        return ret;
    }

    public static String formatDate(final long dateTime) {
        // MONTH is zero-based, hence the + 1; the result reads month-day-year with month and day
        // padded to two digits by twoDigits.
        calendar.setTime(new java.util.Date(dateTime));
        final int year = calendar.get(java.util.Calendar.YEAR);
        final int month = calendar.get(java.util.Calendar.MONTH) + 1;
        final int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        return twoDigits(month) + "-" + twoDigits(day) + "-" + year;
    }

    private static String twoDigits(final int num) {
        return num < 10 ? "0" + Integer.toString(num) : Integer.toString(num);
    }

    /**
     * Lines no wider than w pass through; wider ones are replaced in place by their wrapped
     * pieces. A w below 10 returns the same array unchanged, and null entries become empty lines.
     */
    public static String[] wrap(final String[] toWrap, final Drawer d, final Font f, final float w) {
        if (w < 10) {
            // give up, etc.
            return toWrap;
        }
        final Vector collect = new Vector();
        for (int i = 0; i < toWrap.length; ++i) {
            final String line = toWrap[i] == null ? "" : toWrap[i];
            if (d.measureText(line, f) > w) {
                // process line, cause it is long
                final Vector wrapped = wrapWords(line, d, f, w);
                for (int j = 0, sz = wrapped.size(); j < sz; ++j) {
                    collect.addElement(wrapped.elementAt(j));
                }
            } else {
                // just append line, because it fits
                collect.addElement(line);
            }
        }
        return toArray(collect);
    }

    private static Vector wrapWords(final String text, final Drawer d, final Font f, final float w) {
        // Blank words are dropped, so runs of spaces become single spaces in wrapped lines, and a
        // line of spaces alone becomes one empty line.
        final String[] words = split(text, " ", true);
        final int num = words.length;
        String aggregate = num > 0 ? words[0] : "";
        final Vector collect = new Vector();
        float sepWidth = d.measureText(" ", f);
        for (int i = 1; i < num; ++i) {
            String nextWord = words[i];
            // Greedy fill: a word joins the current line while line, space and word together
            // measure at most w; otherwise the line is emitted and the word starts the next one.
            final float curWidth = d.measureText(aggregate, f) + d.measureText(nextWord, f) + sepWidth;
            if (curWidth > w) {
                addWrapped(collect, aggregate, d, f, w);
                aggregate = nextWord;
            } else {
                nextWord = aggregate + " " + nextWord;
                aggregate = nextWord;
            }
        }
        addWrapped(collect, aggregate, d, f, w);
        return collect;
    }

    private static void addWrapped(final Vector to, final String line, final Drawer d, final Font f, final float w) {
        // Only pieces wider than w are split, at the length fitLength finds, and both halves are
        // checked again recursively.
        if (d.measureText(line, f) > w) {
            // too large, try rewrapping
            int fit = fitLength(d, f, line, w);
            if (fit < 0) {
                fit = line.length();
            }
            // 0 means the first character alone is wider than w; it then takes a line of its own.
            if (fit == 0) {
                fit = 1;
            }
            if (fit >= line.length()) {
                to.addElement(line);
            } else {
                // split at fit
                addWrapped(to, line.substring(0, fit), d, f, w);
                addWrapped(to, line.substring(fit, line.length()), d, f, w);
            }
        } else {
            to.addElement(line);
        }
    }

    /**
     * Returns one less than the first prefix length that measures wider than w: with 4-pixel
     * characters and w 10, "abcdef" reaches 12 at length 3, so 2 is returned. The full line is
     * never measured, so if no shorter prefix overflows, len comes back and addWrapped keeps the
     * line whole.
     */
    private static int fitLength(final Drawer d, final Font f, final String line, final float w) {
        final int len = line.length();
        for (int i = 0; i < len; ++i) {
            if (d.measureText(line.substring(0, i), f) > w) {
                return i - 1;
            }
        }
        return len;
    }

    public static byte[] toUtf8(final String str) {
        byte[] utf8online = null;
        try {
            utf8online = str.getBytes("UTF-8");
        } catch (final UnsupportedEncodingException e1) {
            utf8online = str.getBytes();
        }
        return utf8online;
    }

    public static String fromUtf8(final byte[] bytes) {
        String str = null;
        try {
            // Null bytes give null.
            str = bytes == null ? null : new String(bytes, "UTF-8");
        } catch (final UnsupportedEncodingException e1) {
            str = new String(bytes);
        }
        return str;
    }

    /**
     * Blank or unparsable input returns defaultValue: "12" gives 12, while "x" and "" give the
     * default.
     */
    public static int parseIntOr(final String str, int defaultValue) {
        if (!isBlank(str)) {
            try {
                defaultValue = Integer.parseInt(str);
            } catch (final NumberFormatException nfe) {
                // NOP
            }
        }
        return defaultValue;
    }

    public static String toHex(final byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        final StringBuffer sb = new StringBuffer();
        for (int i = 0, max = bytes.length; i < max; ++i) {
            // %02X with a Byte argument prints the unsigned value, so (byte) -1 becomes FF and 10
            // becomes 0A.
            sb.append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }
}
