package transform;

/**
 * A node of a transformation tree: it knows the node it was derived from.
 */
public interface TransformNode {
    TransformNode getNodeParent();

    void setParent(TransformNode parent);
}
