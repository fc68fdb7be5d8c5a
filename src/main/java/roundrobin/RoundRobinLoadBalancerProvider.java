package roundrobin;

import io.grpc.LoadBalancer;
import io.grpc.LoadBalancerProvider;
import io.grpc.NameResolver;

import java.util.Map;

public final class RoundRobinLoadBalancerProvider extends LoadBalancerProvider {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    // 获取负载均衡器
    @Override
    public LoadBalancer newLoadBalancer(LoadBalancer.Helper helper) {
        return new RoundRobinLoadBalancer(helper);
    }
    // 负载均衡器的名称
    @Override
    public String getPolicyName() {
        return "round_robin";
    }
    //获取优先权
    @Override
    public int getPriority() {
        return 5;
    }
    // 是否可用
    @Override
    public boolean isAvailable() {
        return true;
    }
    //解析负载均衡策略的配置
    @Override
    public NameResolver.ConfigOrError parseLoadBalancingPolicyConfig(
            Map<String, ?> rawConfig) {
        // Takes any supplied config as the same placeholder config, so this policy never takes
        // per-service settings.
        return NameResolver.ConfigOrError.fromConfig("no service config");//不进行服务端负载均衡策略配置
    }
}
