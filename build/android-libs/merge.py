#!/usr/bin/env python3
"""Merges the AARs that dependency:copy put in AAR_DIR into one class folder and a res folder per AAR.

Usage: merge.py AAR_DIR CLASSES_DIR
Classes come from each AAR's classes.jar and libs/*.jar; res/ goes to CLASSES_DIR/aar/<name>/res, made
readable for aapt 1 by aar_res.py. AARs in AAR_DIR/classes-only (the old support libraries, whose
resources stand again, newer, in AndroidX) give classes only.
"""
import io, os, sys, zipfile

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
import aar_res


def merge_jar(data, out):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            if entry.is_dir() or entry.filename.startswith('META-INF/') and not entry.filename.endswith('.kotlin_module'):
                continue
            path = os.path.join(out, entry.filename)
            if not os.path.exists(path):
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, 'wb') as f:
                    f.write(jar.read(entry))


def main(aar_dir, out):
    aars = [(os.path.join(aar_dir, n), True) for n in sorted(os.listdir(aar_dir)) if n.endswith('.aar')]
    only = os.path.join(aar_dir, 'classes-only')
    aars += [(os.path.join(only, n), False) for n in sorted(os.listdir(only)) if n.endswith('.aar')]
    for file, with_res in aars:
        name = os.path.basename(file)
        with zipfile.ZipFile(file) as aar:
            for entry in aar.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    merge_jar(aar.read(entry), out)
                elif with_res and entry.startswith('res/') and not entry.endswith('/'):
                    path = os.path.join(out, 'aar', name[:-4], entry)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, 'wb') as f:
                        f.write(aar.read(entry))
    aar_res.main(os.path.join(out, 'aar'))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
