package text.json;

/**
 * Receives raw text, values and serializable objects; each call returns this appendable.
 */
public interface JsonAppendable {
    JsonAppendable appendRaw(String input);

    JsonAppendable appendValue(Object value);

    JsonAppendable append(JsonSerializable serializable);
}
