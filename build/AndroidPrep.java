/*
 * Does one pass in main: unpacks the AARs named in two list files, runs aapt once over the app's
 * and the main AARs' resources, then writes each library's R from its own R.txt with the ids aapt
 * assigned. Unpacked folders under aar persist between runs, so each AAR is extracted once, but
 * its jars are unzipped into the classes folder on every run. In each library R, aapt's id wins,
 * and a library's own value stays only for names aapt did not emit.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven before compiling: what the Android Gradle plugin would do, for this
 * Maven build. Unpacks the AARs that Maven resolved (their classes go to target/classes, or to
 * target/test-classes for test-only ones), links the app's and the AARs' resources with Debian's
 * aapt into R.java and target/app-resources.ap_, and writes each library's R class with the
 * app's final ids. Usage: java build/AndroidPrep.java <basedir> <target>
 */
public class AndroidPrep {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the project root holding src/main, and args[1] is the build output folder.
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        List<Path> main = aars(target.resolve("aars-main.txt"));
        List<Path> test = aars(target.resolve("aars-test.txt"));
        // Paths are compared as written, and an AAR listed in both files is unpacked once, as a
        // main one.
        test.removeAll(main);
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libraries = new TreeMap<>();
        for (Path aar : main) {
            Path dir = unpack(aar, target.resolve("aar"), target.resolve("classes"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                // Edits the unpacked copy in place before aapt reads it, and a second run finds
                // nothing left to change.
                fixIds(res);
                resDirs.add(res);
            }
            Path rtxt = dir.resolve("R.txt");
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                String pkg = packageOf(dir.resolve("AndroidManifest.xml"));
                // A manifest with no package attribute gets no R class, and when two AARs share a
                // package the first in list order keeps its R.txt.
                if (pkg != null) libraries.merge(pkg, rtxt, (a, b) -> a);
            }
        }
        // Test-only AARs give classes only, so their resources are neither linked nor given an R.
        for (Path aar : test) unpack(aar, target.resolve("aar"), target.resolve("test-classes"));

        Path out = target.resolve("generated-sources/aapt");
        Files.createDirectories(out);
        // -m creates package folders under -J for R.java, -f overwrites old outputs, and
        // --auto-add-overlay lets AAR folders add resources absent from src/main/res.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString());
        }
        cmd.addAll(List.of("-J", out.toString(), "--output-text-symbols", out.toString(),
                "-F", target.resolve("app-resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit stops the build before any library R is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> ids = new HashMap<>();
        // Each line holds type, resource type, name and value; e.g. 'int string title 0x7f0b0001'
        // maps 'string title' to 0x7f0b0001, and the limit of 4 keeps an int[] brace list whole.
        for (String line : Files.readAllLines(out.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            ids.put(f[1] + " " + f[2], f[3]);
        }
        String appPkg = packageOf(base.resolve("src/main/AndroidManifest.xml"));
        for (Map.Entry<String, Path> lib : libraries.entrySet()) {
            if (lib.getKey().equals(appPkg)) continue;
            writeR(lib.getKey(), lib.getValue(), ids, out);
        }
    }

    /**
     * Entries are joined by the platform path separator, and a missing file or blank entries add
     * nothing.
     */
    static List<Path> aars(Path list) throws IOException {
        List<Path> result = new ArrayList<>();
        if (!Files.exists(list)) return result;
        for (String s : Files.readString(list).trim().split(File.pathSeparator))
            if (!s.isBlank()) result.add(Paths.get(s));
        return result;
    }

    static Path unpack(Path aar, Path aarRoot, Path classes) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = aarRoot.resolve(name);
        // .done is created only after a full unzip, so an interrupted extraction is redone on the
        // next run.
        if (!Files.exists(dir.resolve(".done"))) {
            unzip(Files.newInputStream(aar), dir);
            Files.createFile(dir.resolve(".done"));
        }
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (var s = Files.list(dir.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
        // Runs on every call, so a cleaned classes folder is refilled, and a same-named class from
        // a later jar overwrites an earlier one.
        for (Path jar : jars) unzip(Files.newInputStream(jar), classes);
        return dir;
    }

    static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().startsWith("META-INF/") && e.getName().endsWith(".SF")) continue;
                Path f = dest.resolve(e.getName()).normalize();
                if (!f.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                Files.createDirectories(f.getParent());
                Files.copy(zip, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt v1 reads ids only in the long form. */
    static void fixIds(Path res) throws IOException {
        try (var s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                if (!f.getParent().getFileName().toString().startsWith("values")) continue;
                String text = Files.readString(f);
                // e.g. <id name="x"/> becomes <item type="id" name="x"/>, while id tags with other
                // attributes or a body are left untouched.
                String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                if (!fixed.equals(text)) Files.writeString(f, fixed);
            }
        }
    }

    static String packageOf(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static void writeR(String pkg, Path rtxt, Map<String, String> ids, Path out) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            // aapt's id for the same type and name replaces the library's; e.g. R.txt 'int id
            // title 0x7f0a0001' with aapt's 'id title' 0x7f080012 writes 'public static int title
            // = 0x7f080012;' in class id.
            String value = ids.getOrDefault(f[1] + " " + f[2], f[3]);
            // Fields are grouped by resource type into one nested class each, and int[] values get
            // 'new int[]' before their brace list.
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                .append("    public static ").append(f[0].equals("int[]") ? "int[] " : "int ")
                .append(f[2]).append(" = ").append(f[0].equals("int[]") ? "new int[]" : "").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, body) -> src.append("  public static final class ").append(type).append(" {\n").append(body).append("  }\n"));
        src.append("}\n");
        Path file = out.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src);
    }
}
