package bz.cyleria.libs.ui.recycler;

/**
 * Holds an index, a value and a timestamp; all fields are final and set once in the constructor.
 */
public class TaggedValue {

    private final int index;
    private final Object value;
    private final long timestamp;

    public TaggedValue(int index, Object value, long timestamp) {
        this.index = index;
        this.value = value;
        this.timestamp = timestamp;
    }

    public final Object getValue() {
        return value;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final int getIndex() {
        return index;
    }
}
