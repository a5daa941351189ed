/*
 * Part of the local replacements of the social networks (not an SDK class): reads the starting
 * data files (the local users, pages, boards, blogs) that lie beside them on the class path.
 */
package networks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SeedData {

    private SeedData() {
    }

    /** The UTF-8 text of a class path file, by its absolute name. */
    public static String read(String name) {
        try {
            InputStream in = SeedData.class.getResourceAsStream(name);
            if (in == null) {
                throw new IllegalStateException(name + " is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
