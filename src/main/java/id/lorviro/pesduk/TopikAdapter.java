/*
 * Declares a public class with no fields or methods of its own.
 */
package id.lorviro.pesduk;

public class TopikAdapter {
}
