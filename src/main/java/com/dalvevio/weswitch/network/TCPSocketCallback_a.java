package com.dalvevio.weswitch.network;

import java.util.ArrayList;

/**
 * TCP接口回调函数
 */
public interface TCPSocketCallback_a {
    /**
     * TCP断开连接
     */
    static final int TCP_DISCONNECTED = 0;
    /**
     * TCP已连接
     */
    static final int TCP_CONNECTED = 1;
    /**
     * 收到来自TCP服务器的数据
     */
    static final int TCP_DATA = 2;

    /**
     * TCP连接回调函数
     */
    void tcp_connected();

    /**
     * TCP断开连接回调函数
     */
    void tcp_disconnect();

    /**
     * 从TCP服务器收到数据执行函数
     *
     * @param data        待执行的数据
     * @param isShortCmd  是否是短命令
     * @param mListUser   当前添加的用户
     * @param mListTiming 当前添加的定时
     */
    void tcp_receive(byte[] data, boolean isShortCmd, ArrayList<RemoteUser> mListUser, ArrayList<TimeList> mListTiming);
}
