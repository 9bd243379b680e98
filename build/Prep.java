/*
 * Runs in one pass: a timestamp check, then Maven resolution, unpacking, one aapt run, compiling
 * the generated R sources, and finally the config write. Each stage throws on failure, so the
 * config only gets a fresh timestamp after a complete pass, and the next run compares files
 * against that timestamp. The static merged set is shared by every merge call in the run, so when
 * two libraries contain the same path, the one listed first keeps it.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

// Run by Maven as: java build/Prep.java MAVEN_HOME OFFLINE. Fetches the AndroidX libraries of
// build/androidx.txt, merges their classes into target/, makes and compiles the R classes with aapt,
// and writes Robolectric's test_config.properties.
public class Prep {
  static final Pattern PKG = Pattern.compile("package=\"([^\"]+)\"");

  public static void main(String[] args) throws Exception {
    // Absolute, because these paths are handed to mvn and aapt and written into the config.
    // target/aar holds the generated pom, the copied artifacts and each aar's unpacked resources;
    // target/aar/r receives the R sources aapt generates.
    Path t = Path.of("target").toAbsolutePath(), x = t.resolve("aar"), gen = x.resolve("r");
    Path cfg = t.resolve("test-classes/com/android/tools/test_config.properties");
    // nothing to do when no file of build/ or src/main/ but Kotlin sources changed since the last run
    long last = cfg.toFile().lastModified();
    boolean stale = false;
    for (String d : new String[] {"build", "src/main"})
      try (var s = Files.walk(Path.of(d))) {
        // A missing config has lastModified 0, so the first run is always stale, and >= also
        // counts a file stamped in the same instant. Directories match too, so adding or removing
        // a file, which changes its parent directory's time, triggers a run.
        stale |= s.anyMatch(p -> !p.toString().endsWith(".kt") && p.toFile().lastModified() >= last);
      }
    if (!stale) return;
    List<String[]> libs = new ArrayList<>();
    String deps = "", to = "classes";
    for (String line : Files.readAllLines(Path.of("build/androidx.txt"))) {
      String[] f = line.trim().split("\\s+");
      // A line whose first field is test acts as a section marker, because it is checked before
      // the skip below: every library listed after it goes to test-classes.
      if (f[0].equals("test")) to = "test-classes";
      if (f.length < 3 || f[0].startsWith("#")) continue;
      for (int i = 2; i < f.length; i++) {
        String a = f[i].replace(".jar", ""), type = f[i].endsWith(".jar") ? "jar" : "aar";
        // Matches the file name that copy-dependencies writes with prependGroupId, for example the
        // line androidx.a 1.0 b c.jar yields androidx.a.b-1.0.aar and androidx.a.c-1.0.jar.
        libs.add(new String[] {f[0] + "." + a + "-" + f[1] + "." + type, to});
        // The wildcard exclusion drops transitive dependencies, so every needed artifact must be
        // listed itself.
        deps += "<dependency><groupId>" + f[0] + "</groupId><artifactId>" + a + "</artifactId><version>" + f[1]
            + "</version><type>" + type + "</type><exclusions><exclusion><groupId>*</groupId>"
            + "<artifactId>*</artifactId></exclusion></exclusions></dependency>\n";
      }
    }
    Files.createDirectories(gen);
    Files.writeString(x.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId>"
        + "<artifactId>x</artifactId><version>1</version><dependencies>\n" + deps + "</dependencies></project>");
    List<String> mvn = new ArrayList<>(List.of(args[0] + "/bin/mvn", "-q", "-f", x + "/pom.xml",
        "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies", "-Dmdep.prependGroupId"));
    // A second argument of true runs Maven offline, resolving only from the local repository.
    if (args[1].equals("true")) mvn.add("-o");
    run(mvn);

    String manifest = "src/main/AndroidManifest.xml", app = "com.selvotro.sms";
    Matcher m;
    List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest, "-I", "/usr/share/android-framework-res/framework-res.apk",
        "-F", t + "/resources.ap_", "-J", gen.toString()));
    Set<String> pkgs = new TreeSet<>();
    for (String[] lib : libs) {
      Path file = x.resolve("target/dependency/" + lib[0]), out = t.resolve(lib[1]), dir = x.resolve(lib[0]);
      if (lib[0].endsWith(".jar")) {
        merge(Files.newInputStream(file), out);
        continue;
      }
      String pkg = "";
      boolean hasR = false;
      try (ZipFile z = new ZipFile(file.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          InputStream in = z.getInputStream(e);
          if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar")) merge(in, out);
          else if (n.equals("R.txt")) hasR = e.getSize() > 0;
          else if (n.equals("AndroidManifest.xml") && (m = PKG.matcher(new String(in.readAllBytes()))).find())
            pkg = m.group(1);
          else if (n.startsWith("res/") && !e.isDirectory()) {
            Path p = dir.resolve(n);
            Files.createDirectories(p.getParent());
            // Binary resources are copied unchanged; XML is rewritten, so <id name="a" /> becomes
            // <item type="id" name="a"/>.
            if (!n.endsWith(".xml")) Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            // aapt 1 lacks aapt2's <id name=".."/>; Debian's framework-res (API 29) lacks android:lStar
            else Files.writeString(p, new String(in.readAllBytes(), "UTF-8")
                .replaceAll("<id name=(\"[^\"]+\")\\s*/>", "<item type=\"id\" name=$1/>")
                .replaceAll("<attr name=\"android:lStar\"\\s*/>|android:lStar=\"[^\"]*\"", ""));
          }
        }
      }
      // Only aars with a non-empty R.txt get their own R class, generated under their manifest
      // package.
      if (hasR) pkgs.add(pkg);
      if (Files.isDirectory(dir.resolve("res"))) aapt.addAll(List.of("-S", dir + "/res"));
    }
    // The manifest given with -M already yields the app's own R, so removing its package avoids
    // generating it twice; the TreeSet keeps the colon-joined list sorted and without duplicates.
    pkgs.remove(app);
    aapt.addAll(List.of("--extra-packages", String.join(":", pkgs)));
    run(aapt);

    List<String> javac = new ArrayList<>(List.of("-d", t + "/classes"));
    Files.walk(gen).filter(p -> p.toString().endsWith(".java")).forEach(p -> javac.add(p.toString()));
    if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0)
      throw new Exception("javac failed");

    // Written last, so a failure at any earlier stage leaves the old timestamp and the next build
    // redoes everything.
    Files.createDirectories(cfg.getParent());
    Files.writeString(cfg, "android_merged_manifest=" + Path.of(manifest).toAbsolutePath()
        + "\nandroid_resource_apk=" + t + "/resources.ap_\nandroid_custom_package=" + app + "\n");
  }

  static Set<Path> merged = new HashSet<>();

  // copies a jar's entries into dir; the first copy of a path wins
  static void merge(InputStream in, Path dir) throws IOException {
    ZipInputStream z = new ZipInputStream(in);
    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
      Path p = dir.resolve(e.getName());
      // merged.add returns false for a path already written in this run, which makes the first
      // copy win; each jar's own MANIFEST.MF is skipped.
      if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF") || !merged.add(p)) continue;
      Files.createDirectories(p.getParent());
      // Copies only the current entry; REPLACE_EXISTING overwrites files left by an earlier run,
      // which the merged set does not track.
      Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static void run(List<String> cmd) throws Exception {
    // inheritIO shows the tool's output in the build log; a non-zero exit aborts the run.
    if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new Exception("failed: " + cmd);
  }
}
