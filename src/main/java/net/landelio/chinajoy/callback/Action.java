/*
 * Callback with no arguments and no result, run through call().
 */
package net.landelio.chinajoy.callback;

public interface Action {
    public void call();
}
