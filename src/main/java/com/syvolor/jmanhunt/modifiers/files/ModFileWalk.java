package com.syvolor.jmanhunt.modifiers.files;

import com.syvolor.jmhvalidator.core.NaturalOrder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Lists the regular files under a mods directory in load order: a pre-order walk, each directory's
 * subdirectories before its own files, both in natural name order. First-wins id handling depends on
 * this order, which is the validator's.
 */
public final class ModFileWalk {

    private ModFileWalk() {
    }

    /** Every regular file under {@code dir}, in load order. Symbolic links to directories are not followed. */
    public static List<Path> walk(Path dir) throws IOException {
        List<Path> files = new ArrayList<>();
        collect(dir, files);
        return files;
    }

    private static void collect(Path dir, List<Path> files) throws IOException {
        List<Path> children;
        // try-with-resources closes the directory handle that Files.list keeps open.
        try (Stream<Path> stream = Files.list(dir)) {
            children = stream.toList();
        }
        List<Path> subdirs = new ArrayList<>();
        List<Path> own = new ArrayList<>();
        for (Path child : children) {
            // A symlink to a directory is neither walked nor listed. isRegularFile follows links,
            // so a symlink to a file is kept.
            if (Files.isDirectory(child, LinkOption.NOFOLLOW_LINKS)) {
                subdirs.add(child);
            } else if (Files.isRegularFile(child)) {
                own.add(child);
            }
        }
        // This is the validator's comparator, so both agree on which of two same-id files comes
        // first.
        Comparator<Path> byName = Comparator.comparing(path -> path.getFileName().toString(), NaturalOrder.comparator());
        subdirs.sort(byName);
        own.sort(byName);
        // Subdirectories go first, so a file in a subfolder wins a duplicate id over one beside
        // it.
        for (Path subdir : subdirs) {
            collect(subdir, files);
        }
        files.addAll(own);
    }
}
