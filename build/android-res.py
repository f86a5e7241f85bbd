#!/usr/bin/env python3
"""Android build step for Maven: unpacks the AARs that Maven copied to target/aars, puts their
classes on the class path (target/classes), runs Debian's aapt over the app's and the libraries'
resources to make R (app.brarizo.R plus one R per library, with the app's ids) and the resource apk,
and writes the test_config.properties that Robolectric reads.
Usage: android-res.py <project dir> <target dir>"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'app.brarizo'


def unpack(target):
    libs = []
    aars = os.path.join(target, 'aars')
    classes = os.path.join(target, 'classes')
    for name in sorted(os.listdir(aars)):
        out = os.path.join(target, 'aar', name[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(aars, name)) as z:
                z.extractall(out)
        jars = [os.path.join(out, 'classes.jar')]
        libdir = os.path.join(out, 'libs')
        if os.path.isdir(libdir):
            jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        libs.append((out, package))
    return libs


def r_txt(path):
    entries = {}
    if os.path.exists(path):
        for line in open(path, encoding='utf-8'):
            parts = line.split(' ', 3)
            if len(parts) == 4:
                entries[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return entries


def write_r(gen, package, entries, app):
    types = {}
    for (kind, name), (jtype, _) in entries.items():
        if (kind, name) in app:
            types.setdefault(kind, []).append((name, app[(kind, name)]))
    lines = ['package %s;' % package, 'public final class R {']
    for kind in sorted(types):
        lines.append('  public static final class %s {' % kind)
        for name, (jtype, value) in sorted(types[kind]):
            lines.append('    public static final %s %s = %s;' % (jtype, name, value))
        lines.append('  }')
    lines.append('}')
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')


def main(project, target):
    libs = unpack(target)
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    symbols = os.path.join(target, 'r-txt')
    os.makedirs(symbols, exist_ok=True)
    manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-J', gen, '-F', apk,
           '--output-text-symbols', symbols, '-S', os.path.join(project, 'src', 'main', 'res')]
    for out, _ in libs:
        if os.path.isdir(os.path.join(out, 'res')):
            cmd += ['-S', os.path.join(out, 'res')]
    assets = os.path.join(project, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    subprocess.run(cmd, check=True)
    app = r_txt(os.path.join(symbols, 'R.txt'))
    for out, package in libs:
        if package != PACKAGE:
            write_r(gen, package, r_txt(os.path.join(out, 'R.txt')), app)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, apk, PACKAGE))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
