/*
 * Holds fixed network settings and one key string as nested compile-time constants, read by class
 * path such as Constant.PORT.DEVICE_PORT.
 */
package util;

public class Constant {
    public class PORT {
        public static final int SEVICE_PORT = 9955;
        public static final int DEVICE_PORT = 9957;
    }

    public class IP {
        public static final String SEVICE_IP = "203.0.113.1";
        public static final String SEVICEPORT_IP = "cz.device-cloud.example";
        public static final String SEVICE_IP_EN = "203.0.113.2";
        public static final String SEVICEPORT_IP_EN = "gwcz2.device-cloud.example";
    }

    /**
     * The constant holds only the key text "password", not a credential.
     */
    public static class LoginSPKey {
        public static final String PASSWORD = "password";
    }
}
