/*
 * A gRPC LoadBalancer that replaces its subchannels on every non-empty address update and records
 * each subchannel's latest connectivity state. Both acceptResolvedAddresses and the per-subchannel
 * state listener end in updateBalancingState, which publishes READY with a rotating picker,
 * TRANSIENT_FAILURE with an error, or CONNECTING. The picker counter is shared across pickers that
 * may run on many threads, so it is atomic.
 */
package roundrobin;

import io.grpc.ConnectivityState;
import io.grpc.ConnectivityStateInfo;
import io.grpc.EquivalentAddressGroup;
import io.grpc.LoadBalancer;
import io.grpc.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Connects to each resolved address group and picks the ready connections in turn, one per call.
 */
final class RoundRobinLoadBalancer extends LoadBalancer {
    private final Helper helper;
    /**
     * LinkedHashMap keeps the resolver's address order, so the ready list and the rotation follow
     * that order.
     */
    private final Map<Subchannel, ConnectivityStateInfo> subchannels = new LinkedHashMap<>();
    /**
     * Shared by every picker built, so the rotation carries on across picker swaps instead of
     * restarting at zero.
     */
    private final AtomicInteger next = new AtomicInteger();

    RoundRobinLoadBalancer(Helper helper) {
        this.helper = helper;
    }

    @Override
    public Status acceptResolvedAddresses(ResolvedAddresses resolvedAddresses) {
        // With no addresses, the current subchannels are kept and the channel goes to
        // TRANSIENT_FAILURE with an UNAVAILABLE status that names the authority.
        if (resolvedAddresses.getAddresses().isEmpty()) {
            Status error = Status.UNAVAILABLE.withDescription("no resolved address for " + helper.getAuthority());
            handleNameResolutionError(error);
            return error;
        }
        // Only closes and forgets the current subchannels; the balancer stays usable, and the loop
        // below refills the map.
        shutdown();
        for (EquivalentAddressGroup group : resolvedAddresses.getAddresses()) {
            final Subchannel subchannel = helper.createSubchannel(
                    CreateSubchannelArgs.newBuilder().setAddresses(group).build());
            // Entered before start so that the listener's containsKey check accepts the very first
            // state.
            subchannels.put(subchannel, ConnectivityStateInfo.forNonError(ConnectivityState.IDLE));
            subchannel.start(state -> onSubchannelState(subchannel, state));
            // A new subchannel does not connect by itself, so the first attempt is requested here.
            subchannel.requestConnection();
        }
        // With every entry still IDLE, this publishes CONNECTING with a no-result picker, so calls
        // wait.
        updateBalancingState();
        return Status.OK;
    }

    private void onSubchannelState(Subchannel subchannel, ConnectivityStateInfo state) {
        // States from subchannels dropped by shutdown are ignored, so a late event cannot re-add
        // them.
        if (!subchannels.containsKey(subchannel)) {
            return;
        }
        subchannels.put(subchannel, state);
        // An IDLE subchannel is asked to reconnect at once, which keeps every address in use.
        if (state.getState() == ConnectivityState.IDLE) {
            subchannel.requestConnection();
        }
        updateBalancingState();
    }

    private void updateBalancingState() {
        // The picker below captures this list, so each picker keeps the ready set as it was when
        // the picker was made.
        final List<Subchannel> ready = new ArrayList<>();
        Status failure = null;
        int failed = 0;
        for (Map.Entry<Subchannel, ConnectivityStateInfo> entry : subchannels.entrySet()) {
            if (entry.getValue().getState() == ConnectivityState.READY) {
                ready.add(entry.getKey());
            } else if (entry.getValue().getState() == ConnectivityState.TRANSIENT_FAILURE) {
                // Only the status of the last failing entry in map order is kept, and it becomes
                // the error given to callers.
                failure = entry.getValue().getStatus();
                failed++;
            }
        }
        if (!ready.isEmpty()) {
            helper.updateBalancingState(ConnectivityState.READY, new SubchannelPicker() {
                @Override
                public PickResult pickSubchannel(PickSubchannelArgs args) {
                    // floorMod keeps the index in range after the int counter wraps to negative.
                    // For example, with 3 ready, a counter of -1 picks index 2, not -1.
                    return PickResult.withSubchannel(ready.get(Math.floorMod(next.getAndIncrement(), ready.size())));
                }
            });
        } else if (failed == subchannels.size()) {
            // Reached only when every subchannel is in TRANSIENT_FAILURE. A mix of failing and
            // connecting subchannels stays CONNECTING.
            handleNameResolutionError(failure);
        } else {
            // withNoResult makes calls wait for the next picker instead of failing.
            helper.updateBalancingState(ConnectivityState.CONNECTING, new FixedResultPicker(PickResult.withNoResult()));
        }
    }

    @Override
    public void handleNameResolutionError(Status error) {
        // Every pick made under this picker fails with the given status.
        helper.updateBalancingState(ConnectivityState.TRANSIENT_FAILURE, new FixedResultPicker(PickResult.withError(error)));
    }

    @Override
    public void shutdown() {
        // Each subchannel is shut down before the map is cleared, so none keeps connecting once it
        // has been forgotten.
        for (Subchannel subchannel : subchannels.keySet()) {
            subchannel.shutdown();
        }
        subchannels.clear();
    }
}
