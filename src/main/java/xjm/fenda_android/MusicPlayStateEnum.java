package xjm.fenda_android;

/**
 * Names six player states, from playing and pause through release.
 */
public enum MusicPlayStateEnum {
    MusicPlayStatePlaying,
    MusicPlayStatePause,
    MusicPlayStateNext,
    MusicPlayStatePrevious,
    MusicPlayStatePlayNew,
    MusicPlayStateRelease
}
