/*
 * Compound callbacks: a start signal, the card on success, or the cause on failure.
 */
package com.zennevia.readcard.compound.listener;

import com.zennevia.readcard.compound.entity.IdentityCard;

/**
 * Progress of one card-picture compound.
 */
public interface CompoundListener {
    void onStart();

    void onSuccess(IdentityCard identityCard);

    void onFailed(Throwable throwable);
}
