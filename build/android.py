#!/usr/bin/env python3
"""Android steps of the Maven build (pom.xml runs them); no SDK, only Debian's aapt.

  unpack               target/aars/*.aar -> target/aar/<name>/, their res mended for aapt v1, their jars
                       in target/aar-jars/ (jars that still use the support library go through
                       jarjar with rules from Jetifier's class map: target/jetify.xml); the left-out
                       list for javac.
  resources <fw.apk>   aapt: target/resources.ap_, R for com.torverex.book and com.torverex.base,
                       one R class per library package, com/android/tools/test_config.properties.
"""
import glob
import json
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
APP_PACKAGES = ("com.torverex.book", "com.torverex.base")


def unpack():
    aar_dir = os.path.join(T, "aar")
    jars = os.path.join(T, "aar-jars")
    support = os.path.join(T, "aar-support")
    for d in (aar_dir, jars, support):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    support_jars = []
    for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(aar_dir, name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        mend_res(os.path.join(dest, "res"))
        inner = [os.path.join(dest, "classes.jar")] + sorted(glob.glob(os.path.join(dest, "libs", "*.jar")))
        for i, jar in enumerate(j for j in inner if os.path.exists(j)):
            out = f"{name}.jar" if i == 0 else f"{name}-{i}.jar"
            if uses_support_library(jar):
                shutil.copy(jar, os.path.join(support, out))
                support_jars.append(out)
            else:
                shutil.copy(jar, os.path.join(jars, out))
    write_jetify(support, jars, support_jars)
    prefix = "src/main/java/"
    with open(os.path.join(ROOT, "build", "left-out.txt")) as f, \
            open(os.path.join(T, "left-out-javac.txt"), "w") as out:
        for line in f:
            line = line.strip()
            if line.startswith(prefix) and line.endswith(".java"):
                out.write(line[len(prefix):] + "\n")


def mend_res(res):
    """The four newer forms that aapt v1 rejects (BUILD-FACTS.md)."""
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = text
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
            new = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r"<attr \1", new)
            new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', new)
        else:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def uses_support_library(jar):
    with zipfile.ZipFile(jar) as z:
        return any(n.endswith(".class") and b"android/support/" in z.read(n) for n in z.namelist())


def write_jetify(support, jars, names):
    rules = {}
    if names:
        tool = os.path.join(T, "tools", "jetifier-core.jar")
        with zipfile.ZipFile(tool) as z:
            text = z.read("default.generated.config").decode()
        types = json.loads("\n".join(l for l in text.splitlines() if not l.startswith("#")))["map"]["types"]
        for n in names:
            with zipfile.ZipFile(os.path.join(support, n)) as z:
                for entry in z.namelist():
                    if entry.endswith(".class"):
                        for ref in re.findall(rb"android/support/[\w/$]+", z.read(entry)):
                            ref = ref.decode()
                            outer, _, inner = ref.partition("$")
                            if outer in types:
                                # jarjar reads "$" in a pattern as part of a regex: inner classes
                                # go through their outer class's "**" rule
                                rules[outer + "**" if inner else outer] = types[outer] + ("@1" if inner else "")
    lines = ['<project name="jetify" default="jetify">', '  <target name="jetify">',
             '    <taskdef name="jarjar" classname="org.pantsbuild.jarjar.JarJarTask" classpathref="maven.plugin.classpath"/>']
    for n in names:
        lines.append(f'    <jarjar jarfile="{os.path.join(jars, n)}">')
        lines.append(f'      <zipfileset src="{os.path.join(support, n)}"/>')
        for src, dst in sorted(rules.items(), key=lambda r: r[0].endswith("**")):
            lines.append(f'      <rule pattern="{src.replace("/", ".")}" result="{dst.replace("/", ".")}"/>')
        lines.append("    </jarjar>")
    lines += ["  </target>", "</project>", ""]
    with open(os.path.join(T, "jetify.xml"), "w") as f:
        f.write("\n".join(lines))


def resources(framework):
    aars = sorted(d for d in glob.glob(os.path.join(T, "aar", "*")) if os.path.isdir(d))
    assets = os.path.join(T, "merged-assets")
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    for src in [os.path.join(ROOT, "src/main/assets")] + [os.path.join(d, "assets") for d in aars]:
        if os.path.isdir(src):
            shutil.copytree(src, assets, dirs_exist_ok=True)
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(ROOT, "src/main/AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", framework, "-S", os.path.join(ROOT, "src/main/res")]
    if os.path.isdir(os.path.join(ROOT, "stubs/res")):
        cmd += ["-S", os.path.join(ROOT, "stubs/res")]
    for d in aars:
        if os.path.isdir(os.path.join(d, "res")) and os.listdir(os.path.join(d, "res")):
            cmd += ["-S", os.path.join(d, "res")]
    cmd += ["-A", assets, "-J", gen, "--output-text-symbols", T, "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)

    app_r = os.path.join(gen, *APP_PACKAGES[0].split("."), "R.java")
    with open(app_r) as f:
        text = f.read()
    for pkg in APP_PACKAGES[1:]:
        write(gen, pkg, text.replace(f"package {APP_PACKAGES[0]};", f"package {pkg};", 1))

    symbols = {}
    with open(os.path.join(T, "R.txt")) as f:
        for line in f:
            kind, typ, name, value = line.rstrip("\n").split(" ", 3)
            symbols[(typ, name)] = (kind, value)
    done = set(APP_PACKAGES)
    for d in aars:
        rtxt, man = os.path.join(d, "R.txt"), os.path.join(d, "AndroidManifest.xml")
        if not (os.path.exists(rtxt) and os.path.exists(man)):
            continue
        with open(man, encoding="utf-8") as f:
            pkg = re.search(r'package="([^"]+)"', f.read()).group(1)
        if pkg in done:
            continue
        done.add(pkg)
        classes = {}
        with open(rtxt) as f:
            for line in f:
                parts = line.split(" ", 3)
                if len(parts) == 4 and (parts[1], parts[2]) in symbols:
                    kind, value = symbols[(parts[1], parts[2])]
                    classes.setdefault(parts[1], []).append(f"    public static {kind} {parts[2]} = {value};")
        body = [f"package {pkg};", "", "public final class R {"]
        for typ in sorted(classes):
            body.append(f"  public static final class {typ} {{")
            body += classes[typ]
            body.append("  }")
        body.append("}")
        write(gen, pkg, "\n".join(body) + "\n")

    config = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_assets={assets}\n"
                f"android_merged_manifest={manifest}\n"
                f"android_resource_apk={os.path.join(T, 'resources.ap_')}\n"
                f"android_custom_package={APP_PACKAGES[0]}\n")


def write(gen, pkg, text):
    d = os.path.join(gen, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w") as f:
        f.write(text)


if __name__ == "__main__":
    if sys.argv[1] == "unpack":
        unpack()
    else:
        resources(sys.argv[2])
