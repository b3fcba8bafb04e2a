package bz.cyleria.libs.ui.recycler;

/**
 * Holds an index, a value and an id; all fields are final and set once in the constructor.
 */
public class TaggedValue {

    private final int index;
    private final Object value;
    private final long id;

    public TaggedValue(int index, Object value, long id) {
        this.index = index;
        this.value = value;
        this.id = id;
    }

    public final Object getValue() {
        return value;
    }

    public final long getId() {
        return id;
    }

    public final int getIndex() {
        return index;
    }
}
