package text.json.iterate;

import java.util.Iterator;

import text.json.JsonAppendable;
import text.json.JsonSerializable;

/**
 * Presents each item of an iterator as a JsonSerializable that appends the item as a value.
 */
public class IteratorAdapter<T> implements Iterator<JsonSerializable> {
    private final Iterator<T> iterator;

    public IteratorAdapter(final Iterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public JsonSerializable next() {
        final T item = iterator.next();
        return new JsonSerializable() {
            @Override
            public void serialize(JsonAppendable appendable) {
                appendable.appendValue(item);
            }
        };
    }
}
