/*
 * Immutable outcome of a compound: a result code, a message and, when there is one, the card.
 * Nothing is checked or copied.
 */
package com.zennevia.readcard.compound.entity;

public class CompoundResult {
    private final int code;
    private final String msg;
    private final IdentityCard identityCard;

    private CompoundResult(int code, String msg, IdentityCard identityCard) {
        this.code = code;
        this.msg = msg;
        this.identityCard = identityCard;
    }

    /**
     * Leaves the card null, so getIdentityCard returns null for results built this way.
     */
    public static CompoundResult build(int code, String msg) {
        return new CompoundResult(code, msg, null);
    }

    public static CompoundResult build(int code, String msg, IdentityCard identityCard) {
        return new CompoundResult(code, msg, identityCard);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public IdentityCard getIdentityCard() {
        return identityCard;
    }
}
