package text.json;

import java.util.Iterator;

import text.json.iterate.ArrayIterator;
import text.json.iterate.IteratorAdapter;

/**
 * An abstract implementation of JsonAppendable that formats and escapes values,
 * leaving the actual output to subclasses.
 */
public abstract class JsonWriter implements JsonAppendable {

    /**
     * Writes prefix, then the items with separator between them, then suffix. An empty iterator
     * gives prefix plus suffix, e.g. "[]".
     */
    private JsonAppendable writeIterable(final String prefix, final String separator, final String suffix, Iterator<? extends JsonSerializable> iter) {
        writeRaw(prefix);
        boolean any = false;
        while (iter.hasNext()) {
            if (any)
                writeRaw(separator);
            append(iter.next());
            any = true;
        }
        writeRaw(suffix);
        return this;
    }

    /**
     * Wraps iter in an IteratorAdapter so writeIterable can take it.
     */
    private <T> JsonAppendable writeIterator(final String prefix, final String separator, final String suffix, Iterator<T> iter) {
        return writeIterable(prefix, separator, suffix, new IteratorAdapter<>(iter));
    }

    /**
     * Returns a safe string representation of the given object.
     *
     * @param value value whose string representation should be returned
     * @return string representation of the given object
     */
    private String safeString(Object value) {
        // A null value gives "null". If toString throws, the class name and hex hash code are
        // written instead.
        try {
            return String.valueOf(value);
        } catch (Exception ex) {
            return value.getClass().getName() + "@" + Integer.toHexString(value.hashCode());
        }
    }

    /**
     * Writes a single character to the output, escaping as necessary.
     *
     * @param chr character to write
     */
    private void writeEscapedChar(char chr) {
        // Only the double quote, newline, carriage return and tab are escaped. Every other char is
        // written unchanged.
        switch (chr) {
            case '\"':
                writeRaw("\\\"");
                break;
            case '\n':
                writeRaw("\\n");
                break;
            case '\r':
                writeRaw("\\r");
                break;
            case '\t':
                writeRaw("\\t");
                break;
            default:
                writeChar(chr);
        }
    }

    /**
     * Dumps a string to the backing output, escaping as necessary.
     *
     * @param input string to write
     */
    private void writeQuotedString(String input) {
        writeChar('"');
        for (int i = 0; i < input.length(); i++)
            writeEscapedChar(input.charAt(i));
        writeChar('"');
    }

    /**
     * Should be implemented to write the character to the backing output.
     *
     * @param chr character to write out
     */
    protected abstract void writeChar(char chr);

    /**
     * Should be implemented to write the string to the backing output.
     *
     * @param input string to write out
     */
    protected abstract void writeRaw(String input);

    @Override
    public JsonAppendable appendRaw(String input) {
        writeRaw(input);
        return this;
    }

    @Override
    public JsonAppendable appendValue(Object value) {
        // Only null, String and Character give JSON-style output. Short, Long and Float are
        // written in angle brackets with a type letter, e.g. 5L gives <5L> and 2.5f gives <2.5F>.
        // Other non-array objects are written bare in brackets, e.g. 7 gives <7>.
        if (value == null) {
            writeRaw("null");
        } else if (value instanceof String) {
            writeQuotedString((String) value);
        } else if (value instanceof Character) {
            // A char is written as a one-character quoted string.
            writeChar('"');
            writeEscapedChar((Character) value);
            writeChar('"');
        } else if (value instanceof Short) {
            writeChar('<');
            writeRaw(safeString(value));
            writeRaw("s>");
        } else if (value instanceof Long) {
            writeChar('<');
            writeRaw(safeString(value));
            writeRaw("L>");
        } else if (value instanceof Float) {
            writeChar('<');
            writeRaw(safeString(value));
            writeRaw("F>");
        } else if (value.getClass().isArray()) {
            writeIterator("[", ", ", "]", new ArrayIterator(value));
        } else {
            writeChar('<');
            writeRaw(safeString(value));
            writeChar('>');
        }
        return this;
    }

    @Override
    public JsonAppendable append(JsonSerializable serializable) {
        // The value writes itself through this writer. A null argument throws
        // NullPointerException.
        serializable.serialize(this);
        return this;
    }
}
