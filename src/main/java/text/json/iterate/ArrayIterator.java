/*
 * Walks any Java array, primitive or object, element by element through reflection. Primitive
 * elements come back boxed.
 */
package text.json.iterate;

import java.lang.reflect.Array;
import java.util.Iterator;

public class ArrayIterator implements Iterator<Object> {
    private final Object array;
    private int position = 0;

    public ArrayIterator(final Object array) {
        // Anything that is not an array is rejected here. A null argument fails with a
        // NullPointerException at the getClass call.
        if (!array.getClass().isArray())
            throw new IllegalArgumentException("not an array");
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return position < Array.getLength(array);
    }

    @Override
    public Object next() {
        // position is advanced before Array.get reads the element. Past the end, Array.get throws
        // ArrayIndexOutOfBoundsException.
        return Array.get(array, position++);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("cannot remove items from an array");
    }
}
