package com.quarinor.tagRun.tag;

/**
 * One player's remaining tag layers. TagManager does the clamping.
 */
public final class TagState {
    private int durability;

    public TagState(int durability) {
        this.durability = durability;
    }

    public int getDurability() {
        return durability;
    }

    public void setDurability(int durability) {
        this.durability = durability;
    }
}
