/*
 * Block categories with fixed ids: FREE is 555, DECORATIONS 0 and BACKGROUNDS 1; getType returns
 * the constant itself to satisfy the generic interface.
 */
package com.cyteRa.Castle.enums;

import com.cyteRa.callbacks.BlockObjectType;

public enum CastleBlockType implements BlockObjectType<CastleBlockType> {

    FREE(555),
    DECORATIONS(0),
    BACKGROUNDS(1),
    ;

    private final int id;

    private CastleBlockType(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public CastleBlockType getType() {
        return this;
    }
}
