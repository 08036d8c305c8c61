#!/usr/bin/env python3
"""Makes the unpacked AAR resource folders readable by Debian's aapt 1 (Android 10 framework).

Run by the build after it unpacks the AARs: python3 build/aar_res.py target/aar
- drops folders qualified for platforms newer than Android 10 (-v30 and up), which aapt 1 cannot link;
- writes aapt2's <id name=".."/> as <item type="id" name=".."/> and drops <macro> (aapt2 only);
- keeps one copy of an attribute that a declare-styleable lists twice;
- puts each <macro>'s value where it is used, and declares each id that a layout refers to;
- gives a dimension in dp where aapt 1 refuses a fraction;
- drops attribute references to android:* names that API 29 lacks (lStar, windowSplashScreen*); the
  app's build then gives ColorStateListItem_android_lStar the index of the library's own lStar.
It changes only the copies under target/, and running it twice changes nothing more.
"""
import os, re, shutil, sys

NEW_QUALIFIER = re.compile(r'-v(\d+)$')


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro\b.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'(<dimen [^>]*>)([\d.]+)%<', r'\1\2dp<', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<[^<>]*android:(lStar|windowSplashScreen\w*)\b[^<>]*/>', '', text)

    def dedupe(m):
        seen, out = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr name="([^"]+)"', line)
            if a and a.group(1) in seen and line.rstrip().endswith('/>'):
                continue
            if a:
                seen.add(a.group(1))
            out.append(line)
        return '\n'.join(out)
    return re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedupe, text, flags=re.S)


def xml_files(res):
    for folder in sorted(os.listdir(res)):
        for name in sorted(os.listdir(os.path.join(res, folder))):
            if name.endswith('.xml'):
                yield os.path.join(res, folder, name)


def inline_macros(res):
    macros, ids, texts = {}, set(), {}
    for path in xml_files(res):
        with open(path, encoding='utf-8') as f:
            texts[path] = f.read()
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', texts[path]))
        ids.update(re.findall(r'"@id/([\w.]+)"', texts[path]))
    for path, old in texts.items():
        new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), old)
        if new != old:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)
    os.makedirs(os.path.join(res, 'values'), exist_ok=True)
    with open(os.path.join(res, 'values', 'aar_ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<resources>\n%s</resources>\n' % ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)))


def main(root):
    for lib in sorted(os.listdir(root)):
        res = os.path.join(root, lib, 'res')
        if not os.path.isdir(res):
            continue
        inline_macros(res)
        for folder in os.listdir(res):
            m = NEW_QUALIFIER.search(folder)
            if m and int(m.group(1)) > 29:
                shutil.rmtree(os.path.join(res, folder))
                continue
            if folder.startswith('values'):
                for name in os.listdir(os.path.join(res, folder)):
                    path = os.path.join(res, folder, name)
                    with open(path, encoding='utf-8') as f:
                        old = f.read()
                    new = fix_values(old)
                    if new != old:
                        with open(path, 'w', encoding='utf-8') as f:
                            f.write(new)


if __name__ == '__main__':
    main(sys.argv[1])
