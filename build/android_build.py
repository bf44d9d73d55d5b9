#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for here (run by exec-maven-plugin in generate-sources).

1. Puts the classes of every AAR (classes.jar, libs/*.jar) on the class path: unzipped into target/classes
   (test-only AARs such as androidx.test's into target/test-classes).
2. Links src/main/res with the AARs' res using Debian's aapt v1 against framework-res.apk (API 29), after the
   rewrites that newer AAR res needs for that aapt (see shared notes: build-recipe.md).
3. Writes com.obreren.ai.app.R and one R class per library package, with the ids aapt gave.
4. Writes com/android/tools/test_config.properties, through which Robolectric finds the manifest and the .ap_.
Usage: android_build.py <project dir> <build dir> <framework-res.apk>
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

project, build, framework = sys.argv[1:4]
src_main = os.path.join(project, "src", "main")
classes = os.path.join(build, "classes")
test_classes = os.path.join(build, "test-classes")
aar_root = os.path.join(build, "aar")
lib_res_root = os.path.join(build, "res-libs")
gen_r = os.path.join(build, "generated-sources", "r")
os.makedirs(classes, exist_ok=True)
os.makedirs(test_classes, exist_ok=True)


def unzip_classes(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith(".class") and not name.startswith("META-INF/"):
                z.extract(name, dest)


# 1. AAR classes
for aar in glob.glob(os.path.join(build, "aar-files", "*.aar")):
    dest = os.path.join(aar_root, os.path.basename(aar)[:-4])
    if not os.path.isdir(dest):
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
stamp = os.path.join(build, "aar-classes.stamp")
aars = sorted(d for d in glob.glob(os.path.join(aar_root, "*")) if os.path.isdir(d))
if not os.path.exists(stamp):
    for d in aars:
        for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
            if os.path.exists(jar):
                unzip_classes(jar, classes)
    for aar in glob.glob(os.path.join(build, "test-aar", "*.aar")):
        with zipfile.ZipFile(aar) as z:
            if "classes.jar" in z.namelist():
                tmp = os.path.join(build, "test-aar", os.path.basename(aar) + ".classes.jar")
                with open(tmp, "wb") as f:
                    f.write(z.read("classes.jar"))
                unzip_classes(tmp, test_classes)
    open(stamp, "w").close()

# 2. Library res, rewritten for aapt v1 / API 29
public_attrs = set()
dump = subprocess.run(["aapt", "dump", "resources", framework], capture_output=True, text=True).stdout
for m in re.finditer(r"spec resource 0x01[0-9a-f]+ android:attr/(\w+): flags=0x40000000", dump):
    public_attrs.add(m.group(1))

ANDROID_ATTR = re.compile(r'\s+android:(\w+)="[^"]*"')
QUAL_V = re.compile(r"-v(\d+)$")


def fix_values(text):
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id name=\"([^\"]+)\">[^<]*</id>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    # a framework attr given a format again inside a declare-styleable counts as a second definition
    text = re.sub(r'<attr format="[^"]*" name="(android:\w+)"\s*/>', r'<attr name="\1"/>', text)
    # attributes and style items of the framework that API 29 does not define publicly
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if m.group(1) in public_attrs else "", text)
    text = re.sub(r'\s*<attr name="android:(\w+)"\s*/>',
                  lambda m: m.group(0) if m.group(1) in public_attrs else "", text)
    return text


def fix_xml(text):
    text = ANDROID_ATTR.sub(lambda m: m.group(0) if m.group(1) in public_attrs else "", text)
    return text.replace('"@id/', '"@+id/')


def copy_lib_res(src, dest):
    macros = {}
    for f in glob.glob(os.path.join(src, "values*", "*.xml")):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    for sub in os.listdir(src):
        m = QUAL_V.search(sub)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dest, sub), exist_ok=True)
        for f in os.listdir(os.path.join(src, sub)):
            path = os.path.join(src, sub, f)
            out = os.path.join(dest, sub, f)
            if not f.endswith(".xml"):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            for _ in range(3):
                text = re.sub(r"@macro/(\w+)", lambda mm: macros.get(mm.group(1), mm.group(0)), text)
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
            if sub.startswith("values"):
                text = fix_values(text)
            else:
                text = fix_xml(text)
            open(out, "w", encoding="utf-8").write(text)


def manifest_package(path):
    m = re.search(r'package="([^"]+)"', open(path, encoding="utf-8").read())
    return m.group(1) if m else None


libs = []  # (package, R.txt path)
if os.path.exists(lib_res_root):
    shutil.rmtree(lib_res_root)
for d in aars:
    man = os.path.join(d, "AndroidManifest.xml")
    pkg = manifest_package(man) if os.path.exists(man) else None
    res = os.path.join(d, "res")
    has_res = os.path.isdir(res) and any(os.listdir(res))
    if has_res:
        copy_lib_res(res, os.path.join(lib_res_root, os.path.basename(d)))
    rtxt = os.path.join(d, "R.txt")
    if pkg and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        libs.append((pkg, rtxt))

