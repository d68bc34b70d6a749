// Build helper run by exec-maven-plugin as a single-file Java program (java AarPrep.java ...).
// 1. extracts every AAR's classes.jar (+ libs/*.jar) into target/classes (test-only AARs into
//    target/test-classes) so javac/kotlinc/surefire see them;
// 2. extracts the AARs' res/, patches what aapt v1 (Android 10) cannot parse;
// 3. runs aapt v1 once for app res + library res -> R.java for app + every library package,
//    and a resource APK (resources.ap_);
// 4. makes one resource APK per flavor (src/flavors/<name>/res overlays the app's values; R is the
//    same for all) and, for each, target/flavors/<name>/cp/com/android/tools/test_config.properties
//    for Robolectric (binary resources); surefire puts one flavor's cp on a test run's classpath.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
    static Map<String, String> opt = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        Path base = Paths.get(opt.getOrDefault("basedir", ".")).toAbsolutePath();
        Path target = base.resolve("target");
        Path work = target.resolve("aar");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path gen = target.resolve("generated-sources/r");
        Path flavorsOut = target.resolve("flavors");
        Path manifest = base.resolve(opt.getOrDefault("manifest", "src/main/AndroidManifest.xml"));
        Path appRes = base.resolve(opt.getOrDefault("res", "src/main/res"));
        Path appAssets = base.resolve(opt.getOrDefault("assets", "src/main/assets"));
        // the flavors' values overlays (src/flavors/<flavor>/res) go before the app's res: first -S wins
        Path flavors = base.resolve(opt.getOrDefault("flavors", "src/flavors"));
        List<String> flavorNames = new ArrayList<>(List.of("default"));
        if (Files.isDirectory(flavors))
            try (Stream<Path> s = Files.list(flavors)) {
                s.filter(d -> Files.isDirectory(d.resolve("res"))).map(d -> d.getFileName().toString()).sorted().forEach(flavorNames::add);
            }
        String aapt = opt.getOrDefault("aapt", "aapt");
        String framework = opt.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");

        List<Path> mainAars = readList(work.resolve("main-aars.txt"));
        List<Path> allAars = readList(work.resolve("all-aars.txt"));
        List<Path> testAars = new ArrayList<>(allAars);
        testAars.removeAll(mainAars);

        // up-to-date check: inputs = aar lists + app res + manifest
        String stamp = mainAars + "|" + testAars + "|" + newest(appRes) + "|" + newest(appAssets) + "|" + flavorNames + newest(flavors) + "|" + newest(manifest) + "|" + newest(base.resolve("build-tools"));
        Path stampFile = work.resolve("stamp");
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(classes.resolve(".aar-classes"))
                && flavorNames.stream().allMatch(f -> Files.exists(flavorsOut.resolve(f + "/resources.ap_")))) {
            System.out.println("[aar-prep] up to date");
            return;
        }

        deleteTree(work.resolve("libs"));
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        List<Path> libDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        List<Path> assetOnly = new ArrayList<>(); // "<aar>/res" paths (absent) of AARs that only ship assets
        for (Path aar : mainAars) {
            Path dir = work.resolve("libs").resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
            unzip(aar, dir, null);
            extractJars(dir, classes);
            Path m = dir.resolve("AndroidManifest.xml");
            if (Files.exists(m)) {
                String pkg = manifestPackage(m);
                if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
            }
            if (Files.isDirectory(dir.resolve("res"))) libDirs.add(dir.resolve("res"));
            else if (Files.isDirectory(dir.resolve("assets"))) assetOnly.add(dir.resolve("res"));
        }
        for (Path aar : testAars) {
            Path dir = work.resolve("libs").resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
            unzip(aar, dir, null);
            extractJars(dir, testClasses);
        }
        Files.writeString(classes.resolve(".aar-classes"), String.valueOf(mainAars));

        patchResources(libDirs);
        Path idsRes = declareReferencedIds(work, appRes, libDirs);
        libDirs.add(idsRes);
        Path fwExt = buildFrameworkExtension(work, aapt);

        // aapt v1: first -S wins, so the app's res go first.
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", framework, "-I", fwExt.toString(),
                "-J", gen.toString()));
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path d : libDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        // assets: the app's first, then every AAR's assets/ (first one wins), merged into one -A dir
        Path assets = work.resolve("assets");
        deleteTree(assets);
        List<Path> assetDirs = new ArrayList<>();
        if (Files.isDirectory(appAssets)) assetDirs.add(appAssets);
        List<Path> withAssets = new ArrayList<>(libDirs);
        withAssets.addAll(assetOnly);
        for (Path d : withAssets) if (Files.isDirectory(d.resolveSibling("assets"))) assetDirs.add(d.resolveSibling("assets"));
        for (Path ad : assetDirs)
            try (Stream<Path> s = Files.walk(ad)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    Path out = assets.resolve(ad.relativize(f).toString());
                    if (Files.exists(out)) continue;
                    Files.createDirectories(out.getParent());
                    Files.copy(f, out);
                }
            }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        String appPkg = manifestPackage(manifest);
        packages.remove(appPkg);
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        deleteTree(flavorsOut);
        Files.deleteIfExists(testClasses.resolve("com/android/tools/test_config.properties"));
        for (String f : flavorNames) {
            // R once (from the default values); overlays change values only, so R ids stay the same
            List<String> c = new ArrayList<>(cmd);
            if (!f.equals("default")) {
                int j = c.indexOf("-J");
                c.subList(j, j + 2).clear();
                c.remove("-m");
                int firstRes = c.indexOf("-S");
                c.addAll(firstRes, List.of("-S", flavors.resolve(f + "/res").toString()));
            }
            Path apk = flavorsOut.resolve(f + "/resources.ap_");
            Files.createDirectories(apk.getParent());
            c.addAll(List.of("-F", apk.toString()));
            run(c, work.resolve("aapt-" + f + ".log"));
            Properties p = new Properties();
            p.setProperty("android_merged_manifest", manifest.toString());
            p.setProperty("android_resource_apk", apk.toString());
            p.setProperty("android_custom_package", appPkg);
            Path tc = flavorsOut.resolve(f + "/cp/com/android/tools/test_config.properties");
            Files.createDirectories(tc.getParent());
            try (Writer w = Files.newBufferedWriter(tc)) { p.store(w, "generated by build-tools/AarPrep.java"); }
        }
        Files.writeString(stampFile, stamp);
        System.out.println("[aar-prep] " + mainAars.size() + " AARs (" + libDirs.size() + " with res), "
                + testAars.size() + " test AARs, R for " + (packages.size() + 1) + " packages, flavors " + flavorNames);
    }

    // ---- aapt v1 compatibility patches for resources written for aapt2 --------------------------
    static void patchResources(List<Path> libDirs) throws IOException {
        // 0. resource dirs for API 30+ (values-v31, color-v31, ...) reference framework resources
        //    that the API-29 framework-res.apk lacks (@android:color/system_neutral1_600, ...): drop them.
        Pattern newApi = Pattern.compile(".*-v(\\d+)$");
        for (Path res : libDirs)
            try (Stream<Path> s = Files.list(res)) {
                for (Path d : s.collect(Collectors.toList())) {
                    Matcher m = newApi.matcher(d.getFileName().toString());
                    if (m.matches() && Integer.parseInt(m.group(1)) >= 30) deleteTree(d);
                }
            }
        // 1. collect <macro> definitions (aapt2-only, used by material 1.8+)
        Map<String, String> macros = new HashMap<>();
        Pattern macroDef = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
        List<Path> files = new ArrayList<>();
        for (Path res : libDirs)
            try (Stream<Path> s = Files.walk(res)) { s.filter(f -> f.toString().endsWith(".xml")).forEach(files::add); }
        for (Path f : files) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = macroDef.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Pattern macroRef = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        Pattern idTag = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
        Pattern styleable = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
        Pattern attr = Pattern.compile("<attr\\s+[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
        for (Path f : files) {
            String s = Files.readString(f), o = s;
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            for (int i = 0; i < 10 && s.contains("@macro/"); i++) // nested macros
                s = macroRef.matcher(s).replaceAll(mr -> Matcher.quoteReplacement(macros.getOrDefault(mr.group(1), mr.group())));
            if (values) {
                s = macroDef.matcher(s).replaceAll("");
                // 2. <id name="x"/> is aapt2 shorthand
                s = idTag.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
                // 5. aapt2 lets a <dimen> hold a fraction ("30%"), aapt v1 wants an explicit format
                s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>",
                        "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                // 3. aapt v1 rejects an attr listed twice in one declare-styleable (constraintlayout)
                s = styleable.matcher(s).replaceAll(sm -> {
                    Set<String> seen = new HashSet<>();
                    String body = attr.matcher(sm.group(2)).replaceAll(am -> {
                        if (!seen.add(am.group(1))) return "";
                        String a = am.group();
                        // 4. re-declaring the format of a framework attr: "already been defined"
                        if (am.group(1).startsWith("android:") && a.endsWith("/>"))
                            a = a.replaceAll("\\sformat=\"[^\"]*\"", "");
                        return Matcher.quoteReplacement(a);
                    });
                    return Matcher.quoteReplacement(sm.group(1) + body + sm.group(3));
                });
            }
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    // aapt2 accepts "@id/x" for an id that no "@+id/x" declares; aapt v1 does not. Declare every
    // referenced id in an extra res dir (added last, so it overrides nothing).
    static Path declareReferencedIds(Path work, Path appRes, List<Path> libDirs) throws IOException {
        Set<String> ids = new TreeSet<>();
        Pattern ref = Pattern.compile("@id/([A-Za-z0-9_.]+)");
        List<Path> dirs = new ArrayList<>(libDirs);
        if (Files.isDirectory(appRes)) dirs.add(appRes);
        for (Path res : dirs)
            try (Stream<Path> s = Files.walk(res)) {
                for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher m = ref.matcher(Files.readString(f));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        Path res = work.resolve("ids/res");
        deleteTree(res.getParent());
        Files.createDirectories(res.resolve("values"));
        StringBuilder sb = new StringBuilder("<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(res.resolve("values/ids.xml"), sb.append("</resources>\n").toString());
        return res;
    }

    // A tiny "android" package (id 0x01) that declares framework attrs newer than the API-29
    // framework-res.apk that Debian ships, at their real IDs (from android-all 35), so that
    // aapt v1 resolves e.g. android:lStar (androidx.core 1.7+) when given as a second -I.
    static final String[][] NEW_FRAMEWORK_ATTRS = {
            {"lStar", "float", "0x01010647"},
    };

    static Path buildFrameworkExtension(Path work, String aapt) throws Exception {
        Path dir = work.resolve("fw-ext");
        Path out = work.resolve("fw-ext.apk");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        StringBuilder sb = new StringBuilder("<resources>\n");
        for (String[] a : NEW_FRAMEWORK_ATTRS) {
            sb.append("  <attr name=\"").append(a[0]).append("\" format=\"").append(a[1]).append("\"/>\n");
            sb.append("  <public type=\"attr\" name=\"").append(a[0]).append("\" id=\"").append(a[2]).append("\"/>\n");
        }
        Files.writeString(dir.resolve("res/values/attrs.xml"), sb.append("</resources>\n").toString());
        run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", out.toString()), work.resolve("fw-ext.log"));
        return out;
    }

    // ---- helpers -------------------------------------------------------------------------------
    static List<Path> readList(Path f) throws IOException {
        if (!Files.exists(f)) return new ArrayList<>();
        String s = Files.readString(f).trim();
        if (s.isEmpty()) return new ArrayList<>();
        return Arrays.stream(s.split(File.pathSeparator)).map(String::trim).filter(x -> x.endsWith(".aar"))
                .map(Paths::get).collect(Collectors.toList());
    }

    static String manifestPackage(Path m) throws IOException {
        Matcher x = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(m));
        return x.find() ? x.group(1) : null;
    }

    static void extractJars(Path aarDir, Path into) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs")))
            try (Stream<Path> s = Files.list(aarDir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        // keep META-INF/*.kotlin_module (kotlinc needs it to see top-level/extension functions,
        // e.g. viewModelScope) and other Java resources; skip manifests, signatures, module-info
        for (Path j : jars) unzip(j, into, n -> !n.equals("module-info.class") && !n.startsWith("META-INF/versions/")
                && !n.equals("META-INF/MANIFEST.MF") && !n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)"));
    }

    interface NameFilter { boolean ok(String name); }

    static void unzip(Path zip, Path into, NameFilter filter) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || (filter != null && !filter.ok(e.getName()))) continue;
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into.normalize())) continue;
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static long newest(Path p) throws IOException {
        if (!Files.exists(p)) return 0;
        try (Stream<Path> s = Files.walk(p)) {
            return s.mapToLong(f -> f.toFile().lastModified()).max().orElse(0);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static void run(List<String> cmd, Path log) throws Exception {
        Files.createDirectories(log.getParent());
        Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        int rc = pr.waitFor();
        List<String> lines = Files.readAllLines(log, StandardCharsets.UTF_8);
        // aapt prints many harmless "ResourceType W" lines about the framework extension
        List<String> shown = lines.stream().filter(l -> !l.contains("ResourceType W") && !l.contains("Package not found for resource #01010"))
                .collect(Collectors.toList());
        if (rc != 0) {
            shown.forEach(System.err::println);
            throw new RuntimeException("command failed (" + rc + "), see " + log + ": " + String.join(" ", cmd));
        }
    }
}
