package xjm.fenda_android;

/**
 * Names three play-cycle choices: list, random and single.
 */
public enum  MusicPlayCyclicEnum {
    MusicPlayCyclicList,
    MusicPlayCyclicRandom,
    MusicPlayCyclicSingle
}
