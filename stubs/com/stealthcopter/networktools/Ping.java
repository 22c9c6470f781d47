/* Stand-in for the networktools library: pings a host with java.net.InetAddress.isReachable. */
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Ping {

    public interface PingListener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }

    private final String address;
    private int timeOutMillis = 1000;
    private int times = 1;

    private Ping(String address) {
        this.address = address;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    public Ping setTimes(int times) {
        this.times = times;
        return this;
    }

    public PingResult doPing() throws UnknownHostException {
        InetAddress host = InetAddress.getByName(address);
        PingResult result = new PingResult();
        long start = System.nanoTime();
        try {
            result.isReachable = host.isReachable(timeOutMillis);
        } catch (IOException e) {
            result.isReachable = false;
        }
        result.timeTaken = (System.nanoTime() - start) / 1e6f;
        return result;
    }

    public Ping doPing(final PingListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                float min = Float.NaN;
                try {
                    // With times set to 0, this loop pings nothing and finishes at once with NaN,
                    // while the networktools library treats 0 as pinging continuously.
                    for (int i = 0; i < times; i++) {
                        PingResult result = doPing();
                        listener.onResult(result);
                        if (result.isReachable && (Float.isNaN(min) || result.timeTaken < min)) {
                            min = result.timeTaken;
                        }
                    }
                } catch (UnknownHostException e) {
                    listener.onError(e);
                    return;
                }
                listener.onFinished(new PingStats(min));
            }
        }).start();
        return this;
    }
}
