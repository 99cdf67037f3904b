/*
 * Record filter that picks records whose first writeUTF string equals the given name;
 * KeyValueStore uses it to find a key's record.
 */
package app.activate;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordFilter;

public final class NameFilter
    implements RecordFilter {
    NameFilter(String s) {
        name = null;
        name = s;
    }

    /**
     * A record that cannot be read as UTF leaves string null and is rejected rather than throwing.
     * A null name never matches.
     */
    public final boolean matches(byte[] aByte) {
        String string = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(aByte);
        DataInputStream dis = new DataInputStream(bais);
        try {
            string = dis.readUTF();
        } catch (IOException e) {
        }
        if (string != null && string.equals(name)) return true;
        else return false;
    }

    private String name;

}
