// Stand-in for the iterator of Kotlin's FileTreeWalk, handed on to it.
package M2;

import java.io.File;
import java.util.Iterator;

public final class e_2 implements Iterator<File> {
    private final Iterator<File> files;

    public e_2(g_2 walk) {
        this.files = walk.walk.iterator();
    }

    @Override
    public boolean hasNext() {
        return files.hasNext();
    }

    @Override
    public File next() {
        return files.next();
    }
}
