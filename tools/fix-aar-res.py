#!/usr/bin/env python3
"""Rewrites an unpacked AAR's res/ so that Debian's aapt (v1, API 29) reads it:
android:lStar and other attributes aapt doesn't know are dropped (styleables that held lStar are
listed in lstar-styleables.txt beside res/), <id name=".."/> becomes
<item type="id" ..>, formats given again on android: attributes are dropped, and <macro>s
(aapt2 only) are inlined where they are used, ids used before their @+id are declared; folders for API 30 and up, which name framework
resources that API 29 lacks, are dropped.  Usage: fix-aar-res.py RES_DIR"""
import os, re, shutil, sys

res = sys.argv[1]
for n in os.listdir(res):
    m = re.search(r"-v(\d+)(-|$)", n)
    if m and int(m.group(1)) >= 30:
        shutil.rmtree(os.path.join(res, n))
UNKNOWN = re.compile(r'^\s*<(attr|item) name="android:(lStar)"[^>]*/?>(</item>)?\s*$|android:lStar="[^"]*"', re.M)
MACRO = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
files = [os.path.join(d, n) for d, _, ns in os.walk(res) for n in ns if n.endswith(".xml")]
texts = {f: open(f, encoding="utf-8").read() for f in files}
macros = {}
for f, t in texts.items():
    macros.update(MACRO.findall(t))
for _ in range(5):
    macros = {k: re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), v) for k, v in macros.items()}
lstar = sorted({m for t in texts.values() for m in re.findall(
    r'<declare-styleable name="(\w+)">(?:(?!</declare-styleable>).)*<attr name="android:lStar"', t, re.S)})
if lstar:  # make-r.py gives these styleables their android:lStar index again
    open(os.path.join(res, "..", "lstar-styleables.txt"), "w").write("\n".join(lstar) + "\n")
for f, t in texts.items():
    new = UNKNOWN.sub("", t)
    new = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
    new = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', new)
    new = MACRO.sub("", new)
    new = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), new)
    if new != t:
        open(f, "w", encoding="utf-8").write(new)
ids = set()
for t in texts.values():
    ids.update(re.findall(r'"@id/([\w.]+)"', t))
if ids:
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    with open(os.path.join(res, "values", "aapt_ids.xml"), "w") as f:
        f.write("<resources>\n" + "".join(f'  <item type="id" name="{i}"/>\n' for i in sorted(ids)) + "</resources>\n")
