package transform;

/**
 * An object that goes back to its pool with recycle(); the pool calls onCleared before handing it
 * out again.
 */
public interface Recyclable {
    void recycle();

    void onCleared();

    void reset();
}
