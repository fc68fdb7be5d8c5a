package i2;

import java.util.Map;

/**
 * Stand-in for gRPC's load-balancer provider: creates balancers (a), and gives its policy name (b),
 * priority (c), availability (d) and its reading of a service config (e).
 */
public abstract class s0_2 {
    public abstract r0_2 a(r0_2.d_2 helper);

    public abstract String b();

    public abstract int c();

    public abstract boolean d();

    public abstract a1.c_2 e(Map<String, ?> rawConfig);
}
