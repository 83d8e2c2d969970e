package com.actions.ibluz.factory;

/**
 * The byte stream to the speaker. read() gives an unsigned byte and throws at the end of the
 * stream; read(b, off, len) fills the whole range; readShort() is big-endian.
 */
public interface IBluzIO {
    int read() throws Exception;

    int read(byte[] b, int off, int len) throws Exception;

    short readShort() throws Exception;

    void write(byte[] b) throws Exception;

    void flush() throws Exception;
}
