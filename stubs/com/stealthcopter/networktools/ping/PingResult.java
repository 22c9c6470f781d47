/* Stand-in for the networktools library: the result of one ping. */
package com.stealthcopter.networktools.ping;

public class PingResult {

    public boolean isReachable;
    public float timeTaken;
}
