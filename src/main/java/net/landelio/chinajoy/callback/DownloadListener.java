/*
 * Reports a download's outcome: success with the result, or fail without details.
 */
package net.landelio.chinajoy.callback;

public interface DownloadListener<T> {
    public void success(T file);
    public void fail();
}
