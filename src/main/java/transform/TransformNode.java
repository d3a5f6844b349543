package transform;

/**
 * A pooled node of a transformation tree: it knows the node it was derived from, and goes back to
 * its pool with recycle().
 */
public interface TransformNode {
    TransformNode getNodeParent();

    void setParent(TransformNode parent);

    void recycle();

    void onCleared();
}
