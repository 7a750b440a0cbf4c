/*
 * Unchecked exception for a missing or unsuccessful network response.
 */
package tm.veriloft.ertir.rest;

public class NetworkErrorException extends IllegalStateException {
    public NetworkErrorException() {
        super("Response is not success or null");
    }
}
