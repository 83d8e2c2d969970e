package xjm.fenda_android;

/**
 * A custom command reply from the speaker, posted on the EventBus: the key masked to the command
 * id (0x84 ... 0x88) and its two values.
 */
public class CustomCommandBean {

    private int key;
    private int value_1;
    private int value_2;

    public CustomCommandBean(int key, int value_1, int value_2) {
        this.key = key;
        this.value_1 = value_1;
        this.value_2 = value_2;
    }

    public int getKey() {
        return key;
    }

    public int getValue_1() {
        return value_1;
    }

    public int getValue_2() {
        return value_2;
    }
}
