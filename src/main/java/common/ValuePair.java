/*
 * Both fields are final and set once. Two pairs are equal only if they are the same object, since
 * no equals is defined.
 */
package common;

/**
 * Two values returned together.
 */
public class ValuePair<F, S> {
    public final F first;
    public final S second;

    public ValuePair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
