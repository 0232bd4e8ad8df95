package com.veltetix.llhb.wifi;

/**
 * wifi 连接流程的一个状态。状态本身不做事：服务与发现页按类型（instanceof）判断下一步。
 */
public interface IState {
}
