package xjm.fenda_android.enty;

/**
 * A radio preset row: channel in kHz (e.g. 98100), name, and whether it is the playing one.
 * Two entries are equal when their channels are, whatever the name and selection.
 */
public class FmEntry {

    private int channel;
    private String name;
    private boolean select;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FmEntry && ((FmEntry) o).channel == channel;
    }

    @Override
    public int hashCode() {
        return channel;
    }
}
