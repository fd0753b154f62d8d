package com.zennevia.readcard.ui;

/**
 * States of the read popup.
 */
public enum ReaderState {
    DEFAULT, READING, READ_ERROR, READ_FAILED, READ_OUT_TIME, NOT_SUPPORT_NFC, READ_SUCCESS
}
