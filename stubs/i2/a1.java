package i2;

/**
 * Stand-in for gRPC's status type, here only its config-or-error result (c_2).
 */
public final class a1 {
    private a1() {
    }

    /**
     * A parsed load-balancing config, or the error that refused it.
     */
    public static final class c_2 {
        private final Object config;
        private final String error;

        private c_2(Object config, String error) {
            this.config = config;
            this.error = error;
        }

        public static c_2 a(String error) {
            return new c_2(null, error);
        }

        public Object b() {
            return config;
        }

        public String c() {
            return error;
        }
    }
}
