package com.actions.ibluz.direct;

/**
 * Raw bytes to and from the speaker, without frames.
 */
public interface IBluzDirect {
    void send(byte[] data);

    int fetch(byte[] buffer, int count);
}
