/*
 * Hands out IdentityCardCompounder.InstanceHolder.INSTANCE, typed as the IdentityCompoundSE
 * interface.
 */
package com.zennevia.readcard.compound;

import com.zennevia.readcard.mamagerse.IdentityCompoundSE;

import app.identity.card.IdentityCardCompounder;

public class IdentityCompoundFactory {
    public static IdentityCompoundSE getIdentityCompoundSE() {
        return IdentityCardCompounder.InstanceHolder.INSTANCE;
    }
}
