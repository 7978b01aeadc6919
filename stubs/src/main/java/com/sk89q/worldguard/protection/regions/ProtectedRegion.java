// Stand-in for WorldGuard's com.sk89q.worldguard.protection.regions.ProtectedRegion.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldguard.domains.DefaultDomain;

public abstract class ProtectedRegion {

    private final String id;
    private DefaultDomain owners = new DefaultDomain();
    private DefaultDomain members = new DefaultDomain();
    private ProtectedRegion parent;

    /**
     * Takes any ID, unlike WorldGuard, whose constructor throws IllegalArgumentException for an
     * invalid region ID.
     */
    protected ProtectedRegion(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public DefaultDomain getOwners() {
        return owners;
    }

    public void setOwners(DefaultDomain owners) {
        this.owners = owners;
    }

    public DefaultDomain getMembers() {
        return members;
    }

    public void setMembers(DefaultDomain members) {
        this.members = members;
    }

    public ProtectedRegion getParent() {
        return parent;
    }

    public void setParent(ProtectedRegion parent) throws CircularInheritanceException {
        for (ProtectedRegion p = parent; p != null; p = p.getParent()) {
            if (p == this) {
                throw new CircularInheritanceException();
            }
        }
        this.parent = parent;
    }

    public abstract BlockVector getMinimumPoint();

    public abstract BlockVector getMaximumPoint();

    public abstract boolean contains(int x, int y, int z);

    public static class CircularInheritanceException extends Exception {
    }
}
