#!/usr/bin/env python3
"""Does what the Android Gradle plugin would: unpacks the AARs' classes, runs Debian's aapt over the app's and the
libraries' resources (making the resource apk and the R classes), writes Robolectric's test_config.properties, and
copies the sources into target/src-main, leaving out the files listed in left-out.txt."""
import glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
t = sys.argv[1] if len(sys.argv) > 1 else os.path.join(root, "target")
aars, resdir, gen = f"{t}/aars", f"{t}/aar-res", f"{t}/generated-sources/r"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
TEST_AARS = ("androidx.test", "androidx.compose.ui.ui-test")

shutil.rmtree(resdir, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
res_dirs, packages = [], []
for aar in sorted(glob.glob(f"{aars}/*.aar")):
    name = os.path.basename(aar)[:-4]
    dest = f"{t}/test-classes" if name.startswith(TEST_AARS) else f"{t}/classes"
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with z.open(entry) as jar, zipfile.ZipFile(jar) as inner:
                    inner.extractall(dest, [n for n in inner.namelist() if n != "META-INF/MANIFEST.MF"])
        if name.startswith(TEST_AARS):
            continue
        if "R.txt" in z.namelist() and z.read("R.txt").strip():
            packages.append(re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode())
        members = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        if members:
            z.extractall(f"{resdir}/{name}", members)
            res_dirs.append(f"{resdir}/{name}/res")

# aapt v1 rejects aapt2's <id name="x"/> shorthand and the API 31 attribute android:lStar.
for f in glob.glob(f"{resdir}/*/res/values*/*.xml"):
    s = open(f, encoding="utf-8").read()
    n = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', s)
    n = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", n)
    if n != s:
        open(f, "w", encoding="utf-8").write(n)

os.makedirs(gen, exist_ok=True)
extra = f"{root}/build-tools/framework-api31"
subprocess.run(["aapt", "package", "-f", "-x", "-M", f"{extra}/AndroidManifest.xml", "-S", f"{extra}/res",
                "-F", f"{t}/framework-api31.apk"], check=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", f"{root}/src/main/AndroidManifest.xml",
       "-S", f"{root}/src/main/res"]
for d in res_dirs:
    cmd += ["-S", d]
cmd += ["-I", FRAMEWORK, "-I", f"{t}/framework-api31.apk", "-J", gen, "--extra-packages", ":".join(sorted(set(packages))), "-F", f"{t}/resources.ap_"]
subprocess.run(cmd, check=True)

# One copy of each R class: the committed ones stay.
for committed in ("com/solbenor/android/R.java", "androidx/viewpager/R.java"):
    if os.path.exists(f"{root}/src/main/java/{committed}"):
        os.remove(f"{gen}/{committed}")

# Put android:lStar (0x01010647) back into ColorStateListItem at its sorted place.
for f in glob.glob(f"{gen}/**/R.java", recursive=True):
    s = open(f, encoding="utf-8").read()
    m = re.search(r"ColorStateListItem=\{\s*([^}]*)\}", s)
    if not m:
        continue
    ids = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", m.group(1))]
    ids = sorted(ids + [0x01010647])
    pos = ids.index(0x01010647)
    s = s.replace(m.group(0), "ColorStateListItem={\n      " + ", ".join("0x%08x" % i for i in ids) + "\n    }")
    def shift(mm):
        i = int(mm.group(2))
        return f"{mm.group(1)}{i + 1 if i >= pos else i};"
    s = re.sub(r"(public static (?:final )?int ColorStateListItem_\w+\s*=\s*)(\d+);", shift, s)
    field = re.search(r"public static (final )?int ColorStateListItem_android_alpha", s)
    s = s.replace(field.group(0), f"public static {field.group(1) or ''}int ColorStateListItem_android_lStar={pos};\n"
                  f"    {field.group(0)}", 1)
    open(f, "w", encoding="utf-8").write(s)

os.makedirs(f"{t}/test-classes/com/android/tools", exist_ok=True)
with open(f"{t}/test-classes/com/android/tools/test_config.properties", "w") as p:
    p.write(f"android_merged_manifest={root}/src/main/AndroidManifest.xml\n"
            f"android_resource_apk={t}/resources.ap_\nandroid_custom_package=com.solbenor.android\n")

left_out = set()
for line in open(f"{root}/left-out.txt", encoding="utf-8"):
    if line.strip() and not line.startswith("#"):
        left_out.add(line.split()[0])
shutil.rmtree(f"{t}/src-main", ignore_errors=True)
src = f"{root}/src/main/java"
for d, _, files in os.walk(src):
    for fn in files:
        rel = os.path.relpath(os.path.join(d, fn), src)
        if rel not in left_out:
            os.makedirs(os.path.dirname(f"{t}/src-main/{rel}"), exist_ok=True)
            shutil.copy2(os.path.join(d, fn), f"{t}/src-main/{rel}")
