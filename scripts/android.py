#!/usr/bin/env python3
"""The Android part of the Maven build (phase generate-sources), with Debian's aapt and aidl:
puts each AAR's classes on the class paths, links the app's and the AARs' resources into
target/app.ap_, checks that R.java matches the linked ids, writes each AAR package's R class,
compiles the AIDL files, writes a view binding class per layout and Robolectric's test config."""
import glob, io, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

T = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_R = "src/main/java/com/telvolia/demo/cashier/R.java"


def unpack_classes(aar, into):
    with zipfile.ZipFile(io.BytesIO(aar.read("classes.jar"))) as jar:
        for name in jar.namelist():
            if name.endswith(".class") and not name.startswith("META-INF/"):
                jar.extract(name, into)


def rewrite(path, text):
    """aapt1 predates some resource syntax the AARs use."""
    if "/values" in path:
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
        text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
        text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                      r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
        text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    elif "/layout" in path:
        text = text.replace('"@id/', '"@+id/')
    return text


def unpack_aars():
    libs = []
    shutil.rmtree(f"{T}/aar-res", ignore_errors=True)
    for path in sorted(glob.glob(f"{T}/aar/*.aar")):
        name = os.path.basename(path)[:-4]
        with zipfile.ZipFile(path) as aar:
            names = aar.namelist()
            unpack_classes(aar, f"{T}/classes")
            package = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode()).group(1)
            symbols = aar.read("R.txt").decode() if "R.txt" in names else ""
            res = f"{T}/aar-res/{name}"
            for entry in names:
                folder = re.match(r"res/([^/]+)/[^/]+$", entry)
                version = re.search(r"-v(\d+)", folder.group(1)) if folder else None
                if not folder or (version and int(version.group(1)) > 29):
                    continue
                out = os.path.join(res, entry[4:])
                os.makedirs(os.path.dirname(out), exist_ok=True)
                data = aar.read(entry)
                if entry.endswith(".xml"):
                    data = rewrite(entry, data.decode()).encode()
                with open(out, "wb") as f:
                    f.write(data)
            libs.append((package, symbols, res))
    for path in glob.glob(f"{T}/aar-test/*.aar"):
        with zipfile.ZipFile(path) as aar:
            unpack_classes(aar, f"{T}/test-classes")
    return libs


def link(libs):
    os.makedirs(f"{T}/aapt-r", exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
           "-S", "src/main/res"]
    for _, _, res in libs:
        if os.path.isdir(res):
            cmd += ["-S", res]
    cmd += ["-A", "src/main/assets", "-I", FRAMEWORK, "-J", f"{T}/aapt-r", "-F", f"{T}/app.ap_",
            "--output-text-symbols", T]
    if subprocess.run(cmd).returncode:
        sys.exit("aapt failed")


def parse_symbols(text):
    symbols = {}
    for line in text.splitlines():
        kind, type_, name, value = line.split(" ", 3)
        symbols[(type_, name)] = (kind, value)
    return symbols


def check_app_r(linked):
    """The first commit's R.java stays: every id it names that aapt made must have its value."""
    java = open(APP_R).read()
    wrong = []
    for type_, body in re.findall(r"class (\w+) \{(.*?)\n    \}", java, re.S):
        for name, value in re.findall(r"int (\w+) = (\d+);", body):
            got = linked.get((type_, name))
            if got and int(got[1], 16) != int(value):
                wrong.append(f"R.{type_}.{name}: R.java {int(value):#x}, aapt {got[1]}")
    if wrong:
        sys.exit("R.java and the linked resources differ (pin them in res/values/public.xml):\n"
                 + "\n".join(wrong))


