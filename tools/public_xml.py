#!/usr/bin/env python3
"""Writes res/values/public.xml and res/values/ids.xml from what res/ defines, pinning each resource
to the id that R.java (the first commit's R class) gives it, so that aapt's package and R.java agree.
Run from the project root; the Maven build runs it before aapt."""
import os, re, sys

RES = 'src/main/res'
R_JAVA = 'src/main/java/com/belviren/client/R.java'
VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool',
               'integer': 'integer', 'style': 'style', 'array': 'array', 'string-array': 'array',
               'integer-array': 'array', 'attr': 'attr', 'drawable': 'drawable'}

def r_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
        if m and kind != 'styleable':
            ids[(kind, m.group(1))] = int(m.group(2))
    return ids

def defined():
    found = set()
    for d in sorted(os.listdir(RES)):
        kind = d.split('-')[0]
        for f in sorted(os.listdir(os.path.join(RES, d))):
            path = os.path.join(RES, d, f)
            if kind == 'values':
                if f in ('public.xml', 'ids.xml'):
                    continue
                text = open(path, encoding='utf-8').read()
                for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                    if tag == 'item':
                        t = re.search(r'<item\s[^>]*type="(\w+)"[^>]*name="%s"' % re.escape(name), text)
                        if t:
                            found.add((t.group(1), name))
                    elif tag in VALUE_TYPES:
                        found.add((VALUE_TYPES[tag], name))
            else:
                found.add((kind, f.split('.')[0]))
                if f.endswith('.xml'):
                    for name in re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()):
                        found.add(('id', name))
    return found

def main():
    ids, missing, public = r_ids(), [], []
    for kind, name in sorted(defined(), key=lambda k: (k[0], k[1])):
        rid = ids.get((kind, name.replace('.', '_')))
        if rid is None:
            missing.append('%s/%s' % (kind, name))
            continue
        public.append((rid, kind, name))
    if missing:
        sys.exit('resources not in R.java: ' + ', '.join(missing))
    public.sort()
    values = os.path.join(RES, 'values')
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py: the ids of R.java. -->\n<resources>\n')
        for rid, kind, name in public:
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, rid))
        out.write('</resources>\n')
    with open(os.path.join(values, 'ids.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py. -->\n<resources>\n')
        for rid, kind, name in public:
            if kind == 'id':
                out.write('    <item type="id" name="%s"/>\n' % name)
        out.write('</resources>\n')

main()
