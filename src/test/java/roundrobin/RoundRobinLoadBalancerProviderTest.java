/*
 * Checks RoundRobinLoadBalancerProvider against the Channel and Connection classes below. Channel
 * creates one Connection per address group and keeps the last state and picker the balancer
 * publishes. Each Connection passes the states reported to it on to the balancer's listener. The
 * main test walks through connecting, ready, failing, empty and changed address lists. A second
 * test checks the provider's name, priority, availability and config parsing.
 */
package roundrobin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.grpc.Attributes;
import io.grpc.ConnectivityState;
import io.grpc.ConnectivityStateInfo;
import io.grpc.EquivalentAddressGroup;
import io.grpc.LoadBalancer;
import io.grpc.ManagedChannel;
import io.grpc.NameResolver;
import io.grpc.Status;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoundRobinLoadBalancerProviderTest {
    private final RoundRobinLoadBalancerProvider provider = new RoundRobinLoadBalancerProvider();

    /** The channel's part: connections that report each state they are given, and the picker in force. */
    private static final class Channel extends LoadBalancer.Helper {
        /**
         * Every connection the balancer asked for, in creation order; the tests reach them by
         * index.
         */
        final List<Connection> connections = new ArrayList<>();
        /**
         * State and picker from the latest updateBalancingState call.
         */
        ConnectivityState state;
        LoadBalancer.SubchannelPicker picker;

        @Override
        public LoadBalancer.Subchannel createSubchannel(LoadBalancer.CreateSubchannelArgs args) {
            // Each connection takes only the first address group of its arguments.
            Connection connection = new Connection(args.getAddresses().get(0));
            connections.add(connection);
            return connection;
        }

        @Override
        public ManagedChannel createOobChannel(EquivalentAddressGroup group, String authority) {
            // Any request for an out-of-band channel throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public void updateBalancingState(ConnectivityState state, LoadBalancer.SubchannelPicker picker) {
            this.state = state;
            this.picker = picker;
        }

        @Override
        public String getAuthority() {
            // The error for an empty address list must name this authority, as the test's status
            // check shows.
            return "game.example:443";
        }

        /**
         * Picks with null arguments. A result with no subchannel, such as while still connecting,
         * gives null; otherwise it gives the connection's first address.
         */
        SocketAddress pick() {
            LoadBalancer.Subchannel picked = picker.pickSubchannel(null).getSubchannel();
            return picked == null ? null : picked.getAddresses().getAddresses().get(0);
        }
    }

    private static final class Connection extends LoadBalancer.Subchannel {
        final EquivalentAddressGroup group;
        LoadBalancer.SubchannelStateListener listener;
        boolean shutDown;

        Connection(EquivalentAddressGroup group) {
            this.group = group;
        }

        @Override
        public void start(LoadBalancer.SubchannelStateListener listener) {
            // The listener must be set here before requestConnection or report runs, because both
            // call it directly.
            this.listener = listener;
        }

        @Override
        public void requestConnection() {
            // Answers each request at once with CONNECTING.
            listener.onSubchannelState(ConnectivityStateInfo.forNonError(ConnectivityState.CONNECTING));
        }

        @Override
        public void shutdown() {
            // Only marks the connection; states it reports later still reach the listener.
            shutDown = true;
        }

        @Override
        public List<EquivalentAddressGroup> getAllAddresses() {
            return List.of(group);
        }

        @Override
        public Attributes getAttributes() {
            return Attributes.EMPTY;
        }

        /**
         * Pushes a state to the balancer the way the channel would.
         */
        void report(ConnectivityStateInfo state) {
            listener.onSubchannelState(state);
        }
    }

    /**
     * Builds one address group per address; with no arguments it gives an empty list.
     */
    private static LoadBalancer.ResolvedAddresses resolved(SocketAddress... addresses) {
        List<EquivalentAddressGroup> groups = new ArrayList<>();
        for (SocketAddress address : addresses) {
            groups.add(new EquivalentAddressGroup(address));
        }
        return LoadBalancer.ResolvedAddresses.newBuilder().setAddresses(groups).build();
    }

    @Test
    public void balancerPicksTheReadyAddressesInTurn() {
        Channel channel = new Channel();
        LoadBalancer balancer = provider.newLoadBalancer(channel);
        SocketAddress first = InetSocketAddress.createUnresolved("a.game.example", 443);
        SocketAddress second = InetSocketAddress.createUnresolved("b.game.example", 443);
        // Two addresses are accepted. Until a connection is ready the state is CONNECTING and
        // there is nothing to pick.
        assertEquals(Status.OK, balancer.acceptResolvedAddresses(resolved(first, second)));
        assertEquals(ConnectivityState.CONNECTING, channel.state);
        assertNull(channel.pick());

        ConnectivityStateInfo ready = ConnectivityStateInfo.forNonError(ConnectivityState.READY);
        channel.connections.get(0).report(ready);
        channel.connections.get(1).report(ready);
        assertEquals(ConnectivityState.READY, channel.state);
        // With both connections ready, picks alternate first, second, first.
        assertEquals(first, channel.pick());
        assertEquals(second, channel.pick());
        assertEquals(first, channel.pick());

        Status refused = Status.UNAVAILABLE.withDescription("refused");
        // After the first connection fails, only the second is picked.
        channel.connections.get(0).report(ConnectivityStateInfo.forTransientFailure(refused));
        assertEquals(second, channel.pick());
        assertEquals(second, channel.pick());
        channel.connections.get(1).report(ConnectivityStateInfo.forTransientFailure(refused));
        assertEquals(ConnectivityState.TRANSIENT_FAILURE, channel.state);
        // With both failed, the picker fails each pick with the failure status.
        assertEquals(refused, channel.picker.pickSubchannel(null).getStatus());

        // An empty address list is refused with UNAVAILABLE naming the authority, and the failure
        // state stays.
        Status none = balancer.acceptResolvedAddresses(resolved());
        assertEquals(Status.Code.UNAVAILABLE, none.getCode());
        assertEquals("no resolved address for game.example:443", none.getDescription());
        assertEquals(ConnectivityState.TRANSIENT_FAILURE, channel.state);

        // The new list replaces both old connections, even the one for the same address, so a
        // third connection is made for second.
        balancer.acceptResolvedAddresses(resolved(second));
        assertTrue(channel.connections.get(0).shutDown && channel.connections.get(1).shutDown);
        // A ready report from a shut-down connection must not make the channel ready.
        channel.connections.get(0).report(ready);
        assertEquals(ConnectivityState.CONNECTING, channel.state);
        channel.connections.get(2).report(ready);
        assertEquals(second, channel.pick());
    }

    @Test
    public void providerIsRoundRobinAvailableAndTakesNoServiceConfig() {
        assertEquals("round_robin", provider.getPolicyName());
        assertEquals(5, provider.getPriority());
        assertTrue(provider.isAvailable());
        // Whatever map is given, the config comes back as the text no service config, with no
        // error.
        NameResolver.ConfigOrError config = provider.parseLoadBalancingPolicyConfig(Map.of("choiceCount", 2));
        assertEquals("no service config", config.getConfig());
        assertNull(config.getError());
    }
}
