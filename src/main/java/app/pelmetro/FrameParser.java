package app.pelmetro;

/**
 * Reads frames off the speaker link and hands each one on.
 */
public interface FrameParser {
    interface MessageListener {
        void dispatchMessage(int what, int arg1, int arg2, byte[] data);
    }
}