def write_library_r(libs, linked):
    out = f"{T}/generated-sources/r"
    shutil.rmtree(out, ignore_errors=True)
    packages = {}
    for package, symbols, _ in libs:
        packages.setdefault(package, {}).update(parse_symbols(symbols))
    for package, symbols in packages.items():
        if not symbols:
            continue
        types = {}
        for (type_, name), (kind, _) in sorted(symbols.items()):
            kind, value = linked.get((type_, name), (kind, "{ }" if kind == "int[]" else "0"))
            types.setdefault(type_, []).append(
                f"    public static final {kind} {name} = {value.replace('{ }', '{}')};")
        src = [f"package {package};", "public final class R {"]
        for type_, fields in types.items():
            src += [f"  public static final class {type_} {{"] + fields + ["  }"]
        folder = os.path.join(out, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w") as f:
            f.write("\n".join(src + ["}", ""]))


def compile_aidl():
    out = f"{T}/generated-sources/aidl"
    os.makedirs(out, exist_ok=True)
    for path in glob.glob("src/main/aidl/**/*.aidl", recursive=True):
        if subprocess.run(["aidl", "--lang=java", "-I", "src/main/aidl", "-o", out, path]).returncode:
            sys.exit("aidl failed")


def view_class(tag):
    if "." in tag:
        return tag
    return "android.view.View" if tag == "View" else "android.widget." + tag


def camel(name):
    head, *rest = re.split(r"[_.]", name)
    return head + "".join(part[:1].upper() + part[1:] for part in rest)


def write_bindings():
    """One class per layout, with a field for each view that has an id (what the screens call)."""
    package = "com.telvolia.demo.cashier.databinding"
    out = os.path.join(T, "generated-sources", "bindings", *package.split("."))
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    android_id = "{http://schemas.android.com/apk/res/android}id"
    for path in sorted(glob.glob("src/main/res/layout/*.xml")):
        layout = os.path.basename(path)[:-4]
        name = camel(layout)
        name = name[0].upper() + name[1:] + "Binding"
        root = ET.parse(path).getroot()
        ids = [(e.tag, e.get(android_id).split("/")[1]) for e in root.iter() if e.get(android_id)]
        views = [(view_class(tag), camel(id_), id_) for tag, id_ in ids]
        root_type = view_class(root.tag)
        src = [f"package {package};", "",
               "import android.view.LayoutInflater;", "import android.view.View;", "import android.view.ViewGroup;",
               "import com.telvolia.demo.cashier.R;", "",
               f"public final class {name} implements androidx.viewbinding.ViewBinding {{",
               f"    private final {root_type} root;"]
        src += [f"    public final {type_} {field};" for type_, field, _ in views]
        src += ["", f"    private {name}(View root) {{", f"        this.root = ({root_type}) root;"]
        src += [f"        {field} = find(root, R.id.{id_});" for _, field, id_ in views]
        src += ["    }", "", "    @Override", f"    public {root_type} getRoot() {{", "        return root;", "    }", "",
                f"    public static {name} inflate(LayoutInflater inflater) {{",
                "        return inflate(inflater, null, false);", "    }", "",
                f"    public static {name} inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {{",
                f"        View root = inflater.inflate(R.layout.{layout}, parent, false);",
                "        if (attach) {", "            parent.addView(root);", "        }", "        return bind(root);",
                "    }", "", f"    public static {name} bind(View root) {{", f"        return new {name}(root);", "    }", "",
                "    private static <T extends View> T find(View root, int id) {",
                "        T view = root.findViewById(id);", "        if (view == null) {",
                "            throw new NullPointerException(\"No view with id \" + root.getResources().getResourceName(id));",
                "        }", "        return view;", "    }"]
        with open(os.path.join(out, name + ".java"), "w") as f:
            f.write("\n".join(src + ["}", ""]))


def write_test_config():
    folder = f"{T}/test-classes/com/android/tools"
    os.makedirs(folder, exist_ok=True)
    with open(f"{folder}/test_config.properties", "w") as f:
        f.write(f"android_resource_apk={os.path.abspath(T)}/app.ap_\n"
                f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
                f"android_merged_assets={os.path.abspath('src/main/assets')}\n"
                "android_custom_package=com.telvolia.demo.cashier\n")


libs = unpack_aars()
link(libs)
linked = parse_symbols(open(f"{T}/R.txt").read())
check_app_r(linked)
write_library_r(libs, linked)
compile_aidl()
write_bindings()
write_test_config()