# Library R classes given as source (androidx/viewpager/R.java, com/rallero/ble/R.java) are compiled as they
# are, and none is generated for their packages. aapt v1 cannot pin the viewpager ids (their attr type is 0x04,
# and aapt v1 needs attr first); no class reads them.
given_r = set()
for rfile in glob.glob(os.path.join(src_main, "java", "**", "R.java"), recursive=True):
    given_r.add(re.search(r"^package ([\w.]+);", open(rfile, encoding="utf-8").read(), re.M).group(1))

# 3. aapt
os.makedirs(gen_r, exist_ok=True)
symbols_dir = os.path.join(build, "r-symbols")
os.makedirs(symbols_dir, exist_ok=True)
manifest = os.path.join(src_main, "AndroidManifest.xml")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
       "-I", framework, "-F", os.path.join(build, "app.ap_"), "-J", gen_r,
       "--output-text-symbols", symbols_dir]
assets = os.path.join(src_main, "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
if os.path.isdir(os.path.join(src_main, "res")):
    cmd += ["-S", os.path.join(src_main, "res")]
for d in sorted(os.listdir(lib_res_root)):
    cmd += ["-S", os.path.join(lib_res_root, d)]
r = subprocess.run(cmd, capture_output=True, text=True)
if r.returncode != 0:
    sys.stderr.write(r.stderr)
    sys.exit("aapt failed")

# 4. library R classes from the merged symbols
merged = {}
for line in open(os.path.join(symbols_dir, "R.txt"), encoding="utf-8"):
    parts = line.split(" ", 3)
    if len(parts) == 4:
        merged[(parts[1], parts[2])] = parts[3].strip()


def parse_rtxt(path):
    entries = []
    for line in open(path, encoding="utf-8"):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            entries.append((parts[0], parts[1], parts[2], parts[3].strip()))
    return entries


app_pkg = manifest_package(manifest)
by_pkg = {}
for pkg, rtxt in libs:
    if pkg in given_r or pkg == app_pkg:
        continue
    by_pkg.setdefault(pkg, []).extend(parse_rtxt(rtxt))
def hex_list(value):
    return [int(x, 16) for x in value.strip("{} ").replace(" ", "").split(",") if x]


for pkg, entries in by_pkg.items():
    types = {}
    styleables = {}
    for kind, typ, name, value in entries:
        if typ == "styleable":
            if kind == "int[]":
                styleables[name] = hex_list(value)
            continue
        types.setdefault(typ, {})[name] = merged.get((typ, name), "0")
    lines = [f"package {pkg};", "", "public final class R {", "    private R() {}"]
    for typ in sorted(set(list(types) + (["styleable"] if styleables else []))):
        lines.append(f"    public static final class {typ} {{")
        if typ != "styleable":
            for name, value in sorted(types[typ].items()):
                lines.append(f"        public static int {name} = {value};")
        else:
            # AAR R.txt files hold placeholder ids: the merged symbols give each styleable's attrs and order.
            # A framework attr that was dropped for API 29 (android:lStar) is put back with its framework id.
            for sty, lib_arr in sorted(styleables.items()):
                merged_arr = hex_list(merged.get(("styleable", sty), "{}"))
                ids = {}
                for kind, t, name, value in entries:
                    if t == "styleable" and kind == "int" and name.startswith(sty + "_") and \
                            not any(name.startswith(o + "_") and len(o) > len(sty) for o in styleables):
                        m = merged.get(("styleable", name))
                        if m is not None and int(m) < len(merged_arr):
                            ids[name] = merged_arr[int(m)]
                        elif int(value) < len(lib_arr) and lib_arr[int(value)]:
                            ids[name] = lib_arr[int(value)]
                arr = sorted(set(merged_arr) | set(ids.values()))
                lines.append(f"        public static int[] {sty} = {{ " + ", ".join(f"0x{v:08x}" for v in arr) + " };")
                for name, v in sorted(ids.items()):
                    lines.append(f"        public static int {name} = {arr.index(v)};")
        lines.append("    }")
    lines.append("}")
    out = os.path.join(gen_r, *pkg.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, "w", encoding="utf-8").write("\n".join(lines) + "\n")

# 5. Robolectric's test config
cfg_dir = os.path.join(test_classes, "com", "android", "tools")
os.makedirs(cfg_dir, exist_ok=True)
with open(os.path.join(cfg_dir, "test_config.properties"), "w") as f:
    f.write(f"android_merged_manifest={manifest}\n")
    f.write(f"android_resource_apk={os.path.join(build, 'app.ap_')}\n")
    f.write(f"android_custom_package={app_pkg}\n")
