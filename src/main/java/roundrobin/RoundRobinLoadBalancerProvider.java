package roundrobin;

import i2.a1;
import i2.r0_2;
import i2.s0_2;

import java.util.Map;

public final class RoundRobinLoadBalancerProvider extends s0_2 {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    // 获取负载均衡器
    @Override
    public r0_2 a(r0_2.d_2 helper) {
        return new RoundRobinLoadBalancer(helper);
    }
    // 负载均衡器的名称
    @Override
    public String b() {
        return "round_robin";
    }
    //获取优先权
    @Override
    public int c() {
        return 5;
    }
    // 是否可用
    @Override
    public boolean d() {
        return true;
    }
    //解析负载均衡策略的配置
    @Override
    public a1.c_2 e(
            Map<String, ?> rawConfig) {
        // Rejects any supplied config with an error result, so this policy never takes per-service
        // settings.
        return a1.c_2.a("no service config");//不进行服务端负载均衡策略配置
    }
}
