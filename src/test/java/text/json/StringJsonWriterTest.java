/*
 * Checks the text StringJsonWriter.describe builds: strings and chars quoted and escaped, numbers
 * in angle brackets with a type suffix, arrays item by item, and raw text mixed with nested
 * JsonSerializable values.
 */
package text.json;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringJsonWriterTest {
    /**
     * Wraps one value in a JsonSerializable that appends it, so each assertion sees the described
     * form of a single value.
     */
    private static String describe(Object value) {
        return StringJsonWriter.describe(out -> out.appendValue(value));
    }

    @Test
    public void describeQuotesAndEscapesStringsAndChars() {
        assertEquals("\"say \\\"hi\\\"\\n\\tnow\\r\"", describe("say \"hi\"\n\tnow\r"));
        assertEquals("\"x\"", describe('x'));
        assertEquals("\"\\\"\"", describe('"'));
    }

    @Test
    public void describeMarksNumbersByType() {
        assertEquals("<7>", describe(7));
        assertEquals("<5L>", describe(5L));
        assertEquals("<2.5F>", describe(2.5f));
        // Ints carry no suffix, while long, float and short add L, F and s, as in <5L>.
        assertEquals("<3s>", describe((short) 3));
    }

    @Test
    public void describeWritesArraysItemByItemAndNull() {
        assertEquals("null", describe(null));
        // A null inside an array is written as null, and a nested primitive array is described in
        // place.
        assertEquals("[\"a\", <1>, null, [<2L>]]", describe(new Object[]{"a", 1, null, new long[]{2L}}));
        assertEquals("[]", describe(new int[0]));
    }

    @Test
    public void serializableComposesRawTextValuesAndNestedSerializables() {
        JsonSerializable inner = out -> out.appendValue('c');
        assertEquals("{\"k\": \"c\"}",
                StringJsonWriter.describe(out -> out.appendRaw("{").appendValue("k").appendRaw(": ").append(inner).appendRaw("}")));
    }
}
