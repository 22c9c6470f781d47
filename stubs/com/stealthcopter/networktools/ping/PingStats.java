/* Stand-in for the networktools library: the shortest time of the reachable pings of a run. */
package com.stealthcopter.networktools.ping;

public class PingStats {

    private final float minTimeTaken;

    public PingStats(float minTimeTaken) {
        this.minTimeTaken = minTimeTaken;
    }

    public float getMinTimeTaken() {
        return minTimeTaken;
    }
}
