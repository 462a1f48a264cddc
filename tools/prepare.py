#!/usr/bin/env python3
"""Brings the app's Android libraries and resources into the Maven build (run in generate-sources).

Maven cannot resolve the androidx graph itself (AARs named as jars, clashing exact version ranges), so:
1. collect tools/libs-pom.xml's graph (dependency:tree -Dverbose only reads POMs), pick the highest version of
   each module as Gradle does, pinning the picks and honouring each picked POM's dependencyManagement, until stable;
2. fetch that flat list, each file as its POM's packaging says, and unpack the jars, each AAR's classes.jar and
   libs/*.jar into target/classes (modules only tests need into target/test-classes);
3. link src/main/res with every AAR's res/ through Debian's aapt into target/resources.ap_, compile the libraries'
   R classes, check that the app's ids are those of src/main/java/cn/cynetro/tenyear/R.java, and tell Robolectric
   where the manifest and resources are.
Usage: prepare.py <local repository>
"""
import io, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
REPO = sys.argv[1]
T = os.path.join(ROOT, "target")
D = os.path.join(T, "deps")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID = "http://schemas.android.com/apk/res/android"
# on the class path already through the project's own pom (junit's classes in test-classes would count as tests)
SKIP = ("junit:junit", "org.hamcrest:hamcrest-core", "org.jetbrains.kotlin:kotlin-stdlib")
NODE = re.compile(r"([\w.\-]+):([\w.\-]+):([\w\-]+):([^:\s()]+):(compile|runtime|test|provided|system)")
OTHER = re.compile(r"(?:managed from|conflict with|omitted for duplicate with) ([^\s;)]+)")
DEP = "org.apache.maven.plugins:maven-dependency-plugin:3.8.1"
CONFLICT = re.compile(r"Could not resolve version conflict among \[(.*)\] -> \[Help")
RANGE = re.compile(r"No versions available for ([\w.\-]+):([\w.\-]+):\w+:\[([^\],]+)\]")


def mvn(*args, pom):
    r = subprocess.run(["mvn", "-B", "-q", "-Dmaven.repo.local=" + REPO, "-f", pom, *args],
                       capture_output=True, text=True)
    return r.returncode, r.stdout + r.stderr


def vkey(v):
    out = []
    for part in re.split(r"[.\-]", v):
        m = re.match(r"(\d*)(.*)", part)
        if m.group(1):
            out.append((2, int(m.group(1)), ""))
        if m.group(2):
            q = m.group(2).lower()
            rank = next((i for i, w in enumerate(("alpha", "beta", "rc")) if q.startswith(w)), 3)
            out.append((0 if rank < 3 else 1, rank, q))
    return out + [(1, 3, "")]


def pom_path(g, a, v):
    return os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.pom")


def pom_xml(g, a, v):
    try:
        root = ET.parse(pom_path(g, a, v)).getroot()
    except (OSError, ET.ParseError):
        return None
    for el in root.iter():
        el.tag = el.tag.split("}")[-1]
    return root


def write_pom(path, deps, managed):
    def dep(g, a, v, extra=""):
        return f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{extra}</dependency>"
    body = "".join(dep(*d) for d in deps)
    # a managed version holds for one type only, and these POMs name a module as jar in one place, aar in another
    mgmt = "".join(dep(g, a, v, f"<type>{t}</type>") for (g, a), v in sorted(managed.items()) for t in ("jar", "aar"))
    with open(path, "w") as f:
        f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                '<groupId>cn.cynetro</groupId><artifactId>tenyear-deps</artifactId><version>1</version>'
                f'<packaging>pom</packaging><dependencyManagement><dependencies>{mgmt}</dependencies>'
                f'</dependencyManagement><dependencies>{body}</dependencies></project>')


