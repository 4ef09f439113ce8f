#!/usr/bin/env python3
"""Rewrites an unpacked AAR's res folder in place into forms that Debian's aapt2 reads:
<id> tags, format on android: attrs in styleables, <macro> entries,
percent dimens, @id/ references, the android:lStar styleable entry, and the v31 folders."""
import os, re, shutil, sys

res = sys.argv[1]
for d in os.listdir(res):
    if d in ('color-v31', 'values-v31'):
        shutil.rmtree(os.path.join(res, d))

macros = {}
files = []
for d in sorted(os.listdir(res)):
    for f in sorted(os.listdir(os.path.join(res, d))):
        if f.endswith('.xml'):
            files.append((d, os.path.join(res, d, f)))

macro_re = re.compile(r'\s*<macro name="([^"]+)">(.*?)</macro>', re.S)
for d, path in files:
    if d.startswith('values'):
        text = open(path, encoding='utf-8').read()
        for name, value in macro_re.findall(text):
            macros[name] = value.strip()

def inline_macros(text):
    for _ in range(5):
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
        if new == text:
            break
        text = new
    return text

def fix_styleable(m):
    body = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', m.group(0))
    body = re.sub(r'(<attr\s+)format="[^"]*"\s+(name="android:[^"]+")', r'\1\2', body)
    body = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', body)
    return body

for d, path in files:
    text = open(path, encoding='utf-8').read()
    orig = text
    if d.startswith('values'):
        text = macro_re.sub('', text)
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<declare-styleable.*?</declare-styleable>', fix_styleable, text, flags=re.S)
        text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                      r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    else:
        text = re.sub(r'"@id/', '"@+id/', text)
    text = inline_macros(text)
    if text != orig:
        open(path, 'w', encoding='utf-8').write(text)
