package com.renvozo.schemetransfer;

/**
 * Handles the links of one host; returns whether it took the link.
 */
public interface ISchemeProcessor {

    boolean processUri(boolean fromTransfer, SchemeTransferActivity activity, SchemeEntity entity);
}