def collect():
    top = []
    root = pom_xml_file(os.path.join(ROOT, "tools", "libs-pom.xml"))
    for d in root.find("dependencies"):
        scope = d.findtext("scope") or "compile"
        top.append((d.findtext("groupId"), d.findtext("artifactId"), d.findtext("version"),
                    f"<scope>{scope}</scope>"))
    chosen = {(g, a): v for g, a, v, _ in top}
    main = set()
    pom = os.path.join(D, "collect-pom.xml")
    for _ in range(30):
        write_pom(pom, top, chosen)
        out_file = os.path.join(D, "tree.txt")
        code, log = mvn(DEP + ":tree", "-Dverbose", "-DoutputFile=" + out_file, pom=pom)
        before = dict(chosen)
        if code != 0:
            m, c = RANGE.search(log), CONFLICT.search(log)
            if m:
                g, a, v = m.groups()
                chosen[(g, a)] = max([v] + [w for (h, _), w in chosen.items() if h == g], key=vkey)
            elif c:
                ends = [chain.split(" -> ")[-1].split(":") for chain in c.group(1).split(", ")]
                g, a = ends[0][0], ends[0][1]
                versions = [re.sub(r"[\[\]()]", "", e[3]).split(",")[0] for e in ends] + [chosen.get((g, a), "0")]
                chosen[(g, a)] = max(versions, key=vkey)
            else:
                sys.exit("collecting the libraries failed:\n" + log[-3000:])
            if chosen == before:
                sys.exit("collecting the libraries failed:\n" + log[-3000:])
            continue
        main = set()
        for line in open(out_file, encoding="utf-8"):
            m = NODE.search(line)
            if not m:
                continue
            g, a, _, v, scope = m.groups()
            if g == "cn.cynetro":
                continue
            versions = [v] + OTHER.findall(line)
            chosen[(g, a)] = max(versions + [chosen.get((g, a), v)], key=vkey)
            if scope in ("compile", "runtime"):
                main.add((g, a))
        for (g, a), v in list(chosen.items()):
            x = pom_xml(g, a, v)
            for d in (x.findall("./dependencyManagement/dependencies/dependency") if x is not None else []):
                k, w = (d.findtext("groupId"), d.findtext("artifactId")), d.findtext("version") or ""
                if k in chosen and re.fullmatch(r"[\w.\-]+", w) and vkey(w) > vkey(chosen[k]):
                    chosen[k] = w
        if chosen == before:
            return chosen, main
        if os.environ.get("PREPARE_DEBUG"):
            print({k: (before.get(k), v) for k, v in chosen.items() if before.get(k) != v}, file=sys.stderr)
    sys.exit("library versions did not settle")


def pom_xml_file(path):
    root = ET.parse(path).getroot()
    for el in root.iter():
        el.tag = el.tag.split("}")[-1]
    return root


def fetch(chosen, main):
    files = {}
    for scope, keys in (("compile", main), ("test", set(chosen) - main)):
        deps = []
        for g, a in sorted(keys):
            if any(f"{g}:{a}".startswith(s) for s in SKIP):
                continue
            v = chosen[(g, a)]
            x = pom_xml(g, a, v)
            pack = (x.findtext("packaging") if x is not None else None) or "jar"
            if pack == "pom":
                continue
            pack = "aar" if pack == "aar" else "jar"
            deps.append((g, a, v, f"<type>{pack}</type><scope>{scope}</scope>"
                         "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"))
            files[f"{g}.{a}-{v}.{pack}"] = scope
        if not deps:
            continue
        pom = os.path.join(D, f"fetch-{scope}.xml")
        write_pom(pom, deps, {})
        code, log = mvn(DEP + ":copy-dependencies", "-DoutputDirectory=" + os.path.join(D, "lib"),
                        "-DincludeScope=" + scope, "-Dmdep.prependGroupId=true", pom=pom)
        if code != 0:
            sys.exit("fetching the libraries failed:\n" + log[-3000:])
    return files


def unpack_jar(data, dest):
    with zipfile.ZipFile(data) as z:
        for n in z.namelist():
            if n.endswith("/") or n.endswith("module-info.class") or n.startswith("META-INF/versions/"):
                continue
            target = os.path.join(dest, n)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            if n.startswith("META-INF/services/") and os.path.exists(target):
                with open(target, "ab") as f:
                    f.write(b"\n" + z.read(n))
            else:
                with open(target, "wb") as f:
                    f.write(z.read(n))


