#!/usr/bin/env python3
"""Tries to compile the build list plus more of the tree, and writes the compile errors per file.

  tools/try-compile.py [--grow] [--no-kapt] [--dir DIR] [PATH ...]

PATH: folders or files under src/main/java (none: the whole tree). The build list
(build-sources.txt) is always part of the try. Files with errors are dropped and the rest tried
again until it compiles, so errors that only follow from a dropped file show up too (each is
marked with its round). Errors go to DIR/errors/<path>.txt (DIR: target/try), a summary to
DIR/summary.txt. --grow writes the files that compiled back into build-sources.txt and brings
out-of-build.txt in line with it: lines of files that joined go, the reasons of files still out
stay, and a file newly out gets its first compile error (to be replaced by its reason).
kapt (Hilt) runs before Kotlin: a file whose stub it rejects drops out with that error alone;
--no-kapt skips it and shows every file's Kotlin errors (Hilt_ bases are then unresolved).
"""
import argparse, os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src/main/java")
LIST = os.path.join(ROOT, "build-sources.txt")
COPIES = os.path.join(ROOT, "tools/library-copies.txt")


def read_list(path):
    with open(path) as f:
        return [l.strip() for l in f if l.strip() and not l.startswith("#")]


def sources_under(path):
    full = os.path.join(SRC, path)
    if os.path.isfile(full):
        return [path]
    found = []
    for d, _, files in os.walk(full):
        for n in files:
            if n.endswith((".kt", ".java")):
                found.append(os.path.relpath(os.path.join(d, n), SRC))
    return found


KOTLIN_ERR = re.compile(r"^\[ERROR\] (?:e: )?file://(\S+?\.kt):(\d+):(\d+) (.*)$")
CRASH = re.compile(r"^(?:\[ERROR\] )?\S*FileAnalysisException: While analysing (\S+?\.kt):(\d+):(\d+): (.*)$")
JAVA_ERR = re.compile(r"^\[ERROR\] (\S+?\.(?:java|kt)):\[(\d+),(\d+)\] (.*)$")
# kapt (Hilt) runs first, javac-style: its errors name a Java source or the stub of a Kotlin file
KAPT_ERR = re.compile(r"^(?:\x1b\[0m)?\[ERROR\] (\S+?)\.java:(\d+): error: (.*)$")


def kapt_source(path, build_src):
    """The file kapt's error is about: a Java source, or the Kotlin file a stub was made from
    (Foo.java from Foo.kt, FooKt.java from Foo.kt)."""
    if path.startswith(build_src + "/"):
        return path + ".java"
    if "/kaptStubs/compile/" not in path:
        return None
    stub = os.path.join(build_src, path.split("/kaptStubs/compile/", 1)[1])
    for name in (stub, stub[:-2] if stub.endswith("Kt") else None):
        if name and os.path.exists(name + ".kt"):
            return name + ".kt"
    return None


