// Stands in for Kotlin's Continuation (the rest of a suspended computation); no member is called.
package Q2;

public interface d_2 {
}