def unpack(files):
    packages, activities = [], []
    for name, scope in sorted(files.items()):
        path = os.path.join(D, "lib", name)
        dest = os.path.join(T, "classes" if scope == "compile" else "test-classes")
        if name.endswith(".jar"):
            unpack_jar(path, dest)
            continue
        res = os.path.join(D, "res", name[:-4])
        with zipfile.ZipFile(path) as z:
            for n in z.namelist():
                if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                    unpack_jar(io.BytesIO(z.read(n)), dest)
                elif n.startswith("res/") and not n.endswith("/"):
                    target = os.path.join(res, n)
                    os.makedirs(os.path.dirname(target), exist_ok=True)
                    data = z.read(n)
                    if n.endswith(".xml") and n.startswith("res/values"):
                        text = data.decode("utf-8")
                        text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
                        text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
                        text = re.sub(r'<item\s+name="android:lStar"[^<]*</item>|<attr[^>]*"android:lStar"[^>]*/>', "", text)
                        data = text.encode("utf-8")
                    with open(target, "wb") as f:
                        f.write(data)
            manifest = ET.fromstring(z.read("AndroidManifest.xml"))
        package = manifest.get("package")
        if os.path.isdir(os.path.join(res, "res")):
            packages.append((package, os.path.join(res, "res")))
        for act in manifest.iter("activity"):
            n = act.get(f"{{{ANDROID}}}name")
            activities.append(package + n if n.startswith(".") else n)
    return packages, activities


def link(packages, activities):
    manifest = open(os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), encoding="utf-8").read()
    extra = "".join(f'<activity android:name="{a}" android:exported="true"/>' for a in activities)
    manifest = manifest.replace("</application>", extra + "</application>", 1)
    merged = os.path.join(D, "AndroidManifest.xml")
    with open(merged, "w", encoding="utf-8") as f:
        f.write(manifest)
    gen = os.path.join(D, "gen")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(T, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "-M", merged, "-I", FRAMEWORK,
           "-F", apk, "-J", gen, "-S", os.path.join(ROOT, "src", "main", "res")]
    for _, res in packages:
        cmd += ["-S", res]
    libs = sorted({p for p, _ in packages} - {"cn.cynetro.tenyear"})
    cmd += ["--extra-packages", ":".join(libs)]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.exit("aapt failed:\n" + r.stdout + r.stderr)
    ids = re.compile(r"public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-f]+);")
    app_r = os.path.join(gen, "cn", "cynetro", "tenyear", "R.java")
    made = {}
    for cls in re.split(r"public static final class ", open(app_r).read())[1:]:
        kind = cls.split()[0]
        made.update({(kind, n): v for n, v in ids.findall(cls)})
    ours = open(os.path.join(ROOT, "src", "main", "java", "cn", "cynetro", "tenyear", "R.java")).read()
    for cls in re.split(r"public static final class ", ours)[1:]:
        kind = cls.split()[0]
        for n, v in ids.findall(cls):
            if made.get((kind, n)) != v:
                sys.exit(f"R.{kind}.{n}: aapt gave {made.get((kind, n))}, R.java has {v} (res/values/public.xml)")
    os.remove(app_r)
    sources = [os.path.join(d, f) for d, _, fs in os.walk(gen) for f in fs if f.endswith(".java")]
    r = subprocess.run(["javac", "-nowarn", "-source", "17", "-target", "17", "-d", os.path.join(T, "classes"),
                        *sources], capture_output=True, text=True)
    if r.returncode != 0:
        sys.exit("javac of the library R classes failed:\n" + r.stderr[-3000:])
    cfg = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={merged}\nandroid_resource_apk={apk}\n"
                "android_custom_package=cn.cynetro.tenyear\n")


def main():
    os.makedirs(D, exist_ok=True)
    stamp = os.path.join(D, "unpacked.txt")
    inputs = [os.path.join(ROOT, "tools", n) for n in ("libs-pom.xml", "prepare.py")]
    if not os.path.exists(stamp) or any(os.path.getmtime(p) > os.path.getmtime(stamp) for p in inputs) \
            or not os.path.isdir(os.path.join(T, "classes", "androidx")):
        chosen, main_set = collect()
        files = fetch(chosen, main_set)
        shutil.rmtree(os.path.join(D, "res"), ignore_errors=True)
        packages, activities = unpack(files)
        with open(stamp, "w") as f:
            f.write("\n".join(f"{p}\t{r}" for p, r in packages) + "\n--\n" + "\n".join(activities))
    text = open(stamp).read().split("\n--\n")
    packages = [tuple(l.split("\t")) for l in text[0].splitlines() if l]
    activities = [l for l in text[1].splitlines() if l]
    link(packages, activities)


main()
