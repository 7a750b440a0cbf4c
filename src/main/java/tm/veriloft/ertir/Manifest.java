/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package tm.veriloft.ertir;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "tm.veriloft.ertir.permission.C2D_MESSAGE";
    }
}
