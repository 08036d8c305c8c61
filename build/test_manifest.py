#!/usr/bin/env python3
"""Writes the manifest that Robolectric reads in the tests: the app's, less what the build has not compiled.

Usage: test_manifest.py MANIFEST OUT CLASSES_DIR CLASSPATH
Robolectric creates the application and every provider that the manifest names when a test starts,
so a component whose class is not built yet (its part has not joined build.list) is left out here,
and so is the application's class. When every part is in, nothing is left out. The build packs the
resources again with this manifest, since Robolectric reads the one in the resource package.
"""
import os, sys, zipfile
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
COMPONENTS = ('activity', 'activity-alias', 'service', 'receiver', 'provider')


def known_classes(classes_dir, classpath):
    names = set()
    for root, _, files in os.walk(classes_dir):
        for f in files:
            if f.endswith('.class'):
                names.add(os.path.relpath(os.path.join(root, f), classes_dir)[:-6].replace(os.sep, '.'))
    for entry in classpath.split(os.pathsep):
        if entry.endswith('.jar') and os.path.isfile(entry):
            with zipfile.ZipFile(entry) as jar:
                names.update(n[:-6].replace('/', '.') for n in jar.namelist() if n.endswith('.class'))
    return names


def main(manifest, out, classes_dir, classpath):
    ET.register_namespace('android', A[1:-1])
    ET.register_namespace('tools', 'http://schemas.android.com/tools')
    tree = ET.parse(manifest)
    package = tree.getroot().get('package')
    known = known_classes(classes_dir, classpath)

    def full(name):
        return package + name if name.startswith('.') else name

    app = tree.getroot().find('application')
    if app is not None:
        if app.get(A + 'name') and full(app.get(A + 'name')) not in known:
            del app.attrib[A + 'name']
        for element in list(app):
            name = element.get(A + 'targetActivity' if element.tag == 'activity-alias' else A + 'name')
            if element.tag in COMPONENTS and name and full(name) not in known:
                app.remove(element)
    tree.write(out, encoding='utf-8', xml_declaration=True)


if __name__ == '__main__':
    main(*sys.argv[1:5])
