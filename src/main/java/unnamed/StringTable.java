package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * One language's strings. The file is UTF-8 text with one string a line, in TextTable order; the
 * two characters \n inside a string break it when drawn.
 */
public final class StringTable {
    private String[] strings;

    public StringTable(String path) {
        this.strings = readLines(path);
    }

    public String getString(int index) {
        return this.strings[index];
    }

    /**
     * Reads a UTF-8 resource as lines. A final line break adds no empty line. A missing or
     * unreadable resource gives no lines.
     */
    static String[] readLines(String path) {
        String text;
        try {
            InputStream is = "".getClass().getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = is.read()) != -1) {
                bytes.write(b);
            }
            is.close();
            // Decoding waits until all bytes are in, so no UTF-8 character is split between reads.
            text = new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            System.out.println(e);
            return new String[0];
        }
        Vector lines = new Vector();
        int start = 0;
        // The loop ends at the text's end, so a final line break adds nothing. An empty line
        // between two others is kept: "a\n\nb" gives "a", "" and "b".
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(start, end);
            // Files with CRLF breaks lose the \r of each line.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * The whole numbers of a line, separated by spaces.
     */
    static int[] parseInts(String line) {
        Vector numbers = new Vector();
        int start = 0;
        while (start < line.length()) {
            int end = line.indexOf(' ', start);
            if (end == -1) {
                end = line.length();
            }
            // Runs of spaces give no empty numbers: " 3  4 " is {3, 4}. Anything else, a tab
            // included, reaches parseInt, which throws NumberFormatException.
            if (end > start) {
                numbers.addElement(line.substring(start, end));
            }
            start = end + 1;
        }
        int[] result = new int[numbers.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.parseInt((String) numbers.elementAt(i));
        }
        return result;
    }
}
