package text.json;

import java.io.IOException;

/**
 * A JsonWriter which appends its output to a backing <code>Appendable</code>.
 * <p/>
 * By default a <code>StringBuilder</code> is used; it is also used implicitly by the describe methods.
 * {@link #toString()} will return the writer's result.
 */
public class StringJsonWriter extends JsonWriter {
    private final Appendable output;

    /**
     * Output goes to a fresh StringBuilder, which toString returns.
     */
    public StringJsonWriter() {
        this(new StringBuilder());
    }

    public StringJsonWriter(Appendable output) {
        this.output = output;
    }

    /**
     * Creates a description of the given value.
     *
     * @param value object to describe
     * @return description of the given value
     */
    public static String describe(JsonSerializable value) {
        // Same result as describeToString.
        return describeToString(value);
    }

    public static String describeToString(JsonSerializable value) {
        JsonWriter writer = new StringJsonWriter();
        writer.append(value);
        return writer.toString();
    }

    @Override
    protected void writeChar(char chr) {
        // IOException is rethrown unchecked because writeChar declares no exception. StringBuilder
        // never throws it.
        try {
            output.append(chr);
        } catch (IOException ex) {
            throw new RuntimeException("Could not write description", ex);
        }
    }

    @Override
    protected void writeRaw(String input) {
        // IOException is rethrown unchecked, as in writeChar.
        try {
            output.append(input);
        } catch (IOException ex) {
            throw new RuntimeException("Could not write description", ex);
        }
    }

    @Override
    public String toString() {
        // Returns the backing Appendable's toString, which for a StringBuilder is everything
        // written so far.
        return output.toString();
    }
}
