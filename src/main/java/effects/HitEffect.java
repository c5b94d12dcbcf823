package effects;

/**
 * One hit effect of the editor preview; EditorView keeps the most recent 80.
 */
public final class HitEffect {
}
