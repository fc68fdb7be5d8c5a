package i2;

import java.net.SocketAddress;
import java.util.List;

/**
 * Stand-in for gRPC's load balancer: the channel hands it the resolved addresses (a) and asks it
 * for the address of each call (b).
 */
public abstract class r0_2 {
    public abstract void a(List<SocketAddress> addresses);

    public abstract SocketAddress b();

    /**
     * Stand-in for the channel's helper a balancer is created with; it names the channel.
     */
    public interface d_2 {
        String a();
    }
}
