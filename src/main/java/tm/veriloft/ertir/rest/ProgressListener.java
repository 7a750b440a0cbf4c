/*
 * Callback that receives an operation's progress as a percentage.
 */
package tm.veriloft.ertir.rest;

public interface ProgressListener {
    void progress(int percent);
}
