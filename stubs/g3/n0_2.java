// Stands in for kotlinx.coroutines' Waiter (a suspended party waiting in a channel); no member is called.
package g3;

public interface n0_2 {
}
