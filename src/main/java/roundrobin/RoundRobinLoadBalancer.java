package roundrobin;

import i2.r0_2;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Picks the resolved addresses in turn, one per call.
 */
final class RoundRobinLoadBalancer extends r0_2 {
    private final r0_2.d_2 helper;
    private volatile List<SocketAddress> addresses = new ArrayList<>();
    private final AtomicInteger next = new AtomicInteger();

    RoundRobinLoadBalancer(r0_2.d_2 helper) {
        this.helper = helper;
    }

    @Override
    public void a(List<SocketAddress> resolved) {
        addresses = new ArrayList<>(resolved);
    }

    @Override
    public SocketAddress b() {
        List<SocketAddress> current = addresses;
        if (current.isEmpty()) {
            throw new IllegalStateException("no resolved address for " + helper.a());
        }
        return current.get(Math.floorMod(next.getAndIncrement(), current.size()));
    }
}