def parse_errors(log, build_src):
    errors = {}
    current = kapt_current = None
    for line in log.splitlines():
        m = KOTLIN_ERR.match(line) or JAVA_ERR.match(line) or CRASH.match(line)
        kapt = None if m else KAPT_ERR.match(line)
        detail = re.match(r"^(?:\[ERROR\])?\s+((?:symbol|location):.*)$", line)
        if detail and kapt_current:
            errors[kapt_current][-1] += " " + detail.group(1).strip()
            continue
        kapt_current = None if (m or kapt) else kapt_current
        if kapt:
            src = kapt_source(kapt.group(1), build_src)
            kapt_current = os.path.relpath(src, build_src) if src else None
            if kapt_current:
                errors.setdefault(kapt_current, []).append(f"{kapt.group(2)}:0 (kapt) {kapt.group(3)}")
            current = None
        elif m:
            path = os.path.relpath(m.group(1), build_src) if m.group(1).startswith(build_src) else None
            current = path
            if path:
                errors.setdefault(path, []).append(f"{m.group(2)}:{m.group(3)} {m.group(4)}")
        elif current and line.startswith("  ") and not line.startswith("[ERROR]"):
            errors[current][-1] += " " + line.strip()
        elif current and line.startswith("[ERROR]   "):
            errors[current][-1] += " " + line[len("[ERROR]"):].strip()
        else:
            current = None
    # kapt's summary repeats its errors
    return {path: list(dict.fromkeys(lines)) for path, lines in errors.items()}


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--grow", action="store_true")
    ap.add_argument("--dir", default=os.path.join(ROOT, "target/try"))
    ap.add_argument("--rounds", type=int, default=30)
    ap.add_argument("--no-kapt", action="store_true",
                    help="skip kapt (Hilt): every file's Kotlin errors, but Hilt_ bases are not made")
    ap.add_argument("paths", nargs="*")
    a = ap.parse_args()
    base = read_list(LIST) if os.path.exists(LIST) else []
    skip = tuple(l.split("\t")[0] for l in read_list(COPIES))
    extra = []
    for p in a.paths or ["."]:
        found = sources_under(os.path.normpath(p))
        extra += found if os.path.isfile(os.path.join(SRC, p)) else [f for f in found if not f.startswith(skip)]
    candidates = sorted(set(base) | set(extra))
    out = os.path.abspath(a.dir)
    os.makedirs(os.path.join(out, "errors"), exist_ok=True)
    subprocess.run(["rm", "-rf", os.path.join(out, "errors")])
    build_src = os.path.join(out, "build-src")
    subprocess.run(["rm", "-rf", os.path.join(out, "generated-sources/kapt")])  # no stale Hilt_ bases
    failed = {}
    for rnd in range(1, a.rounds + 1):
        list_file = os.path.join(out, "list.txt")
        with open(list_file, "w") as f:
            f.write("\n".join(candidates) + "\n")
        env = dict(os.environ, BUILD_SOURCES=list_file)
        cmd = ["mvn", "-o", "-q", "-B", f"-Dbuild.dir={out}", "compile"] + (["-Dkapt.phase=none"] if a.no_kapt else [])
        proc = subprocess.run(cmd, cwd=ROOT, env=env, capture_output=True, text=True)
        log = proc.stdout + proc.stderr
        with open(os.path.join(out, f"round{rnd}.log"), "w") as f:
            f.write(log)
        errs = parse_errors(log, build_src)
        print(f"round {rnd}: {len(candidates)} files, {len(errs)} with errors", flush=True)
        if proc.returncode == 0:
            break
        if not errs:
            print(log[-4000:])
            sys.exit("build failed without per-file errors; see " + out)
        for path, lines in errs.items():
            failed[path] = (rnd, lines)
            dest = os.path.join(out, "errors", path + ".txt")
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(dest, "w") as f:
                f.write(f"# round {rnd}\n" + "\n".join(lines) + "\n")
        candidates = [c for c in candidates if c not in errs]
    with open(os.path.join(out, "summary.txt"), "w") as f:
        for path in sorted(failed):
            rnd, lines = failed[path]
            f.write(f"{path}\tround {rnd}\t{len(lines)} errors\t{lines[0][:200]}\n")
    print(f"compiles: {len(candidates)} files; with errors: {len(failed)} (see {out}/summary.txt)")
    if a.grow:
        with open(LIST, "w") as f:
            f.write("# The sources the build compiles (paths under src/main/java); tools/try-compile.py --grow adds what compiles.\n")
            f.write("\n".join(candidates) + "\n")
        # out-of-build.txt follows the list: a file that joined loses its line, a file still out
        # keeps the reason written for it, and only a file newly out gets its first error
        out_list = os.path.join(ROOT, "out-of-build.txt")
        lines = open(out_list).read().splitlines() if os.path.exists(out_list) else []
        head = [l for l in lines if l.startswith("#")]
        kept = dict(l.split("\t", 1) for l in lines if "\t" in l and not l.startswith("#"))
        copies = [l.split("\t") for l in read_list(COPIES)]
        with open(out_list, "w") as f:
            f.write("\n".join(head or ["# Files of src/main/java out of the build, with the reason (README.md)."]) + "\n")
            for path in sorted(set(sources_under(".")) - set(candidates)):
                why = kept.get(path)
                why = why or next((f"copy of library classes ({r})" for pre, r in copies if path.startswith(pre)), None)
                if why is None and path in failed:
                    why = "compile error: " + failed[path][1][0][:160]
                f.write(f"{path}\t{why or 'not tried'}\n")


if __name__ == "__main__":
    main()
