package roundrobin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import i2.a1;
import i2.r0_2;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;
import java.util.Map;

public class RoundRobinLoadBalancerProviderTest {
    private final RoundRobinLoadBalancerProvider provider = new RoundRobinLoadBalancerProvider();

    @Test
    public void balancerPicksTheAddressesInTurn() {
        r0_2 balancer = provider.a(() -> "game.example:443");
        SocketAddress first = InetSocketAddress.createUnresolved("10.0.0.1", 443);
        SocketAddress second = InetSocketAddress.createUnresolved("10.0.0.2", 443);
        balancer.a(List.of(first, second));
        assertEquals(first, balancer.b());
        assertEquals(second, balancer.b());
        assertEquals(first, balancer.b());

        balancer.a(List.of(second));
        assertEquals(second, balancer.b());
        balancer.a(List.of());
        assertThrows(IllegalStateException.class, balancer::b);
    }

    @Test
    public void providerIsRoundRobinAvailableAndRefusesServiceConfig() {
        assertEquals("round_robin", provider.b());
        assertEquals(5, provider.c());
        assertTrue(provider.d());
        a1.c_2 config = provider.e(Map.of("choiceCount", 2));
        assertEquals("no service config", config.c());
        assertNull(config.b());
    }
}
