#!/usr/bin/env python3
# Writes res/values/public.xml for aapt: pins every resource that src/main/res defines to the id that the
# hand-kept R.java gives it, so the resource table that aapt builds matches R.java. Ids that layouts only
# create with @+id/ are declared too, as aapt wants a definition for each pinned id.
# Usage: public.py R.java RES_DIR OUT_FILE
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res_dir, out = sys.argv[1:4]
ids = {}
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r'static final int (\w+) = (0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'integer': 'integer', 'bool': 'bool',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'style': 'style',
              'attr': 'attr', 'plurals': 'plurals', 'drawable': 'drawable'}
defined = set()
made_ids = set()
for d in sorted(os.listdir(res_dir)):
    rtype = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res_dir, d))):
        path = os.path.join(res_dir, d, f)
        if rtype == 'values':
            for e in ET.parse(path).getroot().iter():
                t = e.get('type') if e.tag == 'item' else VALUE_TAGS.get(e.tag)
                name = e.get('name')
                if t and name and not name.startswith('android:') and e.tag != 'public':
                    defined.add((t, name))
            continue
        defined.add((rtype, f.split('.')[0]))
        if f.endswith('.xml'):
            made_ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))

lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for name in sorted(made_ids - {n for t, n in defined if t == 'id'}):
    lines.append('    <item type="id" name="%s"/>' % name)
    defined.add(('id', name))
for t, name in sorted(defined):
    rid = ids.get((t, name.replace('.', '_')))
    if rid:
        lines.append('    <public type="%s" name="%s" id="%s"/>' % (t, name, rid))
lines.append('</resources>')
with open(out, 'w', encoding='utf-8') as fh:
    fh.write('\n'.join(lines) + '\n')
