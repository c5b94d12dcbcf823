package app.callbacks;

/**
 * A hit record of the editor's event layer: children holds the hit event, size its type (1..8)
 * and value its index in that type's list.
 */
public final class TrieNode {
    public Object children;
    public int size;
    public int value;

    public TrieNode(int size) {
        this.size = size;
    }
}
