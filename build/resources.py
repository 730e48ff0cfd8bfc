#!/usr/bin/env python3
"""Maven runs this at generate-sources (pom.xml), after maven-dependency-plugin has copied the AARs
to target/aars: it unpacks them, puts their classes on the class paths, runs Debian's aapt on the
app's manifest and res with the libraries' res and assets (making com.obrolin.elimkids.R and the
resource APK that Robolectric loads), and writes one R class for each library from its R.txt."""
import glob, os, re, subprocess, zipfile

T = 'target'
APP = 'com.obrolin.elimkids'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID_NS = 'xmlns:android="http://schemas.android.com/apk/res/android"'


def unpack(kind, classes):
    libs = []
    for aar in sorted(glob.glob(f'{T}/aars/{kind}/*.aar')):
        out = f'{T}/aar/{os.path.basename(aar)[:-4]}'
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            split_inline(out + '/res')
        for jar in glob.glob(f'{out}/classes.jar') + glob.glob(f'{out}/libs/*.jar'):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
        libs.append(out)
    return libs


def split_inline(res):
    """aapt can't read inline <aapt:attr>: each inline part moves into a file of its own."""
    for path in glob.glob(f'{res}/drawable*/*.xml'):
        text = open(path).read()
        if 'aapt:attr' not in text:
            continue
        base = os.path.basename(path)[:-4]
        parts = []

        def move(m):
            attr, inner = m.group(2), m.group(3)
            folder = 'drawable' if attr == 'android:drawable' else 'animator'
            name = f'{base}_{len(parts)}'
            parts.append((f'{res}/{folder}/{name}.xml', re.sub(r'^<([\w-]+)', r'<\1 ' + ANDROID_NS, inner, 1)))
            return f'{m.group(1)} {attr}="@{folder}/{name}">'

        text = re.sub(r'(<[\w-]+[^<>]*?)>\s*<aapt:attr name="([\w:]+)">\s*(.*?)\s*</aapt:attr>', move, text, flags=re.S)
        for part, content in parts:
            os.makedirs(os.path.dirname(part), exist_ok=True)
            open(part, 'w').write(content)
        open(path, 'w').write(text)


def aapt(libs):
    # Library layouts name some ids before the layout that declares them; aapt wants them declared.
    ids = set()
    for layout in glob.glob(f'{T}/aar/*/res/layout*/*.xml'):
        ids.update(re.findall(r'"@id/(\w+)"', open(layout).read()))
    os.makedirs(f'{T}/extra-res/values', exist_ok=True)
    with open(f'{T}/extra-res/values/ids.xml', 'w') as f:
        f.write('<resources>\n' + ''.join(f'  <item type="id" name="{i}"/>\n' for i in sorted(ids)) + '</resources>\n')
    os.makedirs(f'{T}/generated-sources/r', exist_ok=True)
    os.makedirs(f'{T}/r', exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-S', 'src/main/res']
    for lib in libs:
        if os.path.isdir(lib + '/res'):
            cmd += ['-S', lib + '/res']
        if os.path.isdir(lib + '/assets'):
            cmd += ['-A', lib + '/assets']
    cmd += ['-S', f'{T}/extra-res', '-J', f'{T}/generated-sources/r', '--output-text-symbols', f'{T}/r',
            '-F', f'{T}/resources.ap_']
    subprocess.run(cmd, check=True)


def library_r(libs):
    """One R for each library package, with the values aapt gave the app; symbols that no resource
    defines (R.txt files name some from newer libraries) are left out."""
    app = {}
    for line in open(f'{T}/r/R.txt'):
        typ, kind, name, value = line.rstrip('\n').split(' ', 3)
        app[(kind, name)] = f'public static {typ} {name} = {value};'
    packages = {}
    for lib in libs:
        if not os.path.exists(lib + '/R.txt'):
            continue
        package = re.search(r'package="([^"]+)"', open(lib + '/AndroidManifest.xml').read()).group(1)
        kinds = packages.setdefault(package, {})
        for line in open(lib + '/R.txt'):
            kind, name = line.split(' ')[1:3]
            if (kind, name) in app:
                kinds.setdefault(kind, {})[name] = app[(kind, name)]
    for package, kinds in packages.items():
        if package == APP:
            continue
        path = f'{T}/generated-sources/r/{package.replace(".", "/")}/R.java'
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w') as f:
            f.write(f'package {package};\n\npublic final class R {{\n')
            for kind, fields in sorted(kinds.items()):
                f.write(f'  public static final class {kind} {{\n')
                f.write(''.join(f'    {field}\n' for field in fields.values()))
                f.write('  }\n')
            f.write('}\n')


def test_config():
    path = f'{T}/test-classes/com/android/tools/test_config.properties'
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write(f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
                f'android_resource_apk={os.path.abspath(T + "/resources.ap_")}\n'
                f'android_custom_package={APP}\n')


libs = unpack('main', f'{T}/classes')
unpack('test', f'{T}/test-classes')
aapt(libs)
library_r(libs)
test_config()
