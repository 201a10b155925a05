// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit.scoreboard;

public interface Team {
    enum Option {
        NAME_TAG_VISIBILITY
    }

    enum OptionStatus {
        ALWAYS,
        NEVER
    }

    String getName();

    void setOption(Option option, OptionStatus status);

    OptionStatus getOption(Option option);

    void addEntry(String entry);

    boolean removeEntry(String entry);

    boolean hasEntry(String entry);
}
