// Stand-in for WorldGuard's com.sk89q.worldguard.domains.DefaultDomain: the player names of a region's owners or members.
package com.sk89q.worldguard.domains;

import java.util.LinkedHashSet;
import java.util.Set;

public class DefaultDomain {

    private final Set<String> players = new LinkedHashSet<>();

    public void addPlayer(String name) {
        players.add(name);
    }

    public boolean contains(String name) {
        return players.contains(name);
    }

    @Override
    public String toString() {
        return players.toString();
    }
}
