#!/usr/bin/env python3
"""Makes R for each package that needs one (the project's, from tools/r-packages.txt, and each
library's) from the one R that aapt made for the app: each nested class extends the app's, whose
fields it inherits, so the sources stay small.  Usage: make-r.py R_DIR APP_PACKAGE PACKAGE..."""
import glob, os, re, sys

out, app, packages = sys.argv[1], sys.argv[2], sys.argv[3:]
app_r = os.path.join(out, *app.split("."), "R.java")
text = open(app_r).read()
text = text.replace("public static final class", "public static class")
LSTAR = 16844359  # android.R.attr.lStar (API 31), unknown to aapt's framework-res: put back in each styleable
for listing in glob.glob(os.path.join(out, "..", "..", "aar", "*", "lstar-styleables.txt")):
    for name in open(listing).read().split():
        m = re.search(r"public static (?:final )?int\[\] %s = \{([^}]*)\};" % name, text)
        if not m:
            continue
        head, tail = text.split(m.group(0), 1)
        end = tail.find("int[]") if "int[]" in tail else len(tail)
        fields, rest = tail[:end], tail[end:]
        if "%s_android_lStar " % name in fields:
            continue
        ids = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", m.group(1))]
        pos = sum(1 for v in ids if v < LSTAR)
        ids.insert(pos, LSTAR)
        shift = lambda f: "%s_%s = %d;" % (name, f.group(1), int(f.group(2)) + (int(f.group(2)) >= pos))
        fields = re.sub(r"\b%s_(\w+) = (\d+);" % name, shift, fields)
        arr = "public static int[] %s = {\n            %s\n        };" % (name, ", ".join("0x%08x" % v for v in ids))
        text = head + arr + "\n        public static int %s_android_lStar = %d;" % (name, pos) + fields + rest
open(app_r, "w").write(text)
kinds = re.findall(r"public static class (\w+)", text)
for p in sorted(set(packages) - {app}):
    d = os.path.join(out, *p.split("."))
    os.makedirs(d, exist_ok=True)
    body = "".join(f"    public static final class {k} extends {app}.R.{k} {{}}\n" for k in kinds)
    with open(os.path.join(d, "R.java"), "w") as f:
        f.write(f"package {p};\n\npublic final class R {{\n{body}}}\n")
