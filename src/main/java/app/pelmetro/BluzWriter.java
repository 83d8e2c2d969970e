/*
 * Thin blocking wrapper around an IBluzIO. writeBytes flushes, writes and flushes again on the
 * caller's thread, and the first write failure disables every later write. readBytes fills a
 * buffer one byte at a time.
 */
package app.pelmetro;

import com.actions.ibluz.factory.IBluzIO;

public class BluzWriter {
    private boolean active;
    private IBluzIO io;

    public BluzWriter(IBluzIO bluzIO) {
        this.io = null;
        this.active = true;
        this.io = bluzIO;
    }

    private void handleError(Exception ex) {
        ex.printStackTrace();
        this.active = false;
    }

    /**
     * b.length must be at least len. Exceptions here propagate to the caller and do not disable
     * the writer.
     */
    public void readBytes(byte[] b, int len) throws Exception {
        for (int i = 0; i < len; i++) {
            b[i] = (byte)this.io.read();
        }
    }

    public void writeBytes(byte[] b) {
        if (this.active) {
            try {
                this.io.flush();
                this.io.write(b);
                this.io.flush();
            } catch (Exception ex) {
                handleError(ex);
            }
        }
    }
}
