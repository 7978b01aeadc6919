// Stand-in for the Bukkit server API (org.bukkit.block.Sign): the four lines of a sign block.
package org.bukkit.block;

public class Sign {

    private final String[] lines;

    public Sign(String[] lines) {
        this.lines = lines;
    }

    public String[] getLines() {
        return lines;
    }
}
