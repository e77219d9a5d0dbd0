// Stand-in for Kotlin's FileTreeWalk, handed on to it: a folder's walk, each child before its parent.
package M2;

import java.io.File;

public final class g_2 {
    public final kotlin.io.FileTreeWalk walk;

    public g_2(File start) {
        this.walk = kotlin.io.FilesKt.walkBottomUp(start);
    }
}
