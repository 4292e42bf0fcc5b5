package text.json;

/**
 * An object that writes itself to a JsonAppendable.
 */
public interface JsonSerializable {
    void serialize(JsonAppendable appendable);
}
