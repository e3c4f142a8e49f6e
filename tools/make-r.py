#!/usr/bin/env python3
"""Makes R for each package that needs one (the project's, from tools/r-packages.txt, and each
library's) from the one R that aapt made for the app: each nested class extends the app's, whose
fields it inherits, so the sources stay small.  Usage: make-r.py R_DIR APP_PACKAGE PACKAGE..."""
import os, re, sys

out, app, packages = sys.argv[1], sys.argv[2], sys.argv[3:]
app_r = os.path.join(out, *app.split("."), "R.java")
text = open(app_r).read()
text = text.replace("public static final class", "public static class")
open(app_r, "w").write(text)
kinds = re.findall(r"public static class (\w+)", text)
for p in sorted(set(packages) - {app}):
    d = os.path.join(out, *p.split("."))
    os.makedirs(d, exist_ok=True)
    body = "".join(f"    public static final class {k} extends {app}.R.{k} {{}}\n" for k in kinds)
    with open(os.path.join(d, "R.java"), "w") as f:
        f.write(f"package {p};\n\npublic final class R {{\n{body}}}\n")
