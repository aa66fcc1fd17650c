/*
 * Holds one server entry for the list: a display name, a URL, a rank and a selected flag.
 */
package com.evratia.viettivitonghop;

public final class ServerItem {
    private String name;
    private String url;
    private int rank;
    private boolean selected = false;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final int getRank() {
        return rank;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final boolean isSelected() {
        return selected;
    }

    /**
     * Only ever sets the flag to true; this class has no way to clear it.
     */
    public final void select() {
        this.selected = true;
    }
}
