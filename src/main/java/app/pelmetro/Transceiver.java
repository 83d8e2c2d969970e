package app.pelmetro;

/**
 * Sends and receives frames on the speaker link; its MessageListener is FrameParser's.
 */
public interface Transceiver extends FrameParser {
}
